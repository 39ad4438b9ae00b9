/*
 * Login screen that fills in saved credentials, checks that both fields are non-blank, then sends
 * an asynchronous login through LoginMsgAdapter, which calls back onLoginRes. A success stores the
 * credentials and session, may offer a newer client, then requests the pool list for normal users
 * or the shop list for others. The list callback ends the flow by calling wsListener.taskDone().
 * The loading dialog and disabled login button last from the click until a failure or a list
 * result. Registration and password reset return an account id to prefill, and declining the
 * privacy policy also ends the flow through taskDone.
 */
package com.renlarex.chl.Framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renlarex.chl.R;
import com.renlarex.chl.UserManagement.ForgetPwdActivity;
import com.renlarex.chl.UserManagement.RegistryActivity;
import com.renlarex.chl.utils.CommonData;
import com.renlarex.chl.utils.LoadingDialog;
import com.renlarex.chl.utils.MiscUtils;
import com.renlarex.chl.utils.NetUtils;
import com.renlarex.chl.utils.SAConstant;
import com.renlarex.chl.webmsg.GetPoolListResMsg;
import com.renlarex.chl.webmsg.GetShopListResMsg;
import com.renlarex.chl.webmsg.LoginResMsg;

public class LoginFragment extends Fragment {
    private Button loginBtn;
    public EditText accountEdit;
    public EditText pwdEdit;
    private CheckBox chkRememberPwd;
    /**
     * Shown when a login is sent, and dismissed on each failure, on the upgrade button, and when a
     * list result arrives.
     */
    private LoadingDialog mLoadingDlg = null;
    /**
     * Created in onCreateView with this fragment as its callback target, so a login can only start
     * after the view exists.
     */
    private LoginMsgAdapter m_msg = null;
    /**
     * Receives taskDone when login completes or the privacy policy is declined; the call is
     * skipped while this is null.
     */
    private WorkStatusListener wsListener;
    /**
     * Request codes that tell onActivityResult which started activity has returned.
     */
    private final static int REQUEST_PRIVATE_POLICY = 1;
    private final static int REQUEST_REGISTRY = 3;
    private final static int REQUEST_FORGET_PWD = 4;

    /**
     * The listener is set on the new instance before it is attached, so the host gets the
     * completion callback.
     */
    public static LoginFragment newInstance(WorkStatusListener wsListener){
        LoginFragment loginFragment = new LoginFragment();        //Fragment更新交给wsListener处理
        loginFragment.setWsListener(wsListener);
        return loginFragment;
    }

