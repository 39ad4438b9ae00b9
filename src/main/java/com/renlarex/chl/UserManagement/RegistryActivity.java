/*
 * Registers a new user with an SMS verification code. The phone number, nickname, password,
 * confirmation and code are validated in order, and the first failure shows a toast and focuses
 * the offending field. If all pass, the inherited m_msg sends the registration while the inherited
 * loading dialog is shown, and GetRegistryRes maps the numeric reply. VerifyActivity supplies the
 * phone and code fields, the dialog and the adapter, and init_View supplies the registration
 * layout. On success the phone number is returned to the caller.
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

public class RegistryActivity extends VerifyActivity {

    private EditText edtNickName = null;
    private EditText edtPwd = null;
    private EditText edtPwdConfirm = null;
    private Button btnReg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These lookups rely on the layout set through init_View being in place once
        // super.onCreate returns.
        edtNickName = (EditText)findViewById(R.id.edtNickName);
        edtPwd = (EditText)findViewById(R.id.edtPwd);
        edtPwdConfirm = (EditText)findViewById(R.id.edtPwdConfirm);
        btnReg = (Button)findViewById(R.id.btnRegistry);
    }

    @Override
    void init_View() {
        setContentView(R.layout.registry_act);
    }

    public void OnCancelButtonClicked(View view) {
        finish();
    }

    /**
     * A bad phone number is reported before any other field, even when several fields are wrong.
     */
    public void onRegistryButtonClicked(View view){
        if(!MiscUtils.isMobileNo(edtPhoneNum.getText().toString())) {
            Toast.makeText(this, "请输入合法的手机号码！", Toast.LENGTH_SHORT).show();
            edtPhoneNum.setFocusable(true);
            edtPhoneNum.setFocusableInTouchMode(true);
            edtPhoneNum.requestFocus();
            edtPhoneNum.requestFocusFromTouch();
            edtPhoneNum.selectAll();
            return;
        }
        // A nickname of only spaces counts as empty after trim, and the trimmed value is the one
        // that gets sent.
        if (edtNickName.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "昵称不能为空，请输入您的昵称！", Toast.LENGTH_SHORT).show();
            edtNickName.setFocusable(true);
            edtNickName.setFocusableInTouchMode(true);
            edtNickName.requestFocus();
            edtNickName.requestFocusFromTouch();
            edtNickName.selectAll();
            return;
        }
        // Only the length is checked: "12345" fails and "123456" passes.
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
        // Only a minimum of 6 characters is enforced; a longer code is left for the remote check
        // to judge.
        if (edtVerify.getText().toString().length() < 6) {
            Toast.makeText(this, "请输入6位短信验证码！", Toast.LENGTH_SHORT).show();
            edtVerify.setFocusable(true);
            edtVerify.setFocusableInTouchMode(true);
            edtVerify.requestFocus();
            edtVerify.requestFocusFromTouch();
            edtVerify.selectAll();
            return;
        }

        // The button stays disabled until GetRegistryRes runs, so a second tap cannot send a
        // duplicate registration.
        mLoadingDlg.show();
        btnReg.setEnabled(false);
        m_msg.userRegitry(edtPhoneNum.getText().toString(), edtNickName.getText().toString().trim(),
                edtPwd.getText().toString(), edtVerify.getText().toString());
    }

    public void GetRegistryRes(int result){
        mLoadingDlg.dismiss();
        btnReg.setEnabled(true);

        // Here -2 means the number is already registered and -1 means a wrong code, which differs
        // from the reset screen's codes; any other non-success value shows a generic failure.
        switch(result) {
            case  -2:
                Toast.makeText(this, "该手机号码已注册！", Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(this, "验证码错误！", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, "用户注册成功！", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // The registered phone number goes back as USER_ID with RESULT_OK, and the screen
                // closes.
                intent.putExtra("USER_ID", edtPhoneNum.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                Toast.makeText(this, "用户注册失败！", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
