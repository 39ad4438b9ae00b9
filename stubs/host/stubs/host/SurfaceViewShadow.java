/*
 * Part of the phone's stand-in (Robolectric). Robolectric's own SurfaceView shadow gives a holder whose getSurface() is
 * null and whose callbacks never hear of a surface. On Android the holder always has a Surface, made valid when the
 * window shows the view, and the callbacks then get surfaceCreated (the app's ScanActivity opens the camera there).
 * This shadow does the same. Named in src/test/resources/robolectric.properties.
 */
package stubs.host;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class SurfaceViewShadow extends ShadowSurfaceView {
    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        holder.surface = new Surface();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
    }

    static class Holder extends FakeSurfaceHolder {
        private Surface surface = new Surface();

        Holder() {
            surface.release();
        }

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
