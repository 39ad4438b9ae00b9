/*
 * The app's start in its host here: Robolectric stands in for the phone. Starts the backend stand-in on loopback,
 * points the app at it (chl.server), creates FisheryApplication and SAActivity as the manifest declares, lets the
 * welcome screen's 3 seconds pass, then prints the texts of the screen shown (the privacy policy on a first run,
 * over the login screen) and writes its screenshot to target/app-start.png.
 * Run: mvn -q test -Dtest=AppStart
 */
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlarex.chl.Framework.LoginFragment;
import com.renlarex.chl.Framework.SAActivity;
import com.renlarex.chl.R;
import com.renlarex.chl.utils.LogFileAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        new File(LogFileAdapter.LOG_FILE_DIR).mkdirs();
        BackendServer server = BackendServer.start(0, "stubs/host/stubs/backend/group-users.json");
        System.setProperty("chl.server", "http://127.0.0.1:" + server.port());

        SAActivity main = Robolectric.buildActivity(SAActivity.class).setup().get();
        while (!(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof LoginFragment)) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Activity shown = main;
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/app-start.png");
        server.stop();
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
