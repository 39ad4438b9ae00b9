/*
 * Registers through the login screen's registry link with the SMS code of a new number, then
 * checks that the number comes back to login and logs in. The registry activity on its own refuses
 * a short phone number, a short password and a wrong code. It frees its buttons when the code and
 * register replies cannot be read.
 */
package com.renlarex.chl.UserManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renlarex.chl.AppTestBase;
import com.renlarex.chl.Framework.LoginFragment;
import com.renlarex.chl.Framework.SAActivity;
import com.renlarex.chl.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class RegistryTest extends AppTestBase {
    @Test
    public void registeredAccountComesBackToLogin() {
        SAActivity main = startApp(true);
        shown(main).getView().findViewById(R.id.txtRegistry).performClick();
        RegistryActivity reg = startedForResult(main, RegistryActivity.class);
        String phone = "13700000001";
        // smsCode is evaluated before register runs, so the code is requested for the number
        // first.
        assertEquals("用户注册成功！", register(reg, phone, "newpwd1", smsCode(reg, phone)));
        assertTrue(reg.isFinishing());
        returnResult(main, reg);
        assertEquals(phone, ((LoginFragment) shown(main)).accountEdit.getText().toString());
        login(phone, "newpwd1");
    }

    @Test
    public void badPhoneShortPasswordAndWrongCodeAreRefused() {
        // Built alone, without the main activity, because only the messages are checked.
        RegistryActivity reg = Robolectric.buildActivity(RegistryActivity.class).setup().get();
        // Each call breaks one rule and keeps the others valid; for example, the phone number
        // 1380000 has only 7 digits.
        assertEquals("请输入合法的手机号码！", register(reg, "1380000", "newpwd1", "123456"));
        assertEquals("密码长度不能小于6位，请重新输入！", register(reg, "13700000009", "12345", "123456"));
        assertEquals("验证码错误！", register(reg, "13700000009", "newpwd1", "123456"));
    }

    @Test
    public void unreadableRepliesFreeTheButtons() {
        // Both actions go into the captive set, so neither reply can be read as JSON.
        server.captive.addAll(List.of("getiCodeAction", "regAction"));
        RegistryActivity reg = Robolectric.buildActivity(RegistryActivity.class).setup().get();
        type(reg, R.id.edtPhoneNum, "13700000009");
        assertEquals("短信验证码发送失败，请稍后重试！", answer(() -> reg.findViewById(R.id.btnGetVerify).performClick()));
        assertTrue(reg.findViewById(R.id.btnGetVerify).isEnabled());
        assertEquals("用户注册失败！", register(reg, "13700000009", "newpwd1", "123456"));
        assertTrue(reg.findViewById(R.id.btnRegistry).isEnabled());
    }
}
