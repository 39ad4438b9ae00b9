/*
 * Shows every cached pool as a collapsible row in a searchable list, with the newest value of each
 * exam type listed under an expanded pool. Pool data from CommonData is flattened into the static
 * mPoolList. PoolNewestDetectLogItemAdapter shares that list by reference, renders it, and reports
 * taps back through PoolListCallback. Expanding a pool whose data is not yet loaded starts a query
 * for its last 90 days. The answer arrives through getDetectLogRes or showErrMsg, and both rebuild
 * the list. Swipe refresh and a successful add-data result both clear the cached log and rebuild.
 */
package com.renlarex.chl.DataManagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlarex.chl.Exam.AddDataActivity;
import com.renlarex.chl.Exam.AddRecordActivity;
import com.renlarex.chl.Exam.QueryRecordActivity;
import com.renlarex.chl.Interface.PoolListCallback;
import com.renlarex.chl.Interface.QueryDetectLogMsgAdapterCallback;
import com.renlarex.chl.R;
import com.renlarex.chl.beans.ExamTypeItem;
import com.renlarex.chl.beans.ExamValueFormat;
import com.renlarex.chl.beans.PoolItem;
import com.renlarex.chl.beans.PoolNewestValueList;
import com.renlarex.chl.utils.CommonData;
import com.renlarex.chl.utils.LoadingDialog;
import com.renlarex.chl.utils.SAConstant;
import com.renlarex.chl.webmsg.GetDetectLogResMsg;

import java.util.ArrayList;
import java.util.List;

