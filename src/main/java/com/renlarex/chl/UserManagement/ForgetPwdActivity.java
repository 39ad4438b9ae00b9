/*
 * Resets a password with an SMS verification code. The phone number, new password, confirmation
 * and code are checked locally, then sent through the inherited m_msg, and the screen waits for
 * ResetPwdRes. The phone field, code field, loading dialog and message adapter come from
 * VerifyActivity, and init_View supplies this screen's layout. While a request is pending, the
 * reset button stays disabled until ResetPwdRes re-enables it.
 */
package com.renlarex.chl.UserManagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renlarex.chl.R;
import com.renlarex.chl.utils.MiscUtils;
import com.renlarex.chl.utils.NetUtils;

public class ForgetPwdActivity extends VerifyActivity{
    private EditText edtPwd = null;
    private EditText edtPwdConfirm = null;
    private Button btnReset = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These lookups need the layout from init_View to be in place once super.onCreate returns.
        edtPwd = (EditText)findViewById(R.id.edtPwd);
        edtPwdConfirm = (EditText)findViewById(R.id.edtPwdConfirm);
        btnReset = (Button)findViewById(R.id.btnReset);

        // Pre-fills the phone field with the user id stored through NetUtils.
        edtPhoneNum.setText(NetUtils.readUserId(this));
    }

    @Override
    void init_View() {
        setContentView(R.layout.forget_pwd_act);
    }

    public void OnCancelButtonClicked(View view) {
        finish();
    }

    /**
     * Checks run in order, and the first failure stops with a toast and focus on the field at
     * fault; a bad phone number together with a 5-character password reports only the phone.
     */
    public void onResetButtonClicked(View view) {
        if(!MiscUtils.isMobileNo(edtPhoneNum.getText().toString())) {
            Toast.makeText(this, "请输入合法的手机号码！", Toast.LENGTH_SHORT).show();
            edtPhoneNum.setFocusable(true);
            edtPhoneNum.setFocusableInTouchMode(true);
            edtPhoneNum.requestFocus();
            edtPhoneNum.requestFocusFromTouch();
            edtPhoneNum.selectAll();
            return;
        }
        // Only the length is checked: "12345" is rejected and "123456" is accepted.
        if (edtPwd.getText().toString().length() < 6) {
            Toast.makeText(this, "密码长度不能小于6位，请重新输入！", Toast.LENGTH_SHORT).show();
            edtPwd.setFocusable(true);
            edtPwd.setFocusableInTouchMode(true);
            edtPwd.requestFocus();
            edtPwd.requestFocusFromTouch();
            edtPwd.selectAll();
            return;
        }
        // On a mismatch, focus goes to edtPwd rather than the confirm field.
        if (!edtPwdConfirm.getText().toString().equals(edtPwd.getText().toString())) {
            Toast.makeText(this, "密码输入前后不一致，请重新输入！", Toast.LENGTH_SHORT).show();
            edtPwd.setFocusable(true);
            edtPwd.setFocusableInTouchMode(true);
            edtPwd.requestFocus();
            edtPwd.requestFocusFromTouch();
            edtPwd.selectAll();
            return;
        }
        // Only a minimum length is enforced, so a longer code passes here and is judged remotely.
        if (edtVerify.getText().toString().length() < 6) {
            Toast.makeText(this, "请输入6位短信验证码！", Toast.LENGTH_SHORT).show();
            edtVerify.setFocusable(true);
            edtVerify.setFocusableInTouchMode(true);
            edtVerify.requestFocus();
            edtVerify.requestFocusFromTouch();
            edtVerify.selectAll();
            return;
        }

        // Disabling the button blocks a second request until ResetPwdRes runs.
        btnReset.setEnabled(false);
        mLoadingDlg.show();
        m_msg.resetPwd(edtPhoneNum.getText().toString(), edtPwd.getText().toString(), edtVerify.getText().toString());
    }

    public void ResetPwdRes(int result)
    {
        btnReset.setEnabled(true);
        mLoadingDlg.dismiss();

        // -2 means a wrong verification code and 1 means success; any other value shows a generic
        // failure and leaves the screen open for another try.
        switch (result) {
            case -2:
                Toast.makeText(this, "验证码错误！", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, "重置密码成功！", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // On success the phone number goes back to the caller as USER_ID along with
                // RESULT_OK.
                intent.putExtra("USER_ID", edtPhoneNum.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                Toast.makeText(this, "重置密码失败！", Toast.LENGTH_SHORT).show();
                break;
        }
    }

}
