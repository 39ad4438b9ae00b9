/*
 * Converts one integer titration reading into a potassium figure and saves it as a single-value
 * row for a chosen pool. The Calculate button parses the reading, clamps the result at zero and
 * sets hasRes, while picking a pool goes through PoolsListActivity and updatePool. The add label
 * needs both a pool and a result; addRecord then writes the value as JSON into Exam_Data. A
 * successful insert is followed by a three-second loading dialog, after which the activity returns
 * RESULT_OK and finishes.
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

public class AddSemiPotFreshWaterDataActivity extends Activity {
    private final int REQUEST_EXAM_POOL=0;
    private TextView txtPool=null,txtPotData;
    private EditText edtPotData;    // 实验回滴数据
    /**
     * -1 means no pool has been chosen, and saving is refused while it is negative.
     */
    private int poolid=-1;
    private LoadingDialog m_loadingDlg=null;
    private int     potres=0;          // 计算钾含量
    /**
     * Gates saving; only a successful calculation sets it. potOrigin is the reading it was
     * calculated from.
     */
    private boolean hasRes=false;
    private String potOrigin=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.add_semi_auto_pot_fresh_water_act);
        // Stays the result unless the delayed runnable runs, so leaving early reports
        // cancellation.
        setResult(RESULT_CANCELED);
        txtPool=(TextView)findViewById(R.id.txtPool);
        txtPotData=(TextView)findViewById(R.id.txtPotData);

        edtPotData=(EditText)findViewById(R.id.edtPotDropData);

        Button btnCalculate=(Button)findViewById(R.id.btnCalculate);
        hasRes=false;
        btnCalculate.setOnClickListener(view->{
            try {
                // Empty, non-numeric or out-of-range text throws here and goes to the catch,
                // leaving potres and hasRes as they were.
                int pot_drop_num = Integer.parseInt(edtPotData.getText().toString());
                // Example: 10 drops give 0.3, then 195.49 - 117.294 = 78.196, cast to 78; 0 drops
                // give 195; 17 drops give -3.91, cast to -3 and clamped to 0.
                double pot_drop = pot_drop_num * 0.03;
                // 根据滴定数据计算钾含量，保留整数，负值取0
                int pot_drop_remainder = (int)(195.49 - pot_drop * 390.98);

                potres = pot_drop_remainder;
                // The cast truncates toward zero, so any value above -1 already ends as 0; this
                // check catches the larger negatives.
                if(pot_drop_remainder<0)potres=0;
                txtPotData.setText(String.valueOf(potres));
                potOrigin=edtPotData.getText().toString();

                hasRes=true;
            }catch (Exception e) {
                Toast.makeText(getApplicationContext(),"请输入正确的滴定数据！",Toast.LENGTH_LONG).show();
            }
        });

        m_loadingDlg=new LoadingDialog(this);
        txtPool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddSemiPotFreshWaterDataActivity.this, PoolsListActivity.class);
                intent.putExtra("POOL_INDEX",0);
                startActivityForResult(intent, REQUEST_EXAM_POOL);
            }
        });
        // Runs with the initial -1, so the label gets its text before any pool is picked.
        updatePool(poolid);
        final TextView txtReturn=(TextView)findViewById(R.id.txtReturn);
        txtReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddSemiPotFreshWaterDataActivity.this.finish();
            }
        });

        final TextView txtAddData=(TextView)findViewById(R.id.txtAddData);
        txtAddData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(poolid<0){
                    Toast.makeText(AddSemiPotFreshWaterDataActivity.this,"请选择要记录的鱼池！",Toast.LENGTH_LONG).show();
                    return;
                }
                // Focuses the reading field and selects its text so the user can enter a value and
                // calculate; a reading edited since the calculation needs calculating again.
                if(!hasRes||!edtPotData.getText().toString().equals(potOrigin)){
                    Toast.makeText(AddSemiPotFreshWaterDataActivity.this,"请先计算结果！",Toast.LENGTH_LONG).show();
                    edtPotData.setFocusable(true);
                    edtPotData.setFocusableInTouchMode(true);
                    edtPotData.requestFocus();
                    edtPotData.requestFocusFromTouch();
                    edtPotData.selectAll();
                    return;
                }
                // The dialog and the delayed finish follow only a true return; on false nothing is
                // shown.
                if(addRecord()){
                    m_loadingDlg.show("上传测试数据中，请稍候！");
                    Handler handler = new Handler();
                    handler.postDelayed(runnableWaitForUploadTask, 3*1000L);
                }
            }
        });
    }
    /**
     * Runs three seconds after a successful insert; it dismisses the dialog, shows success, sets
     * RESULT_OK and finishes.
     */
    private final Runnable runnableWaitForUploadTask = () -> {
        m_loadingDlg.dismiss();
        Toast toast = Toast.makeText(this, "记录成功！", Toast.LENGTH_SHORT);
        toast.show();
        AddSemiPotFreshWaterDataActivity.this.setResult(RESULT_OK);
        AddSemiPotFreshWaterDataActivity.this.finish();
    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EXAM_POOL) {
            // A cancelled pick keeps the current pool, and a missing POOL_ID extra becomes -1.
            if (resultCode==RESULT_OK)
                updatePool(data.getIntExtra("POOL_ID", -1));
        }
    }
    /**
     * poolid is updated only when a pool is found for the id; otherwise only the label is reset to
     * the placeholder.
     */
    private void updatePool(int poolId) {
        PoolItem pi=CommonData.getPoolItemByPoolId(this, poolId);
        if(pi!=null){
            poolid = poolId;
            txtPool.setText(MiscUtils.set_underline_label(pi.getPoolName()));
        }else{
            txtPool.setText("<请选择鱼池>");
        }
    }
    /**
     * Builds one record with a single entry and inserts it into Exam_Data; it returns false only
     * when getWritableDatabase yields null.
     */
    boolean addRecord(){
        UploadLogFormat record=new UploadLogFormat();
        // Uses the connected Bluetooth device name as the device id, and falls back to the stored
        // user id when there is no connection or the name is empty.
        if(BlueTooth.isConnected()&&BlueTooth.getBleName().length()>0){
            record.setDeviceId(BlueTooth.getBleName());
        }else{
            record.setDeviceId(NetUtils.readUserId(getApplicationContext()));
        }
        record.setDeviceIndex(0);
        record.setTi(System.currentTimeMillis());
        ArrayList<DetectValueFormat> vlist=new ArrayList<DetectValueFormat>();
        DetectValueFormat ddf = new DetectValueFormat();
        // 钾含量
        ddf.setIndexType(MiscUtils.getIndexTypeByEt(SAConstant.OPR_POTASSIUM));
        ddf.setPoolId(poolid);
        ddf.setValue(potres);
        // The raw drop-count text is stored alongside the computed value.
        ddf.setOriginValues(edtPotData.getText().toString());
        vlist.add(ddf);
        record.setValueList(vlist);

        FisheryDBHelper dbh = new FisheryDBHelper(this);
        SQLiteDatabase db = dbh.getWritableDatabase();
        if (db == null) return false;
        ContentValues values = new ContentValues();
        values.put("did", record.getDeviceId());
        values.put("deviceType",record.getDeviceIndex());
        // The one-element list is stored as a JSON array string.
        values.put("valueStr", JSON.toJSONString(record.getValueList()));
        values.put("uploadTime", record.getTi());
        values.put("lastUploadTime", 0);
        values.put("uploadState", 0);
        // The insert result is ignored, so true is returned once a database has been opened.
        db.insert("Exam_Data", null, values);
        db.close();
        return true;
    }
}