public class PoolListFragment extends Fragment implements QueryDetectLogMsgAdapterCallback, PoolListCallback {
    private static final int REQUEST_ADD_DATA = 1;
    private PoolNewestDetectLogItemAdapter m_poolAdapter = null;
    /**
     * Static, so it is shared by every instance of this fragment and is the same object the
     * adapter reads; it is cleared and refilled in place rather than replaced, so the adapter
     * keeps seeing it.
     */
    private static List<PoolNewestValueList> mPoolList;
    private EditText edtKeyWord = null;
    private LoadingDialog mLoadingDlg = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_pool_list, container, false);
        // A recreated view keeps the existing list and the rows built before, instead of starting
        // from an empty one.
        if (mPoolList == null)  mPoolList = new ArrayList<>();
        mLoadingDlg = new LoadingDialog(getContext());

        // The adapter gets this exact list object, so later in-place edits followed by
        // notifyDataSetChanged are enough to redraw.
        m_poolAdapter = new PoolNewestDetectLogItemAdapter(v.getContext(), mPoolList, this);
        RecyclerView detectLogList = (RecyclerView) v.findViewById(R.id.pool_list_view);
        detectLogList.setLayoutManager(new LinearLayoutManager(v.getContext()));
        detectLogList.setAdapter(m_poolAdapter);
        detectLogList.setItemAnimator(new DefaultItemAnimator());

        TextView txtAddRecord = (TextView) v.findViewById(R.id.txtAddRecord);
        txtAddRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddRecordActivity.class);
                intent.putExtra("POOL_INDEX", -1);
                // Started without a request code, so coming back from the record screen does not
                // trigger the reload in onActivityResult.
                startActivity(intent);
            }
        });

        TextView txtAddData = (TextView) v.findViewById(R.id.txtAddData);
        txtAddData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAddDataType();
            }
        });

        final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        CommonData.clearPoolDetectLog(getContext());        // 清除缓存后重新加载数据列表
                        updateDetectLog();
                        // The rebuild reads only the local cache and runs synchronously here, so
                        // the spinner can be stopped right after it.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        edtKeyWord = (EditText)v.findViewById(R.id.edtKeyWord);
        edtKeyWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit of the keyword rebuilds the whole flattened list from the cache; no
                // query is sent.
                updatePoolListByPoolLog();
            }
        });

        // The first fill of the list, built from whatever CommonData holds now.
        updateDetectLog();

        return v;
    }

    public void selectAddDataType() {

        String[] dataTypes = getContext().getResources().getStringArray(R.array.AddDataType);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        AlertDialog mDlg = builder.setTitle("\u8bf7\u9009\u62e9\u6dfb\u52a0\u6d4b\u8bd5\u6570\u636e\u65b9\u5f0f")
                .setIcon(R.drawable.ic_point_blue)
                .setItems(
                        dataTypes,
                        (dialog, which) -> {
                            // which is the tapped position in the AddDataType string array;
                            // positions 0 to 5 each open a different entry screen under
                            // REQUEST_ADD_DATA, and any other position does nothing.
                            switch (which) {
                                case 0: {
                                    addData();
                                    break;
                                }
                                case 1: {
                                    Intent intent = new Intent(getActivity(), AddSemiCalMagDataActivity.class);
                                    intent.putExtra("POOL_INDEX", -1);
                                    startActivityForResult(intent, REQUEST_ADD_DATA);
                                    break;
                                }
                                case 2: {
                                    Intent intent = new Intent(getActivity(), AddSemiAlkaliDataActivity.class);
                                    intent.putExtra("POOL_INDEX", -1);
                                    startActivityForResult(intent, REQUEST_ADD_DATA);
                                    break;
                                }
                                // 淡水半池
                                case 3: {
                                    Intent intent = new Intent(getActivity(), AddSemiPotFreshWaterDataActivity.class);
                                    intent.putExtra("POOL_INDEX", -1);
                                    startActivityForResult(intent, REQUEST_ADD_DATA);
                                    break;
                                }
                                // 海水半池
                                case 4: {
                                    Intent intent = new Intent(getActivity(), AddSemiPotSeaWaterDataActivity.class);
                                    intent.putExtra("POOL_INDEX", -1);
                                    startActivityForResult(intent, REQUEST_ADD_DATA);
                                    break;
                                }
                                case 5: {
                                    Intent intent = new Intent(getActivity(), OcrActivity.class);
                                    intent.putExtra("POOL_INDEX", -1);
                                    startActivityForResult(intent, REQUEST_ADD_DATA);
                                    break;
                                }
                            }
                        }).create();
        mDlg.show();

    }
    /**
     * Opens the default entry screen with the same request code as the dialog choices, so its
     * RESULT_OK also refreshes the list.
     */
    public void addData() {
        Intent intent = new Intent(getActivity(), AddDataActivity.class);
        intent.putExtra("POOL_INDEX", -1);
        startActivityForResult(intent, REQUEST_ADD_DATA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from one of the add-data screens clears the cached log and rebuilds; a
        // cancel leaves the list as it is.
        if (requestCode == REQUEST_ADD_DATA) {
            if (resultCode == Activity.RESULT_OK) {
                CommonData.clearPoolDetectLog(getContext());        //获得新值后更新数据列表
                updateDetectLog();
            }
        }
    }

    /**
     * Rebuilds mPoolList from the cache, then tells the adapter to redraw.
     */
    private void updateDetectLog() {
        updatePoolListByPoolLog();
        m_poolAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateExpandByIndex(int index) {

        // index is an adapter position, but the header row's nodeId is the pool's position in
        // CommonData; e.g. pools 0, 1, 2 with pool 0 expanded over three exam types give header
        // positions 0, 4, 5, so tapping position 4 reads nodeId 1.
        PoolItem mLog = CommonData.getPoolItemByIndex(getContext(), mPoolList.get(index).getNodeId());
        if (mLog != null) {
            if (mLog.isExpanded()) {
                mLog.setExpanded(false);
            } else {
                mLog.setExpanded(true);
                // Data is fetched only on the first expansion; later expansions reuse the cached
                // values until the cache is cleared.
                if (!mLog.isLoaded()) {
                    mLoadingDlg.show();
                    // Query the last 90 days
                    long startTime = System.currentTimeMillis() - 7776000000L;
                    long endTime = System.currentTimeMillis();
                    // Asynchronous: the loading dialog stays up until getDetectLogRes or
                    // showErrMsg dismisses it.
                    QueryDetectLogMsgAdapter.queryPoolExamData(mLog.getPoolId(), startTime, endTime, getContext(), PoolListFragment.this);
                }
            }

        }

        // Rebuilding now flips the arrow and shows or hides any rows already cached, without
        // waiting for the query.
        updateDetectLog();

    }


    @Override
    public void showRecords(int index) {

        PoolItem mLog = CommonData.getPoolItemByIndex(getContext(), mPoolList.get(index).getNodeId());
        if (mLog == null) return;

        Intent intent = new Intent(getActivity(), QueryRecordActivity.class);
        // The pool's id, not its list position, is sent under POOL_INDEX here.
        intent.putExtra("POOL_INDEX", mLog.getPoolId());         // input pool id
        intent.putExtra("POOL_NAME", mLog.getPoolName());      // input pool name
        startActivity(intent);

    }

    /**
     * Each pool yields one header row (view type 0), followed by one row per exam type when the
     * pool is expanded.
     */
    private void updatePoolListByPoolLog() {

        if (mPoolList == null) {
            mPoolList = new ArrayList<>();
        } else {
            mPoolList.clear();
        }

        int len = CommonData.getPools(getContext()).size();
        for (int i = 0; i < len; i++) {
            // i is the pool's position in CommonData; it becomes the header's nodeId and the data
            // rows' pId, which is how taps find the pool again.
            PoolItem mLog = CommonData.getPoolItemByIndex(getContext(), i);
            if (mLog == null) continue;

            // The keyword text is re-read on every rebuild and matched against the pool name.
            if (edtKeyWord.length() < 0 || mLog.getPoolName().contains(edtKeyWord.getText().toString())) {
                // Add pool information at all times
                PoolNewestValueList dis = new PoolNewestValueList();
                dis.setViewType(SAConstant.LIST_ITEM_POOL_ITEM);
                dis.setExpanded(mLog.isExpanded());
                dis.setPoolName(mLog.getPoolName());
                // Headers carry pId -1; only data rows carry the pool position in pId.
                dis.setpId(-1);
                dis.setNodeId(i);

                mPoolList.add(dis);

                // When expanding, insert the latest monitoring data
                if (mLog.isExpanded()) {
                    int ind = 0;
                    for (ExamTypeItem item : mLog.getExamTypeList()) {
                        // Exam type 10 is skipped here and when responses are stored, so it never
                        // shows as a row.
                        if (item.getIt() == 10) continue;

                        PoolNewestValueList disData = new PoolNewestValueList();
                        // ind counts only the rows actually added, so skipping type 10 keeps the
                        // stripes alternating; the first row (ind 0) gets type 2, the even layout.
                        if (ind % 2 == 1) {
                            disData.setViewType(SAConstant.LIST_ITEM_ODD_ITEM);
                        } else {
                            disData.setViewType(SAConstant.LIST_ITEM_EVEN_ITEM);
                        }
                        disData.setpId(i);
                        // A data row's nodeId is its order within its pool, not a pool position.
                        disData.setNodeId(ind);
                        disData.setExpanded(true);
                        disData.setIt(item.getIt());
                        disData.setIv(item.getNewestValue());
                        disData.setTt(item.getNewestTime());

                        mPoolList.add(disData);
                        ind++;
                    }
                }

            }

        }

        m_poolAdapter.notifyDataSetChanged();
    }

    @Override
    public void showDetail(int index) {
        // Reached only from data rows, so pId is a CommonData pool position and It selects the
        // exam type.
        Intent intent = new Intent(getContext(), PoolDetailLogActivity.class);
        intent.putExtra("POOL_INDEX", mPoolList.get(index).getpId());
        intent.putExtra("EXAM_TYPE_INDEX", mPoolList.get(index).getIt());
        startActivity(intent);            // Review the monitoring data of the pool

    }

    @Override
    public void showErrMsg(String msg) {
        // Closes the dialog opened in updateExpandByIndex; the pool stays not loaded, so the next
        // expansion queries again.
        mLoadingDlg.dismiss();
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        updateDetectLog();
    }

    @Override
    public void getDetectLogRes(GetDetectLogResMsg logResMsg) {
        mLoadingDlg.dismiss();

        // Anything but result code 1 is a failure; loaded stays false and the pool remains
        // expanded with no value rows until the list is rebuilt.
        if (logResMsg == null || logResMsg.getResCode() != 1) {
            Toast.makeText(getContext(), "\u83b7\u53d6\u9c7c\u6c60\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01", Toast.LENGTH_LONG).show();
            return;
        }

        PoolItem poolItem = CommonData.getPoolItemByPoolId(getContext(), logResMsg.getPoolId());
        if (poolItem != null && logResMsg.getIndexValues() != null) {
            // Marks the pool loaded, then rebuilds its exam-type list from scratch out of this
            // response alone.
            poolItem.setLoaded(true);
            poolItem.getExamTypeList().clear();
            for (ExamValueFormat val : logResMsg.getIndexValues()) {
                if (val.getIt() == 10) continue;

                // Values are grouped per exam type; e.g. type 3 at time 100 with 1.2, then type 3
                // at time 200 with 1.5, give one item with two values and newest 1.5 at 200.
                ExamTypeItem item = poolItem.findExamTypeItemByIt(val.getIt());
                if (item == null) {
                    item = new ExamTypeItem();
                    item.setIt(val.getIt());
                    item.setValues(new ArrayList<>());
                    item.setNewestTime(val.getTt());
                    item.setNewestValue(val.getIv());
                    item.getValues().add(val);
                    poolItem.getExamTypeList().add(item);
                } else {
                    item.getValues().add(val);
                    // Strictly newer only, so of two values with the same time the first one seen
                    // stays newest.
                    if (val.getTt() > item.getNewestTime()) {
                        item.setNewestTime(val.getTt());
                        item.setNewestValue(val.getIv());
                    }
                }
            }
        }

        updateDetectLog();

    }

    /**
     * Delete results need no handling in this list.
     */
    @Override
    public void getDeleteDetectLogRes(int resCode) {
    }

}
