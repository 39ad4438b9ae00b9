/*
 * Changes the signed-in user's password. OnModifyButtonClicked validates the old, new and repeated
 * passwords locally, then calls UserMsgAdapter.modifyPwd while a loading dialog is shown and the
 * button is disabled. ModifyPwdRes takes the numeric outcome, restores the button and dialog, and
 * maps the code to a toast; only code 1 closes the screen. Unlike the verify-based screens, this
 * activity extends Activity directly and creates its own dialog and adapter in onCreate.
 */
package com.renlarex.chl.UserManagement;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renlarex.chl.R;
import com.renlarex.chl.utils.LoadingDialog;

public class ModifyPwdActivity extends Activity {

    private EditText oldPwdEditText, newPwdEditText, newPwdAgainEditText;
    private Button btnModify = null;
    private UserMsgAdapter m_msg = null;
    private LoadingDialog mLoadingDlg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.modify_pwd_act);

        oldPwdEditText = (EditText) findViewById(R.id.oldPwdEditText);
        newPwdEditText = (EditText) findViewById(R.id.newPwdEditText);
        newPwdAgainEditText = (EditText) findViewById(R.id.newPwdAgainEditText);
        btnModify = (Button) findViewById(R.id.btnModify);

        mLoadingDlg = new LoadingDialog(this);
        // The adapter is handed this activity, which must be created before any button click can
        // use m_msg.
        m_msg = new UserMsgAdapter(this);
    }

    public void OnCancelButtonClicked(View view) {
        finish();
    }

    /**
     * Checks run in order, and the first failure stops with a toast and focus on the relevant
     * field.
     */
    public void OnModifyButtonClicked(View view) {
        String oldPwd = oldPwdEditText.getText().toString();
        String newPwd = newPwdEditText.getText().toString();
        String newPwdAgain = newPwdAgainEditText.getText().toString();
        // The old password only has to be non-empty here; whether it is correct is reported
        // remotely as result -2.
        if (oldPwd.length() == 0){
            Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
            oldPwdEditText.setFocusable(true);
            oldPwdEditText.setFocusableInTouchMode(true);
            oldPwdEditText.requestFocus();
            oldPwdEditText.requestFocusFromTouch();
            oldPwdEditText.selectAll();
            return;
        }
        // A new password of 5 characters is rejected and one of 6 is accepted.
        if (newPwd.length() < 6) {
            Toast.makeText(this, "密码长度不能小于6位，请重新输入！", Toast.LENGTH_SHORT).show();
            newPwdEditText.setFocusable(true);
            newPwdEditText.setFocusableInTouchMode(true);
            newPwdEditText.requestFocus();
            newPwdEditText.requestFocusFromTouch();
            newPwdEditText.selectAll();
            return;
        }
        if (!newPwd.equals(newPwdAgain)) {
            Toast.makeText(this, "两次新密码输入不一致", Toast.LENGTH_SHORT).show();
            newPwdEditText.setFocusable(true);
            newPwdEditText.setFocusableInTouchMode(true);
            newPwdEditText.requestFocus();
            newPwdEditText.requestFocusFromTouch();
            newPwdEditText.selectAll();
            return;
        }
        // This runs after the match check, so old "abcdef" with new "abcdef" typed twice reaches
        // here and is refused locally; result -3 covers the same case remotely.
        if(newPwd.equals(oldPwd)) {
            Toast.makeText(this, "新密码不能与原密码相同！", Toast.LENGTH_SHORT).show();
            newPwdEditText.setFocusable(true);
            newPwdEditText.setFocusableInTouchMode(true);
            newPwdEditText.requestFocus();
            newPwdEditText.requestFocusFromTouch();
            newPwdEditText.selectAll();
            return;
        }
        // The button stays disabled until ModifyPwdRes runs, which blocks duplicate requests.
        btnModify.setEnabled(false);
        mLoadingDlg.show();
        m_msg.modifyPwd(oldPwd, newPwd);
    }

    public void ModifyPwdRes(int result)
    {
        btnModify.setEnabled(true);
        mLoadingDlg.dismiss();

        // -3 means new equals old, -2 means a wrong old password, -1 means an expired session and
        // 1 means success; any other value shows a generic failure with a longer toast.
        switch(result) {
            case -3:
                Toast.makeText(this, "原密码与新密码相同！", Toast.LENGTH_SHORT).show();
                break;
            case -2:
                Toast.makeText(this, "原密码错误错误！", Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(this, "会话已经过时，请退出重新登录！code:2", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, "修改密码成功！", Toast.LENGTH_SHORT).show();
                // Success returns RESULT_OK with no extras and closes the screen.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                Toast.makeText(this, "修改密码失败！", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
