/*
 * Lets the user pick a pool, type an integer titration reading, compute a value from it and save
 * that value as a pending row in the local Exam_Data table. Picking a pool goes through
 * PoolsListActivity and comes back through onActivityResult into updatePool, which sets poolid.
 * The calculate button fills potres, potOrigin and hasRes. The add button saves only when a pool
 * is chosen and the entry text still equals potOrigin. After addRecord succeeds, a loading dialog
 * stays up for 3000 ms, then the activity finishes with RESULT_OK.
 */
package com.renlarex.chl.DataManagement;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlarex.chl.BlueTooth.BlueTooth;
import com.renlarex.chl.Database.FisheryDBHelper;
import com.renlarex.chl.PoolsManagement.PoolsListActivity;
import com.renlarex.chl.R;
import com.renlarex.chl.beans.DetectValueFormat;
import com.renlarex.chl.beans.PoolItem;
import com.renlarex.chl.beans.UploadLogFormat;
import com.renlarex.chl.utils.CommonData;
import com.renlarex.chl.utils.LoadingDialog;
import com.renlarex.chl.utils.MiscUtils;
import com.renlarex.chl.utils.NetUtils;
import com.renlarex.chl.utils.SAConstant;

import java.util.ArrayList;

public class AddSemiPotSeaWaterDataActivity extends Activity {
    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult.
     */
    private final int REQUEST_EXAM_POOL = 0;
    private TextView txtPool = null;
    /**
     * -1 means no pool has been chosen yet; the add button refuses to save while poolid is
     * negative.
     */
    private int poolid = -1;
    private EditText edtPotData;
    private TextView txtPotData;
    private LoadingDialog m_loadingDlg = null;
    private int potres = 0;
    private boolean hasRes = false;
    /**
     * Entry text at the moment of the last calculation. Saving is refused if the text has changed
     * since, so the stored value always matches the stored raw reading.
     */
    private String potOrigin = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.add_semi_auto_pot_sea_water_act);
        // Default result, so leaving through txtReturn or back reports a cancel; only
        // runnableWaitForUploadTask sets RESULT_OK.
        setResult(RESULT_CANCELED);
        txtPool = (TextView)findViewById(R.id.txtPool);
        txtPotData = (TextView) findViewById(R.id.txtPotData);
        edtPotData = (EditText) findViewById(R.id.edtPotDropData);
        Button btnCalculate = (Button) findViewById(R.id.btnCalculate);
        hasRes = false;
        btnCalculate.setOnClickListener((view) -> {
            try{
                // Multiplication binds before subtraction, so a reading n gives 586.47 - n *
                // 11.7294, truncated toward zero by the cast. For example, n = 10 gives 586.47 -
                // 117.294 = 469.176, stored as 469. A non-integer or empty entry makes parseInt
                // throw and lands in the toast below, leaving the previous result untouched.
                potres = (int)(586.47-Integer.parseInt(edtPotData.getText().toString()) * 0.03 * 390.98);
                // Readings of 51 or more give a negative value, which is clamped to 0.
                if (potres < 0)
                    potres = 0;
                txtPotData.setText(String.valueOf(potres));
                potOrigin = edtPotData.getText().toString();
                hasRes = true;
            } catch (Exception e){
                Toast.makeText(getApplicationContext(), "请输入正确的滴定数据！", Toast.LENGTH_LONG).show();
            }
        });
        m_loadingDlg = new LoadingDialog(this);
        txtPool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddSemiPotSeaWaterDataActivity.this, PoolsListActivity.class);
                intent.putExtra("POOL_INDEX", 0);
                startActivityForResult(intent, REQUEST_EXAM_POOL);

            }
        });
        // Runs once with the initial poolid of -1 so the label is set before any pick.
        updatePool(poolid);
        TextView txtReturn = (TextView)findViewById(R.id.txtReturn);
        txtReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView txtAddData = (TextView)findViewById(R.id.txtAddData);
        txtAddData.setOnClickListener((view) -> {
            if (poolid < 0){
                Toast.makeText(AddSemiPotSeaWaterDataActivity.this, "请选择要记录的鱼池！", Toast.LENGTH_LONG).show();
                return;
            }
            // Both checks are needed: hasRes covers never having calculated, and the text
            // comparison covers editing the entry after a calculation.
            if (!hasRes || !edtPotData.getText().toString().equals(potOrigin)){
                Toast.makeText(AddSemiPotSeaWaterDataActivity.this, "请先计算结果！", Toast.LENGTH_LONG).show();
                // Makes the entry focusable and selects its text so the user can retype straight
                // away.
                edtPotData.setFocusable(true);
                edtPotData.setFocusableInTouchMode(true);
                edtPotData.requestFocus();
                edtPotData.requestFocusFromTouch();
                edtPotData.selectAll();
                return;
            }
            if (addRecord()) {
                m_loadingDlg.show("上传测试数据中，请稍候！");
                // addRecord has already inserted the row; the delay only keeps the dialog visible
                // before the runnable closes the activity.
                new Handler().postDelayed(runnableWaitForUploadTask, 3000);
            }
        });
    }

    private final Runnable runnableWaitForUploadTask = () -> {
            m_loadingDlg.dismiss();
            Toast.makeText(AddSemiPotSeaWaterDataActivity.this, "记录成功！", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is read only after RESULT_OK, so a cancelled pick leaves the current pool
        // unchanged.
        if ((requestCode == REQUEST_EXAM_POOL) && (resultCode == RESULT_OK)){
            updatePool(data.getIntExtra("POOL_ID", -1));
        }
    }

    /**
     * Changes poolid only when CommonData finds the pool; otherwise the label shows the
     * placeholder while poolid keeps its previous value.
     */
    private void updatePool(int poolId){
        PoolItem pool = CommonData.getPoolItemByPoolId(this, poolId);
        if (pool != null){
            poolid = poolId;
            txtPool.setText(MiscUtils.set_underline_label(pool.getPoolName()));
        }
        else{
            txtPool.setText("<请选择鱼池>");
        }
    }

    /**
     * Returns false only when no writable database is available. The row's did is the connected
     * Bluetooth device name when that name is non-empty, else the stored user id.
     */
    boolean addRecord(){
        UploadLogFormat logMsg = new UploadLogFormat();
        if (BlueTooth.isConnected() && BlueTooth.getBleName().length() > 0)
            logMsg.setDeviceId(BlueTooth.getBleName());
        else
            logMsg.setDeviceId(NetUtils.readUserId(getApplicationContext()));
        logMsg.setDeviceIndex(0);
        logMsg.setTi(System.currentTimeMillis());
        ArrayList<DetectValueFormat> vList = new ArrayList<>();
        DetectValueFormat detectValue = new DetectValueFormat();
        detectValue.setIndexType(MiscUtils.getIndexTypeByEt(SAConstant.OPR_POTASSIUM));
        detectValue.setPoolId(poolid);
        detectValue.setValue(potres);
        // Keeps the raw entry text next to the computed value.
        detectValue.setOriginValues(edtPotData.getText().toString());
        vList.add(detectValue);
        logMsg.setValueList(vList);
        FisheryDBHelper dbHelper = new FisheryDBHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null)
            return false;
        ContentValues values = new ContentValues();
        values.put("did", logMsg.getDeviceId());
        values.put("deviceType", logMsg.getDeviceIndex());
        // The one-element value list is stored as a JSON array string.
        values.put("valueStr", JSON.toJSONString(logMsg.getValueList()));
        values.put("uploadTime", logMsg.getTi());
        values.put("lastUploadTime", 0);
        values.put("uploadState", 0);
        db.insert("Exam_Data", null, values);
        db.close();
        return true;
    }
}
