/*
 * Has no layout of its own. onCreate opens the system image picker, and onActivityResult reads the
 * chosen image on a worker thread and posts it with the login session. The reply returns through
 * NetUtils.sendBackResult to m_msg, which dismisses the loading dialog. On failure m_msg ends the
 * screen; otherwise it opens the result screen, whose return comes back through onActivityResult
 * and finishes this one.
 */
package com.renlarex.chl.DataManagement;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlarex.chl.utils.BaseMsgAdapter;
import com.renlarex.chl.utils.LoadingDialog;
import com.renlarex.chl.utils.NetUtils;
import com.renlarex.chl.utils.SAConstant;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/*
 * 拍照识别：picks a photo of a water report, has the backend recognise it (SAConstant.ocrAction) and hands the
 * recognised text to OcrResultActivity as OCR_RESULT; returns RESULT_OK when that screen is done, so the list refreshes.
 */
public class OcrActivity extends Activity {
    /**
     * Request codes that tell onActivityResult whether the picker or the result screen has
     * returned.
     */
    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_OCR_RESULT = 2;
    /**
     * Operation tag passed with the reply to sendBackResult and checked first in procMsg.
     */
    private static final int OPR_OCR = 1;
    private LoadingDialog mLoadingDlg;

    private final BaseMsgAdapter m_msg = new BaseMsgAdapter() {
        @Override
        public void procMsg(int oprType, String resultDescription) {
            if (oprType != OPR_OCR)
                return;
            mLoadingDlg.dismiss();
            JSONObject res = JSON.parseObject(resultDescription);
            // Any resCode other than 1 counts as a failed recognition and ends the screen without
            // a result.
            if (res.getIntValue("resCode") != 1) {
                Toast.makeText(OcrActivity.this, "识别失败！请重新拍摄检测报告", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            Intent intent = new Intent(OcrActivity.this, OcrResultActivity.class);
            intent.putExtra("OCR_RESULT", res.getString("text"));
            startActivityForResult(intent, REQUEST_OCR_RESULT);
        }

        @Override
        public void getEmptyMsg(int oprType) {
            mLoadingDlg.dismiss();
            Toast.makeText(OcrActivity.this, "通信失败！请检查网络是否正常！", Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingDlg = new LoadingDialog(this);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the result screen returned, this screen reports RESULT_OK to its caller.
        if (requestCode == REQUEST_OCR_RESULT) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // A cancelled picker, or a reply without a content Uri, ends the screen without a result.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        mLoadingDlg.show("正在识别，请稍候...");
        final Uri photo = data.getData();
        // Reading the image and the network post run off the main thread, and the reply is handed
        // back through m_msg.rr.
        new Thread(new Runnable() {
            public void run() {
                String resStr = null;
                try (InputStream in = getContentResolver().openInputStream(photo)) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    // Copies until read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buf)) > 0; )
                        bytes.write(buf, 0, n);
                    JSONObject req = new JSONObject();
                    req.put("session", NetUtils.readSessionStatus(OcrActivity.this).getSession());
                    // NO_WRAP keeps the Base64 text free of line breaks inside the JSON string.
                    req.put("image", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
                    resStr = NetUtils.rockPostReqAndGetResWithJson(OcrActivity.this, req.toJSONString(),
                            SAConstant.urlProtocolHostPort + SAConstant.ocrAction, m_msg.rr, "Fishery TAG");
                } catch (Exception e) {
                    Log.d("Fishery TAG", "读取照片失败 : " + Log.getStackTraceString(e));
                }
                // Runs after success and failure alike; after an exception resStr is still null.
                NetUtils.sendBackResult(m_msg.rr, OPR_OCR, 0, resStr);
            }
        }).start();
    }
}
