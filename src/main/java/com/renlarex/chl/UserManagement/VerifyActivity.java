/*
 * Lets the user enter a phone number and request an SMS verification code through UserMsgAdapter.
 * A click validates the number, shows a loading dialog and disables the button. GetVerifyRes later
 * dismisses the dialog and either starts a 60-second countdown that re-enables the button or
 * re-enables it at once with a message chosen by the result code.
 */
package com.renlarex.chl.UserManagement;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renlarex.chl.R;
import com.renlarex.chl.utils.LoadingDialog;
import com.renlarex.chl.utils.MiscUtils;

public class VerifyActivity extends Activity {
	EditText edtPhoneNum = null;
	EditText edtVerify = null;
	Button btnVerify = null;

	UserMsgAdapter m_msg = null;

	LoadingDialog mLoadingDlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		init_View();

		// Defaults the result to cancelled, so leaving without a later setResult reports
		// RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED);

		edtPhoneNum = (EditText) findViewById(R.id.edtPhoneNum);
		edtVerify = (EditText) findViewById(R.id.edtVerify);
		btnVerify = (Button) findViewById(R.id.btnGetVerify);

		mLoadingDlg = new LoadingDialog(this);
		m_msg = new UserMsgAdapter(this);
	}

	@Override
	protected void onDestroy() {
		// Drops a pending countdown step so it cannot touch the button after destruction.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	void init_View() {
	}

	public void onGetVerifyButtonClicked(View view) {
		if (!MiscUtils.isMobileNo(edtPhoneNum.getText().toString())) {
			Toast.makeText(this, "请输入合法的手机号码！", Toast.LENGTH_SHORT).show();
			edtPhoneNum.setFocusable(true);
			edtPhoneNum.setFocusableInTouchMode(true);
			edtPhoneNum.requestFocus();
			edtPhoneNum.requestFocusFromTouch();
			edtPhoneNum.selectAll();
			return;
		}

		mLoadingDlg.show();
		// Stays disabled until GetVerifyRes re-enables it on failure or the countdown ends on
		// success, blocking repeated requests in between.
		btnVerify.setEnabled(false);
		m_msg.getVerify(edtPhoneNum.getText().toString());
	}

	/**
	 * Seconds left before the verify button is usable again; set to 60 by a successful reply.
	 */
	private int m_leftsecs = 0;
	private Handler handler = new Handler();
	// Counts down once per second until the verify button can be used again
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			m_leftsecs--;
			// From 60, the first run after one second shows 59 and the 60th run reaches 0,
			// re-enables the button and stops re-posting.
			if (m_leftsecs == 0) {
				btnVerify.setText("发送验证码");
				btnVerify.setEnabled(true);
			} else {
				btnVerify.setText(m_leftsecs + "秒后重试");
				handler.postDelayed(this, 1000);
			}
		}
	};

	public void GetVerifyRes(int resCode) {
		mLoadingDlg.dismiss();

		if (resCode == 1) {
			Toast.makeText(this, "短信验证码发送成功，请注意查收！", Toast.LENGTH_SHORT).show();
			btnVerify.setEnabled(false);
			btnVerify.setText("60秒后重发");
			m_leftsecs = 60;
			handler.postDelayed(runnable, 1000);
		} else {
			btnVerify.setEnabled(true);
			switch (resCode) {
			case -2:
				Toast.makeText(this, "用户账号已注册！", Toast.LENGTH_SHORT).show();
				break;
			// -1 reads as already registered when this screen is a RegistryActivity and as an
			// unknown account otherwise; -99 from the adapter falls to the default message.
			case -1:
				if (this instanceof RegistryActivity)
					Toast.makeText(this, "用户账号已注册！", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, "用户账号不存在，请检查输入是否正确！",
							Toast.LENGTH_SHORT).show();
				break;
			case -3:
				Toast.makeText(this, "验证码发送失败（同一号码每分钟只能发送一条短信，请稍后再试）！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(this, "短信验证码发送失败，请稍后重试！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}
}
