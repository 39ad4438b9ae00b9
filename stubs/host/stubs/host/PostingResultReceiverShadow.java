/*
 * Part of the phone's stand-in (Robolectric). Robolectric's own ResultReceiver shadow delivers a result on the thread
 * that sends it; Android posts it to the receiver's Handler, which the app's BaseMsgAdapter relies on to get its network
 * answers on the main thread. This shadow keeps Android's own send(). Named in src/test/resources/robolectric.properties.
 */
package stubs.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(ResultReceiver.class)
public class PostingResultReceiverShadow {
    @RealObject private ResultReceiver receiver;

    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        reflector(AndroidResultReceiver.class, receiver).send(resultCode, resultData);
    }

    @ForType(ResultReceiver.class)
    interface AndroidResultReceiver {
        @Direct
        void send(int resultCode, Bundle resultData);
    }
}
