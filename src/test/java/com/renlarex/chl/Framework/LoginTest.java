/*
 * Logs in through the login screen of a started app and checks what follows. A normal user gets
 * three tabs and pools, and a group user gets the shop list. Bad credentials are refused, and an
 * unreadable reply frees the button. Remembered credentials come back on the next start. A newer
 * client is offered, and the offer can be confirmed or passed over with the back key.
 */
package com.renlarex.chl.Framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.TextView;

import com.renlarex.chl.AppTestBase;
import com.renlarex.chl.DataManagement.GroupShopListFragment;
import com.renlarex.chl.R;
import com.renlarex.chl.utils.CommonData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LoginTest extends AppTestBase {
    private static List<String> tabs(SAActivity main) {
        // Labels are read in tab order from each tab's R.id.tab_textview, so compared lists must
        // match in order and spacing, e.g. "测 试".
        TabWidget tabs = shown(main).getView().findViewById(android.R.id.tabs);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++)
            labels.add(((TextView) tabs.getChildAt(i).findViewById(R.id.tab_textview)).getText().toString());
        return labels;
    }

    /** Types an account and password on the login screen of a started app and taps the login button. */
    private static void tryLogin(SAActivity main, String user, String pwd, boolean remember) {
        // The cast fails with ClassCastException if a screen other than the login one is shown.
        LoginFragment login = (LoginFragment) shown(main);
        login.accountEdit.setText(user);
        login.pwdEdit.setText(pwd);
        ((CheckBox) login.getView().findViewById(R.id.rememberPwdcheckBox)).setChecked(remember);
        login.getView().findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void normalUserGetsTabsAndPools() {
        SAActivity main = login(USER, PWD);
        assertEquals(List.of("测 试", "数 据", "我 的"), tabs(main));
        assertEquals(3, CommonData.getPools(main).size());
        assertEquals("1号池", CommonData.getPools(main).get(0).getPoolName());
    }

    @Test
    public void groupUserGetsShopListAndSettings() {
        SAActivity main = login(GROUP_USER, GROUP_PWD);
        assertEquals(List.of("数 据", "我 的"), tabs(main));
        GroupShopListFragment shops = tab(main, "数 据", GroupShopListFragment.class);
        assertEquals(2, ((Spinner) shops.getView().findViewById(R.id.spnShops)).getCount());
    }

    @Test
    public void wrongPasswordOrUnknownAccountIsRefused() {
        SAActivity main = startApp(true);
        // A known user with a wrong password and an unknown number get the same message, and the
        // login screen stays.
        for (String user : new String[]{USER, "13812345678"}) {
            assertEquals("登录失败！账号不存在或密码错误！", answer(() -> tryLogin(main, user, "wrong-pwd", false)));
            assertTrue(shown(main) instanceof LoginFragment);
        }
    }

    @Test
    public void unreadableLoginReplyFreesTheLoginButton() {
        // Puts loginAction into the server's captive set, so the login reply cannot be read as
        // JSON.
        server.captive.add("loginAction");
        SAActivity main = startApp(true);
        assertEquals("通信失败！请检查网络是否正常！", answer(() -> tryLogin(main, USER, PWD, false)));
        // After the failure the button must be enabled again, or the user could not retry.
        assertTrue(shown(main).getView().findViewById(R.id.loginButton).isEnabled());
    }

    @Test
    public void rememberedPasswordFillsTheFieldsNextTime() {
        SAActivity first = startApp(true);
        tryLogin(first, USER, PWD, true);
        // Waiting for the main screen makes sure the login, and with it the remembered password,
        // finished before the second start.
        waitFor(() -> shown(first) instanceof SaMainFragment);
        LoginFragment next = (LoginFragment) shown(startApp(true));
        assertEquals(USER, next.accountEdit.getText().toString());
        assertEquals(PWD, next.pwdEdit.getText().toString());
    }

    @Test
    public void newerClientOnTheServerOffersTheUpgrade() {
        // Version code 99 makes login answer with a newer client and its download address.
        server.setNewestClient(99, "9.9.9", "http://127.0.0.1/chl-9.9.9.apk");
        try {
            SAActivity main = startApp(true);
            tryLogin(main, USER, PWD, false);
            waitFor(() -> dialog() != null);
            assertTrue(shadowOf(dialog()).getMessage().toString().contains("最新客户端版本号：9.9.9"));
            confirm();
            Intent browser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("http://127.0.0.1/chl-9.9.9.apk", browser.getDataString());
            // Confirming opens the browser and leaves the login screen with its button enabled,
            // rather than logging in.
            assertTrue(shown(main).getView().findViewById(R.id.loginButton).isEnabled());
            // The offer is kept so that the wait below can tell the next dialog apart from it.
            AlertDialog offer = dialog();
            tryLogin(main, USER, PWD, false);
            waitFor(() -> dialog() != offer);
            dialog().onBackPressed();               // the back key goes on with the login, as 取消 does
            waitFor(() -> shown(main) instanceof SaMainFragment);
        } finally {
            // Runs even when an assertion fails, so later logins get version code 0 and no offer.
            server.setNewestClient(0, "", null);
        }
    }
}
