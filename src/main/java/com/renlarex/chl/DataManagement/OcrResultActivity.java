/*
 * Lets the user review OCR readings from the OCR_RESULT intent extra, one page per pool, and store
 * each page as an Exam_Data row. onCreate builds the detection type names, parses the extra into
 * PoolData entries and shows the first one. The previous and next buttons move currentPoolIndex
 * and redisplay. Each display refills resultItems, the list shared with the RecyclerView adapter,
 * and resolves the page's pool name to poolId; the user may instead pick a pool from
 * PoolsListActivity. saveResults requires a poolId and some rows, and savedPoolStatus marks each
 * page index once saved so its save button is disabled.
 */
package com.renlarex.chl.DataManagement;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.renlarex.chl.BlueTooth.BlueTooth;
import com.renlarex.chl.Database.FisheryDBHelper;
import com.renlarex.chl.PoolsManagement.PoolsListActivity;
import com.renlarex.chl.R;
import com.renlarex.chl.beans.DetectValueFormat;
import com.renlarex.chl.beans.PoolItem;
import com.renlarex.chl.beans.UploadLogFormat;
import com.renlarex.chl.utils.CommonData;
import com.renlarex.chl.utils.MiscUtils;
import com.renlarex.chl.utils.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OcrResultActivity extends Activity {

    /**
     * Request code checked in onActivityResult to recognise the pool picker's reply.
     */
    private static final int REQUEST_EXAM_POOL = 1;

    // 检测类型编号，顺序与DETECTION_TYPES一致
    private static final int[] m_dataType = new int[]{
            6, 7, 3, 1, 13, 0, 11, 8, 9, 2, 5, 4, 10, 12, 18, 14, 15, 17, 16
    };
    /**
     * Display names, one per m_dataType entry at the same index; getIndexTypeByDetectType relies
     * on this pairing to map an OCR key back to an index type. Being static, it is rebuilt on
     * every onCreate.
     */
    private static String[] DETECTION_TYPES;

    /**
     * Pool the current page would be saved under; -1 means none chosen and blocks saving.
     */
    private int poolId = -1;
    private TextView txtPool;

    private RecyclerView recyclerViewResults;
    private Button btnBack;
    private Button btnPrevious;
    private Button btnSave;
    private Button btnNext;

    /**
     * One entry per pool in the OCR text that had at least one non-empty reading, kept in source
     * order.
     */
    private List<PoolData> poolDataList;
    private int currentPoolIndex = 0;
    /**
     * Rows of the current page; this same instance is handed to the adapter, so it is cleared and
     * refilled in place rather than replaced.
     */
    private List<OcrResultItem> resultItems;
    private OcrResultRecyclerAdapter adapter;
    
    // 跟踪每个鱼池的保存状态
    private Map<Integer, Boolean> savedPoolStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_ocr_result);

        List<String> strings = new ArrayList<>();
        for(int di: m_dataType) {
            // Each type number is turned into an index type first, since the name lookup takes
            // index types.
            strings.add(MiscUtils.getExamTypeByIndexType(this, MiscUtils.getIndexTypeByEt(di)));
        }
        DETECTION_TYPES = strings.toArray(new String[strings.size()]);

        // 初始化视图
        txtPool = findViewById(R.id.txtPool);
        recyclerViewResults = findViewById(R.id.recyclerViewResults);
        btnBack = findViewById(R.id.btnBack);
        btnPrevious = findViewById(R.id.btnPrevious);
        btnSave = findViewById(R.id.btnSave);
        btnNext = findViewById(R.id.btnNext);
        // 初始化数据
        poolDataList = new ArrayList<>();
        resultItems = new ArrayList<>();
        savedPoolStatus = new HashMap<>();

        // 获取传递的OCR结果
        String ocrResult = getIntent().getStringExtra("OCR_RESULT");
        if (ocrResult != null) {
            parseOcrResult(ocrResult);
        }

        // 设置RecyclerView
        recyclerViewResults.setLayoutManager(new LinearLayoutManager(this));
        // Built after parsing but before the first display, because displayCurrentPoolData calls
        // notifyDataSetChanged on it.
        adapter = new OcrResultRecyclerAdapter(this, resultItems, DETECTION_TYPES);
        recyclerViewResults.setAdapter(adapter);

        // 设置返回按钮
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 设置鱼池选择
        txtPool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OcrResultActivity.this, PoolsListActivity.class);
                // The chosen pool comes back as the POOL_ID extra in onActivityResult.
                intent.putExtra("POOL_INDEX", 0);
                startActivityForResult(intent, REQUEST_EXAM_POOL);
            }
        });

        // 设置上一个按钮
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first page, so the index never goes below 0.
                if (currentPoolIndex > 0) {
                    currentPoolIndex--;
                    displayCurrentPoolData();
                }
            }
        });

        // 设置保存按钮
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveResults();
            }
        });

        // 设置下一个按钮
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list the bound is -1, so the index never moves.
                if (currentPoolIndex < poolDataList.size() - 1) {
                    currentPoolIndex++;
                    displayCurrentPoolData();
                }
            }
        });

        // 显示初始数据
        if (poolDataList.size() > 0) {
            displayCurrentPoolData();
        }
    }

    /**
     * 解析OCR结果
     */
    private void parseOcrResult(String ocrResult) {
        try {
            // 尝试直接解析为JSON数组
            int firstBracket = ocrResult.indexOf("[");
            // Everything from the first '[' to the last ']' is taken as the array, so text before
            // or after it is ignored.
            int lastBracket = ocrResult.lastIndexOf("]");
            
            // Without a usable bracket pair, the whole text must parse as one pool object, or a
            // JSONException ends parsing.
            if (firstBracket != -1 && lastBracket != -1 && firstBracket < lastBracket) {
                String arrayText = ocrResult.substring(firstBracket, lastBracket + 1);
                JSONArray jsonArray = new JSONArray(arrayText);
                Log.v("ocr_tag", "ocr result : " + arrayText);
                
                // 遍历每个鱼池的数据
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject poolObject = jsonArray.getJSONObject(i);
                    String poolName = poolObject.optString("鱼池", "");
                    JSONObject detectResults = poolObject.optJSONObject("检测结果");
                    
                    // A name that matches no known pool is blanked, so the page shows the pool
                    // prompt instead.
                    if (poolName != null && !poolName.isEmpty()) {
                        PoolItem item = CommonData.getPoolItemByPoolName(this, poolName);
                        if (item == null)
                            poolName = "";
                    }
                    
                    if (detectResults != null) {
                        // 过滤掉空值数据
                        JSONObject filteredResults = filterEmptyValues(detectResults);
                        // Pools without non-empty readings are skipped, so a list index can differ
                        // from the array index; the saved-state key is the list index.
                        if (filteredResults.length() > 0) {
                            PoolData poolData = new PoolData(poolName, "", filteredResults);
                            poolDataList.add(poolData);
                            // 初始化保存状态为false
                            savedPoolStatus.put(poolDataList.size() - 1, false);
                        }
                    }
                }
            } else {
                // 尝试解析为单个鱼池数据
                JSONObject poolObject = new JSONObject(ocrResult);
                String poolName = poolObject.optString("鱼池", "");
                JSONObject detectResults = poolObject.optJSONObject("检测结果");

                if (poolName != null && !poolName.isEmpty()) {
                    PoolItem item = CommonData.getPoolItemByPoolName(this, poolName);
                    if (item == null)
                        poolName = "";
                }

                if (detectResults != null) {
                    // 过滤掉空值数据
                    JSONObject filteredResults = filterEmptyValues(detectResults);
                    if (filteredResults.length() > 0) {
                        PoolData poolData = new PoolData(poolName, "", filteredResults);
                        // This is the only entry, so index 0 is its saved-state key.
                        poolDataList.add(poolData);
                        // 初始化保存状态为false
                        savedPoolStatus.put(0, false);
                    }
                }
            }
        } catch (JSONException e) {
            // Pools added before an error in the array are kept and can still be shown; only the
            // toast reports the failure.
            e.printStackTrace();
            Log.v("ocr_tag", "ocr string : " + ocrResult);
            Log.v("ocr_tag", e.toString());
            Toast.makeText(this, "解析识别结果失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 过滤掉空值数据
     */
    private JSONObject filterEmptyValues(JSONObject detectResults) throws JSONException {
        // Returns a copy holding only the non-empty readings. For example, {"a":"", "b":" 7.2 ",
        // "c":null} keeps only b, with its value unchanged, spaces included.
        JSONObject filteredResults = new JSONObject();
        JSONArray keys = detectResults.names();
        
        if (keys != null) {
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.getString(i);
                // isNull is checked first, so JSON nulls are dropped before their text is tested.
                Object value = detectResults.get(key);
                
                // 只保留非空值得数据
                if (!detectResults.isNull(key) && !value.toString().trim().isEmpty()) {
                    filteredResults.put(key, value);
                }
            }
        }
        
        // An object with no names yields an empty result, which the callers treat as a pool with
        // no data.
        return filteredResults;
    }

    /**
     * 显示当前鱼池的数据
     */
    private void displayCurrentPoolData() {
        // Ignores indexes outside the list, so an empty list leaves the screen as it is.
        if (currentPoolIndex >= 0 && currentPoolIndex < poolDataList.size()) {
            PoolData poolData = poolDataList.get(currentPoolIndex);

            // 清空当前数据
            resultItems.clear();

            // 解析检测结果
            try {
                // Rows follow the key order that names() returns; values are read as strings, so
                // numbers arrive as their text form.
                JSONArray keys = poolData.detectResults.names();
                if (keys != null) {
                    for (int i = 0; i < keys.length(); i++) {
                        String key = keys.getString(i);
                        String value = poolData.detectResults.getString(key);

                        // 创建OcrResultItem并添加到列表
                        OcrResultItem item = new OcrResultItem();
                        item.setDetectType(key);
                        item.setDetectValue(value);
                        resultItems.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 通知适配器数据已更改
            adapter.notifyDataSetChanged();

            // 更新鱼池选择
            updatePoolDisplay(poolData.poolName);
            
            // 更新按钮状态
            updateButtonStates();
        }
    }

    /**
     * 更新鱼池显示
     */
    private void updatePoolDisplay(String poolName) {
        // Exact, case-sensitive match against CommonData.getPools; a match sets poolId, otherwise
        // the name is shown but poolId is -1.
        if (poolName != null && !poolName.isEmpty()) {
            // 尝试根据鱼池名称查找鱼池
            List<PoolItem> poolItems = CommonData.getPools(this);
            if (poolItems != null) {
                for (PoolItem item : poolItems) {
                    if (item.getPoolName().equals(poolName)) {
                        poolId = item.getPoolId();
                        txtPool.setText(poolName);
                        return;
                    }
                }
            }
            
            // 如果没有找到匹配的鱼池，显示鱼池名称
            txtPool.setText(poolName);
            // Changing pages runs this again, so a pool the user picked for an earlier page is
            // replaced by this page's own pool.
            poolId = -1; // 重置poolId
        } else {
            txtPool.setText("<请选择鱼池>");
            poolId = -1; // 重置poolId
        }
    }

    /**
     * 更新按钮状态
     */
    private void updateButtonStates() {
        // 上一个按钮：当前索引>0时启用
        btnPrevious.setEnabled(currentPoolIndex > 0);
        
        // 下一个按钮：当前索引<总数-1时启用
        btnNext.setEnabled(currentPoolIndex < poolDataList.size() - 1);
        
        // 保存按钮：根据当前鱼池是否已保存来设置
        boolean isSaved = savedPoolStatus.getOrDefault(currentPoolIndex, false);
        // Pages without an entry count as unsaved.
        btnSave.setEnabled(!isSaved);
        
        // 更新保存按钮文本
        if (isSaved) {
            btnSave.setText("已保存");
        } else {
            btnSave.setText("保存");
        }
    }

    /**
     * 保存结果
     */
    private void saveResults() {
        // The field being edited hands its text to its item when it loses focus.
        View editing = recyclerViewResults.findFocus();
        if (editing != null)
            editing.clearFocus();
        // 验证鱼池是否已选择
        if (poolId == -1) {
            // Saving stops here until the page's name matched a pool or the user picked one.
            Toast.makeText(this, "请选择鱼池", Toast.LENGTH_SHORT).show();
            return;
        }

        // 验证检测结果是否有有效数据
        if (resultItems.isEmpty()) {
            Toast.makeText(this, "没有有效的检测结果", Toast.LENGTH_SHORT).show();
            return;
        }

        // 构造数据格式
        UploadLogFormat examData = new UploadLogFormat();
        // Device id is the connected Bluetooth device's name when that name is non-empty;
        // otherwise it is the stored user id.
        if (BlueTooth.isConnected() && BlueTooth.getBleName().length() > 0) {
            examData.setDeviceId(BlueTooth.getBleName());
        } else {
            examData.setDeviceId(NetUtils.readUserId(getApplicationContext()));
        }
        // Timestamp in milliseconds; it is also written as uploadTime below.
        examData.setTi(System.currentTimeMillis());
        examData.setDeviceIndex(4);
        List<DetectValueFormat> detectValueFormats = new ArrayList<DetectValueFormat>();

        // 构造检测结果
        for (OcrResultItem item : resultItems) {
            DetectValueFormat detectValueFormat = new DetectValueFormat();
            detectValueFormat.setPoolId(poolId);
            // Maps the displayed type name back to an index type; a key that is not in
            // DETECTION_TYPES gives -1.
            detectValueFormat.setIndexType(getIndexTypeByDetectType(item.getDetectType()));
            // The parsed double goes into value and the raw OCR text into originValues; a text
            // that is no number stops the save until the user corrects it.
            try {
                detectValueFormat.setValue(Double.parseDouble(item.getDetectValue()));
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请输入正确的测试结果！", Toast.LENGTH_SHORT).show();
                return;
            }
            detectValueFormat.setOriginValues(item.getDetectValue());
            detectValueFormats.add(detectValueFormat);
        }
        examData.setValueList(detectValueFormats);

        // 保存到数据库
        SQLiteDatabase db = new FisheryDBHelper(this).getWritableDatabase();
        // Nothing is stored or marked saved if no database is returned.
        if (db == null)
            return;

        ContentValues values = new ContentValues();

        values.put("did", examData.getDeviceId());
        values.put("deviceType", examData.getDeviceIndex());
        // The readings are stored as one JSON string; lastUploadTime and uploadState start at 0.
        values.put("valueStr", JSON.toJSONString(examData.getValueList()));
        values.put("uploadTime", examData.getTi());
        values.put("lastUploadTime", 0);
        values.put("uploadState", 0);

        // The page is marked saved only after this insert, so a revisit shows the disabled "已保存"
        // state.
        db.insert("Exam_Data", null, values);
        db.close();
        
        // 标记当前鱼池为已保存
        savedPoolStatus.put(currentPoolIndex, true);
        
        // 更新按钮状态
        updateButtonStates();

        // 显示保存成功消息
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * 根据检测类型名称获取IndexType
     */
    private int getIndexTypeByDetectType(String detectType) {
        // Linear search where compareTo returns 0 only for equal strings. For example, the name at
        // index 1 maps back through m_dataType[1], which is 7, converted to its index type.
        for(int i = 0; i < DETECTION_TYPES.length; i++) {
            if(DETECTION_TYPES[i].compareTo(detectType) == 0)
                return MiscUtils.getIndexTypeByEt(m_dataType[i]);
        }

        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a different request, leaves the current pool unchanged.
        if (requestCode == REQUEST_EXAM_POOL && resultCode == RESULT_OK) {
            // -1 is the fallback when the reply has no POOL_ID.
            int selectedPoolId = data.getIntExtra("POOL_ID", -1);
            updatePoolDisplayByPoolId(selectedPoolId);
        }
    }

    /**
     * 根据鱼池ID更新显示
     */
    private void updatePoolDisplayByPoolId(int selectedPoolId) {
        if (selectedPoolId == -1) {
            txtPool.setText("<请选择鱼池>");
            return;
        }

        poolId = selectedPoolId;
        // The picked id is kept only if it resolves to a pool; otherwise poolId returns to -1 and
        // the prompt is shown.
        PoolItem poolItem = CommonData.getPoolItemByPoolId(this, selectedPoolId);
        if (poolItem != null) {
            txtPool.setText(poolItem.getPoolName());
        } else {
            txtPool.setText("<请选择鱼池>");
            poolId = -1;
        }
    }

    /**
     * OCR识别结果项数据结构
     */
    public static class OcrResultItem {
        /**
         * One adapter row: the OCR key used as the type name and its raw value text.
         */
        private String detectType;
        private String detectValue;

        public String getDetectType() {
            return detectType;
        }

        public void setDetectType(String detectType) {
            this.detectType = detectType;
        }

        public String getDetectValue() {
            return detectValue;
        }

        public void setDetectValue(String detectValue) {
            this.detectValue = detectValue;
        }
    }

    /**
     * 鱼池数据数据结构
     */
    private static class PoolData {
        /**
         * poolName is blank when no known pool matched; detectResults holds only the non-empty
         * readings.
         */
        String poolName;
        String poolId;
        JSONObject detectResults;

        PoolData(String poolName, String poolId, JSONObject detectResults) {
            this.poolName = poolName;
            this.poolId = poolId;
            this.detectResults = detectResults;
        }
    }
}