    public void setWsListener(WorkStatusListener wsListener) {
        this.wsListener = wsListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_login, container, false);
        accountEdit = (EditText) view.findViewById(R.id.accountEditText);
        pwdEdit = (EditText) view.findViewById(R.id.pwdEditText);
        chkRememberPwd=(CheckBox) view.findViewById(R.id.rememberPwdcheckBox);
        // The checkbox is set only when the remember flag is stored; otherwise it keeps the
        // layout's default.
        accountEdit.setText(NetUtils.readUserId(getContext()));
        if(NetUtils.readRememberPwd(getContext())){
            pwdEdit.setText(NetUtils.readPwd(getContext()));
            chkRememberPwd.setChecked(NetUtils.readRememberPwd(getContext()));
        }
        loginBtn = (Button) view.findViewById(R.id.loginButton);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginButtonClicked();
            }
        });
        m_msg = new LoginMsgAdapter(this);
        mLoadingDlg = new LoadingDialog(getContext());

        TextView registryText = (TextView) view.findViewById(R.id.txtRegistry);
        registryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RegistryActivity.class);
                startActivityForResult(intent, REQUEST_REGISTRY);
            }
        });

        TextView forgetPwdTxt = (TextView) view.findViewById(R.id.txtForgetPwd);
        forgetPwdTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ForgetPwdActivity.class);
                startActivityForResult(intent, REQUEST_FORGET_PWD);
            }
        });

        // Checked on every view creation, so the policy screen reappears until it has been
        // accepted.
        if(!NetUtils.readAcceptPrivatePolicy(getContext()))
            show_private_policy_activity();
        return view;
    }

    private void onLoginButtonClicked(){
        // Disabled to block repeat taps while a request is in flight. Each validation failure and
        // each result callback enables it again.
        loginBtn.setEnabled(false);
        do {
            // The blank check uses trimmed text, but the untrimmed text is what gets sent: "  bob
            // " passes and is sent with its spaces.
            if ("".equals(accountEdit.getText().toString().trim())) {
                Toast.makeText(getActivity(), "请输入有效的用户名", Toast.LENGTH_SHORT).show();
                accountEdit.requestFocus();
                accountEdit.selectAll();
                loginBtn.setEnabled(true);
                break;
            }
            if ("".equals(pwdEdit.getText().toString().trim())) {
                Toast.makeText(getActivity(), "请输入有效密码", Toast.LENGTH_SHORT).show();
                pwdEdit.requestFocus();
                pwdEdit.selectAll();
                loginBtn.setEnabled(true);
                break;
            }
            String account = accountEdit.getText().toString();
            String pwd = pwdEdit.getText().toString();
            mLoadingDlg.show();
            m_msg.getLoginResAsync(account, pwd, getContext());
        } while (false);
    }

    /**
     * Registration and password reset both return the account as USER_ID. The password field is
     * cleared and focused so the user can sign in with that account.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case REQUEST_REGISTRY:
            case REQUEST_FORGET_PWD:
                if (resultCode == Activity.RESULT_OK){
                    accountEdit.setText(data.getStringExtra("USER_ID"));
                    pwdEdit.setText("");
                    pwdEdit.setFocusable(true);
                    pwdEdit.setFocusableInTouchMode(true);
                    pwdEdit.requestFocus();
                    pwdEdit.requestFocusFromTouch();
                }
                break;
            case REQUEST_PRIVATE_POLICY:{
                // Any result other than OK, including backing out, ends the flow through taskDone
                // without recording acceptance.
                if (resultCode == Activity.RESULT_OK)
                    NetUtils.writeAcceptPrivatePolicy(getContext(), true);
                else
                {
                    if(wsListener != null)
                        wsListener.taskDone();
                }
                break;
            }
        }
    }

    /**
     * Opens the download link with a VIEW intent, leaving the handling to whichever app claims the
     * URL.
     */
    private void openBrowserUpdate(String url) {
        Intent intent= new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    void onLoginRes(LoginResMsg msg){
        do {
            // Null means no response was parsed, so it is reported as a network error.
            if(msg == null){
                mLoadingDlg.dismiss();
                loginBtn.setEnabled(true);
                Toast.makeText(getContext(), "通信失败！请检查网络是否正常！", Toast.LENGTH_SHORT).show();
                break;
            }
            // Code 1 is success and -2 gets its own account-problem message; any other code is
            // shown as a wrong account or password.
            if (msg.getResCode() == 1) {
                // Stored before the list query branches below, which read it to choose the pool or
                // shop list.
                MiscUtils.setUserType(msg.getType());

                String account = accountEdit.getText().toString();
                String pwd = pwdEdit.getText().toString();
                // Written only on success; the flag records whether the password should be
                // refilled next time.
                if(chkRememberPwd.isChecked())
                    NetUtils.writeUserPwd(getActivity(), account, pwd, true);
                else
                    NetUtils.writeUserPwd(getActivity(), account, pwd, false);
                NetUtils.writeSessionStatus(getActivity(), msg.getSession());  //写入当前session
                int version = MiscUtils.getVersionCode(getContext());
                Log.v("Fishery TAG", "Version Code : " + version);
                // Prompts only when the installed version is positive, lower than the server's
                // newest, and a download URL exists. For example, installed 5 and newest 7 with a
                // URL shows the dialog, while installed 7 goes straight to the list query.
                if (version > 0 && version < msg.getNewestVersionCode() && msg.getClientDownloadUrl() != null) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("系统提示")
                            .setMessage("发现新版本客户端，请确认是否升级？最新客户端版本号：" + msg.getNewestVersionName() +
                                    "\r\n客户端当前版本号：" + MiscUtils.getVersioName(getContext()) + "\r\n（未升级到最新版本可能会影响您的正常使用）")
                            .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The upgrade button stops the login here: no list query is
                                    // sent, so taskDone is not called.
                                    mLoadingDlg.dismiss();
                                    loginBtn.setEnabled(true);
                                    openBrowserUpdate(msg.getClientDownloadUrl());
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if(MiscUtils.getUserType() == SAConstant.NORMAL_USER)
                                m_msg.QueryPoolList();
                            else
                                m_msg.QueryShopList();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        // Backing out of the dialog continues the same way as the cancel button,
                        // so the flow is not left waiting.
                        public void onCancel(DialogInterface dialog) {
                            if(MiscUtils.getUserType() == SAConstant.NORMAL_USER)
                                m_msg.QueryPoolList();
                            else
                                m_msg.QueryShopList();
                        }
                    }).show();
                } else {
                    if(MiscUtils.getUserType() == SAConstant.NORMAL_USER)
                        m_msg.QueryPoolList();
                    else
                        m_msg.QueryShopList();
                }
            } else if (msg.getResCode() == -2) {
                mLoadingDlg.dismiss();
                loginBtn.setEnabled(true);
                Toast.makeText(getContext(), "登录失败！账号异常，请联系客服！", Toast.LENGTH_SHORT).show();
            } else  {
                mLoadingDlg.dismiss();
                loginBtn.setEnabled(true);
                Toast.makeText(getContext(), "登录失败！账号不存在或密码错误！", Toast.LENGTH_SHORT).show();
            }
        }while (false);
    }

    /**
     * Ends the normal-user login. The dialog is dismissed first on every path, a null or non-1
     * result is shown as a login failure, and a success is saved before taskDone.
     */
    void onGetPoolListRes(GetPoolListResMsg msg){
        mLoadingDlg.dismiss();
        loginBtn.setEnabled(true);
        if(msg == null){
            Toast.makeText(getContext(), "登录失败！账号不存在或密码错误！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (msg.getResCode() != 1){
            Toast.makeText(getContext(), "登录失败！账号不存在或密码错误！", Toast.LENGTH_SHORT).show();
            return;
        }
        NetUtils.writeLatestPools(getContext(), msg);               //将获取到的塘口情况写入缓存
        CommonData.setPools(msg.getPoolFormats());
        Toast.makeText(getContext(), "登录成功！", Toast.LENGTH_SHORT).show();
        if(wsListener != null)
            wsListener.taskDone();
    }

    /**
     * Same flow for other user types, but shops are kept only in CommonData, while the pool branch
     * also writes its list to storage.
     */
    void onGetShopListRes(GetShopListResMsg msg){
        mLoadingDlg.dismiss();
        loginBtn.setEnabled(true);
        if(msg == null){
            Toast.makeText(getContext(), "登录失败！账号不存在或密码错误！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (msg.getResCode() != 1){
            Toast.makeText(getContext(), "登录失败！账号不存在或密码错误！", Toast.LENGTH_SHORT).show();
            return;
        }
        CommonData.setShops(msg.getShopFormats());                  //将获取到的销售店铺信息保存
        Toast.makeText(getContext(), "登录成功！", Toast.LENGTH_SHORT).show();
        if(wsListener != null)
            wsListener.taskDone();
    }

    /**
     * The result comes back to onActivityResult under REQUEST_PRIVATE_POLICY.
     */
    void show_private_policy_activity(){
        Intent intent = new Intent(getActivity(), PrivatePolicyActivity.class);
        startActivityForResult(intent, REQUEST_PRIVATE_POLICY);
    }
}
