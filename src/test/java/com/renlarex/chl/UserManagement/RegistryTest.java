package com.renlarex.chl.UserManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.renlarex.chl.AppTestBase;
import com.renlarex.chl.Framework.LoginFragment;
import com.renlarex.chl.Framework.SAActivity;
import com.renlarex.chl.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegistryTest extends AppTestBase {
    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Asks the screen for an SMS code for this phone and reads the code the server sent. */
    static String smsCode(VerifyActivity screen, String phone) {
        type(screen, R.id.edtPhoneNum, phone);
        screen.findViewById(R.id.btnGetVerify).performClick();
        waitFor(() -> "短信验证码发送成功，请注意查收！".equals(ShadowToast.getTextOfLatestToast()));
        return server.smsCode(phone);
    }

    /** Fills the form and taps 注册, then waits for the toast it ends with. */
    private static String register(RegistryActivity reg, String phone, String pwd, String code) {
        ShadowToast.reset();
        type(reg, R.id.edtPhoneNum, phone);
        type(reg, R.id.edtNickName, "新塘主");
        type(reg, R.id.edtPwd, pwd);
        type(reg, R.id.edtPwdConfirm, pwd);
        type(reg, R.id.edtVerify, code);
        reg.findViewById(R.id.btnRegistry).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registeredAccountComesBackToLogin() {
        SAActivity main = startApp(true);
        shown(main).getView().findViewById(R.id.txtRegistry).performClick();
        RegistryActivity reg = startedForResult(main, RegistryActivity.class);
        String phone = "13700000001";
        assertEquals("用户注册成功！", register(reg, phone, "newpwd1", smsCode(reg, phone)));
        assertTrue(reg.isFinishing());
        returnResult(main, reg);
        assertEquals(phone, ((LoginFragment) shown(main)).accountEdit.getText().toString());
        login(phone, "newpwd1");
    }

    @Test
    public void badPhoneShortPasswordAndWrongCodeAreRefused() {
        RegistryActivity reg = Robolectric.buildActivity(RegistryActivity.class).setup().get();
        assertEquals("请输入合法的手机号码！", register(reg, "1380000", "newpwd1", "123456"));
        assertEquals("密码长度不能小于6位，请重新输入！", register(reg, "13700000009", "12345", "123456"));
        assertEquals("验证码错误！", register(reg, "13700000009", "newpwd1", "123456"));
    }
}
