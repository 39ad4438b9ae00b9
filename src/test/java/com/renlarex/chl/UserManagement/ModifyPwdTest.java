/*
 * Changes the password from the 我 的 tab: a wrong old password is refused with a message, the right
 * one is accepted, and the new password then logs in.
 */
package com.renlarex.chl.UserManagement;

import static org.junit.Assert.assertEquals;

import com.renlarex.chl.AppTestBase;
import com.renlarex.chl.Framework.SAActivity;
import com.renlarex.chl.R;
import com.renlarex.chl.SettingManagement.SettingsFragment;

import org.junit.Test;

public class ModifyPwdTest extends AppTestBase {
    /**
     * Types the old password, types the new one into both new boxes and taps modify, giving the
     * message that answer catches.
     */
    private static String modify(ModifyPwdActivity screen, String oldPwd, String newPwd) {
        return answer(() -> {
            type(screen, R.id.oldPwdEditText, oldPwd);
            type(screen, R.id.newPwdEditText, newPwd);
            type(screen, R.id.newPwdAgainEditText, newPwd);
            screen.findViewById(R.id.btnModify).performClick();
        });
    }

    @Test
    public void oldPasswordIsCheckedAndNewOneLogsIn() {
        String user = "13700000003";                // a user of backend-data.json kept for this test
        SAActivity main = login(user, "modify1");
        tab(main, "我 的", SettingsFragment.class).getView().findViewById(R.id.modifyPwdTextView).performClick();
        ModifyPwdActivity screen = started(ModifyPwdActivity.class);
        assertEquals("原密码错误错误！", modify(screen, "wrong11", "modify2"));
        assertEquals("修改密码成功！", modify(screen, "modify1", "modify2"));
        // Logging in again with the new password shows that the change reached the server.
        login(user, "modify2");
    }
}
