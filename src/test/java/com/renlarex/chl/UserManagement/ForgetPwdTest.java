/*
 * Resets a password from the login screen's forgot link: the SMS code for the number, the new
 * password twice and the code are entered, and the screen finishes. The login screen then shows
 * the number and accepts the new password.
 */
package com.renlarex.chl.UserManagement;

import static org.junit.Assert.assertEquals;

import com.renlarex.chl.AppTestBase;
import com.renlarex.chl.Framework.LoginFragment;
import com.renlarex.chl.Framework.SAActivity;
import com.renlarex.chl.R;

import org.junit.Test;

public class ForgetPwdTest extends AppTestBase {
    @Test
    public void resetPasswordLogsIn() {
        String phone = "13700000002";               // a user of backend-data.json kept for this test
        SAActivity main = startApp(true);
        shown(main).getView().findViewById(R.id.txtForgetPwd).performClick();
        ForgetPwdActivity forget = startedForResult(main, ForgetPwdActivity.class);
        String code = smsCode(forget, phone);
        type(forget, R.id.edtPwd, "forget2");
        type(forget, R.id.edtPwdConfirm, "forget2");
        type(forget, R.id.edtVerify, code);
        forget.findViewById(R.id.btnReset).performClick();
        // The finish is awaited before the result is handed back, so the login screen receives the
        // number.
        waitFor(forget::isFinishing);
        returnResult(main, forget);
        assertEquals(phone, ((LoginFragment) shown(main)).accountEdit.getText().toString());
        login(phone, "forget2");
    }
}
