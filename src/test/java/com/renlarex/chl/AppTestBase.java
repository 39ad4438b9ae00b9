package com.renlarex.chl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renlarex.chl.Framework.LoginFragment;
import com.renlarex.chl.Framework.SAActivity;
import com.renlarex.chl.Framework.SaMainFragment;
import com.renlarex.chl.UserManagement.RegistryActivity;
import com.renlarex.chl.UserManagement.VerifyActivity;
import com.renlarex.chl.utils.NetUtils;

import com.renlarex.chl.utils.LogFileAdapter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/** The app's host for the tests: the backend stand-in on loopback, the app's log folder, and a wait on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer server;
    private static int port;

    /** Each test gets the backend stand-in as it starts, on the one address the app reads once. */
    @Before
    public void startBackend() throws Exception {
        new File(LogFileAdapter.LOG_FILE_DIR).mkdirs();
        if (server != null) server.stop();
        server = BackendServer.start(port, "src/test/resources/backend-data.json");
        if (port == 0) {
            port = server.port();
            System.setProperty("chl.server", "http://127.0.0.1:" + port);
        }
    }

    /** A normal user and a group user that the backend stand-in starts with (src/test/resources/backend-data.json). */
    protected static final String USER = "13800000001", PWD = "pond123", GROUP_USER = "13900000001", GROUP_PWD = "group123";

    /** The app's start: SAActivity past the welcome screen, on the login screen (privacy policy accepted unless asked). */
    protected static SAActivity startApp(boolean acceptPrivacyPolicy) {
        if (acceptPrivacyPolicy) NetUtils.writeAcceptPrivatePolicy(RuntimeEnvironment.getApplication(), true);
        SAActivity main = Robolectric.buildActivity(SAActivity.class).setup().get();
        waitFor(() -> shown(main) instanceof LoginFragment);
        return main;
    }

    /** Logs in from the app's start and waits for the main screen with its tabs. */
    protected static SAActivity login(String user, String pwd) {
        SAActivity main = startApp(true);
        View login = shown(main).getView();
        ((EditText) login.findViewById(R.id.accountEditText)).setText(user);
        ((EditText) login.findViewById(R.id.pwdEditText)).setText(pwd);
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> shown(main) instanceof SaMainFragment && shown(main).getView() != null);
        return main;
    }

    protected static Fragment shown(SAActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Clicks the main screen's tab with this label and gives the page it shows. */
    protected static <T extends Fragment> T tab(SAActivity main, String label, Class<T> page) {
        TabWidget tabs = shown(main).getView().findViewById(android.R.id.tabs);
        for (int i = 0; i < tabs.getChildCount(); i++)
            if (label.equals(((TextView) tabs.getChildAt(i).findViewById(R.id.tab_textview)).getText().toString()))
                tabs.getChildAt(i).performClick();
        idle();
        ViewPager pager = shown(main).getView().findViewById(R.id.pager);
        return page.cast(((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()));
    }

    /** The activity that caller started for a result, created as Android would. */
    protected static <T extends Activity> T startedForResult(Activity caller, Class<T> type) {
        Intent i = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** The activity of this class that the app started last (not for a result), created as Android would. */
    protected static <T extends Activity> T started(Class<T> type) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            if (type.getName().equals(i.getComponent().getClassName())) return Robolectric.buildActivity(type, i).setup().get();
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** Hands the result of a finished activity back to the activity that started it. */
    protected static void returnResult(Activity caller, Activity done) {
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the latest dialog's positive button. */
    protected static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Does the step, then waits for the toast that the server's answer brings. */
    protected static String answer(Runnable step) {
        int shown = ShadowToast.shownToastCount();
        step.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Asks the screen for an SMS code for this phone and reads the code the server sent. */
    protected static String smsCode(VerifyActivity screen, String phone) {
        type(screen, R.id.edtPhoneNum, phone);
        screen.findViewById(R.id.btnGetVerify).performClick();
        waitFor(() -> "短信验证码发送成功，请注意查收！".equals(ShadowToast.getTextOfLatestToast()));
        return server.smsCode(phone);
    }

    /** Fills the registration form and taps 注册; gives the toast it ends with. */
    protected static String register(RegistryActivity reg, String phone, String pwd, String code) {
        return answer(() -> {
            type(reg, R.id.edtPhoneNum, phone);
            type(reg, R.id.edtNickName, "新塘主");
            type(reg, R.id.edtPwd, pwd);
            type(reg, R.id.edtPwdConfirm, pwd);
            type(reg, R.id.edtVerify, code);
            reg.findViewById(R.id.btnRegistry).performClick();
        });
    }

    /** The rows a list shows, laid out. */
    protected static List<View> rows(RecyclerView list) {
        idle();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** Answers the permission request the screen made last, as the user does in the system's dialog. */
    protected static void answerPermissionRequest(Activity activity, boolean grant) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(activity.getApplication()).grantPermissions(names);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Runs what the app's threads post to the main looper until the condition holds. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
