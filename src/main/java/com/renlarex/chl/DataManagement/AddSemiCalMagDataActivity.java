/*
 * Takes two integer titration readings, derives cal_data, mag_data and a total-hardness figure
 * from them, and stores them as one row for a chosen pool. The Calculate button parses the inputs,
 * fills the three result labels and sets hasRes. Tapping the pool label opens PoolsListActivity,
 * and its reply sets poolid through updatePool. The add label needs both a pool and a computed
 * result; addRecord then packs the three values into JSON and inserts them into Exam_Data. After a
 * successful insert, a loading dialog shows for a fixed three seconds before the activity returns
 * RESULT_OK and closes.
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
import com.renlarex.chl.Exam.CalCalMagResUtils;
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

public class AddSemiCalMagDataActivity extends Activity {
    /**
     * Request code that onActivityResult uses to recognise the pool picker's reply.
     */
    private final int REQUEST_EXAM_POOL=0;
    private TextView txtPool=null,txtCalData,txtMagData,txtHardnessData;
    private EditText edtCalData,edtMagData;
    private Button btnCalculate;
    /**
     * -1 means no pool has been chosen, and the add label refuses to save while it is negative.
     */
    private int poolid=-1;
    private LoadingDialog m_loadingDlg=null;
    /**
     * Results of the last successful calculation, read later by addRecord; a later input that
     * fails to parse leaves them unchanged.
     */
    private int  cal_data=0,
            mag_data=0;
    private double hardness_data=0.0;
    /**
     * Set only after a calculation completes, and not cleared when the inputs are edited
     * afterwards; calMagOrigin keeps the inputs it was calculated from, and saving asks for a new
     * calculation when they differ.
     */
    private boolean hasRes=false;
    private String calMagOrigin=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.add_semi_auto_cal_mag_act);
        // Default result, so leaving through the return label or Back reports cancellation; only
        // the delayed runnable switches it to RESULT_OK.
        setResult(RESULT_CANCELED);
        txtPool=(TextView)findViewById(R.id.txtPool);
        txtCalData=(TextView)findViewById(R.id.txtCalData);
        txtMagData=(TextView)findViewById(R.id.txtMagData);
        txtHardnessData=(TextView)findViewById(R.id.txtHardnessData);
        edtCalData=(EditText)findViewById(R.id.edtCalDropData);
        edtMagData=(EditText)findViewById(R.id.edtMagDropData);

        btnCalculate=(Button)findViewById(R.id.btnCalculate);
        hasRes=false;
        btnCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Integer.parseInt throws on empty, non-numeric or out-of-range text, which
                    // goes to the catch and leaves hasRes and the previous results untouched.
                    int calc_t = Integer.parseInt(edtCalData.getText().toString());
                    int mag_t = Integer.parseInt(edtMagData.getText().toString());
                    cal_data = calc_t * 20;

                    // Example: inputs 5 and 10 give cal_data 100 and (18.8 - 5) * 12 = 165.6, and
                    // the int cast truncates toward zero to 165; inputs 10 and 2 give -74.88, cast
                    // to -74 and then clamped to 0 below.
                    mag_data = (int) (( mag_t* 1.88 - calc_t) * 12.00);
                    // 订正数据
                    if(mag_data<0)mag_data=0;


                    // Hardness is computed from the already truncated integer values, not from the
                    // raw readings.
                    hardness_data = CalCalMagResUtils.calTotalHardness(cal_data, mag_data);
                    txtCalData.setText(String.valueOf(cal_data));
                    txtMagData.setText(String.valueOf(mag_data));
                    // Shown with one decimal, the same length addRecord uses when storing it.
                    txtHardnessData.setText(MiscUtils.getDecimalStrByLen(hardness_data, 1));
                    calMagOrigin = edtCalData.getText().toString()+","+edtMagData.getText().toString();

                    hasRes = true;
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(),"请输入正确的滴定数据！",Toast.LENGTH_LONG).show();
                }
            }
        });

        m_loadingDlg=new LoadingDialog(this);

        txtPool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddSemiCalMagDataActivity.this, PoolsListActivity.class);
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
                AddSemiCalMagDataActivity.this.finish();
            }
        });

        final TextView txtAddData=(TextView)findViewById(R.id.txtAddData);
        txtAddData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pool is checked before the result, and either failure returns without
                // writing anything.
                if(poolid<0){
                    Toast.makeText(AddSemiCalMagDataActivity.this,"请选择要记录的鱼池！",Toast.LENGTH_LONG).show();
                    return;
                }
                if(!hasRes||!(edtCalData.getText().toString()+","+edtMagData.getText().toString()).equals(calMagOrigin)){
                    Toast.makeText(AddSemiCalMagDataActivity.this,"请先计算结果！",Toast.LENGTH_LONG).show();
                    // Moves focus to the first input and selects its text so the user can type a
                    // reading and calculate.
                    edtCalData.setFocusable(true);
                    edtCalData.setFocusableInTouchMode(true);
                    edtCalData.requestFocus();
                    edtCalData.requestFocusFromTouch();
                    edtCalData.selectAll();
                    return;
                }
                // The dialog and the delayed finish follow only a true return; on false the screen
                // stays open and shows no message.
                if(addRecord()){
                    m_loadingDlg.show("上传测试数据中，请稍候！");
                    Handler handler = new Handler();
                    handler.postDelayed(runnableWaitForUploadTask, 3*1000L);
                }
            }
        });

    }
    /**
     * Posted with a fixed three-second delay after the insert; it dismisses the dialog, shows
     * success, sets RESULT_OK and finishes.
     */
    private Runnable runnableWaitForUploadTask = new Runnable() {
        public void run() {
            m_loadingDlg.dismiss();
            Toast toast = Toast.makeText(AddSemiCalMagDataActivity.this, "记录成功！", Toast.LENGTH_SHORT);
            toast.show();
            AddSemiCalMagDataActivity.this.setResult(RESULT_OK);
            AddSemiCalMagDataActivity.this.finish();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EXAM_POOL) {
            // Only a confirmed pick changes the pool, so a cancelled picker keeps the current
            // choice; a missing POOL_ID extra becomes -1.
            if (resultCode==RESULT_OK)
                updatePool(data.getIntExtra("POOL_ID", -1));
        }
    }
    /**
     * poolid changes only when the lookup returns a pool; otherwise only the label is reset to the
     * placeholder, and poolid keeps its earlier value.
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
     * Builds one record holding three values and writes it to the local Exam_Data table; it
     * returns false only when no writable database is obtained.
     */
    boolean addRecord(){
        UploadLogFormat record=new UploadLogFormat();
        // Uses the connected Bluetooth device name as the device id when that name is non-empty,
        // and otherwise the stored user id.
        if(BlueTooth.isConnected()&&BlueTooth.getBleName().length()>0){
            record.setDeviceId(BlueTooth.getBleName());
        }else{
            record.setDeviceId(NetUtils.readUserId(getApplicationContext()));
        }
        record.setDeviceIndex(0);
        record.setTi(System.currentTimeMillis());
        ArrayList<DetectValueFormat> vlist=new ArrayList<DetectValueFormat>();
        DetectValueFormat ddf=null;
        // 钙含量
        ddf=new DetectValueFormat();
        // All three entries carry the same pool and the same origin string, which is the two raw
        // inputs joined by a comma, for example "5,10".
        ddf.setIndexType(MiscUtils.getIndexTypeByEt(SAConstant.OPR_CAL));
        ddf.setPoolId(poolid);
        ddf.setValue(cal_data);
        ddf.setOriginValues(edtCalData.getText().toString()+","+edtMagData.getText().toString());
        vlist.add(ddf);
        // 镁含量
        ddf=new DetectValueFormat();
        ddf.setIndexType(MiscUtils.getIndexTypeByEt(SAConstant.OPR_MAG));
        ddf.setPoolId(poolid);
        ddf.setValue(mag_data);
        ddf.setOriginValues(edtCalData.getText().toString()+","+edtMagData.getText().toString());
        vlist.add(ddf);
        // 总硬度
        ddf=new DetectValueFormat();
        ddf.setIndexType(MiscUtils.getIndexTypeByEt(SAConstant.OPR_HARDNESS));
        ddf.setPoolId(poolid);
        ddf.setValue(MiscUtils.getDecimalByLen(hardness_data, 1));
        ddf.setOriginValues(edtCalData.getText().toString()+","+edtMagData.getText().toString());
        vlist.add(ddf);
        record.setValueList(vlist);

        FisheryDBHelper dbh = new FisheryDBHelper(this);
        SQLiteDatabase db = dbh.getWritableDatabase();
        if (db == null) return false;
        ContentValues values = new ContentValues();
        values.put("did", record.getDeviceId());
        values.put("deviceType",record.getDeviceIndex());
        // All three values are serialised together into a single JSON string column.
        values.put("valueStr", JSON.toJSONString(record.getValueList()));
        values.put("uploadTime", record.getTi());
        // Both lastUploadTime and uploadState start at 0 for a newly inserted row.
        values.put("lastUploadTime", 0);
        values.put("uploadState", 0);
        // The return value of insert is not checked, so true is returned once a database has been
        // opened.
        db.insert("Exam_Data", null, values);
        db.close();
        return true;
    }
}
