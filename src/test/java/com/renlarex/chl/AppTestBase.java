package com.renlarex.chl;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renlarex.chl.utils.LogFileAdapter;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/** The app's host for the tests: the backend stand-in on loopback, the app's log folder, and a wait on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        new File(LogFileAdapter.LOG_FILE_DIR).mkdirs();
        if (server == null) {
            server = BackendServer.start(0, null);
            System.setProperty("chl.server", "http://127.0.0.1:" + server.port());
        }
    }

    /** Runs what the app's threads post to the main looper until the condition holds. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
