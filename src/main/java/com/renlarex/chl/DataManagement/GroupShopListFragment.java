/*
 * Shows the pools of the selected shop as an expandable list whose rows carry each pool's newest
 * exam values, filtered by a keyword. Choosing a shop in the spinner asks GroupQueryMsgAdapter for
 * its pools; OnGetPoolList stores them in CommonData and rebuilds the shared row list through
 * updatePoolListByPoolLog. Expanding a pool whose data is not loaded queries its exam data through
 * QueryDetectLogMsgAdapter. getDetectLogRes then regroups the returned values per exam type before
 * the rows are rebuilt. The callback methods receive a row position and map it to a pool through
 * that row's nodeId or pId.
 */
package com.renlarex.chl.DataManagement;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlarex.chl.Exam.QueryRecordActivity;
import com.renlarex.chl.Interface.PoolListCallback;
import com.renlarex.chl.Interface.QueryDetectLogMsgAdapterCallback;
import com.renlarex.chl.R;
import com.renlarex.chl.beans.ExamTypeItem;
import com.renlarex.chl.beans.ExamValueFormat;
import com.renlarex.chl.beans.PoolItem;
import com.renlarex.chl.beans.PoolNewestValueList;
import com.renlarex.chl.beans.ShopItem;
import com.renlarex.chl.utils.CommonData;
import com.renlarex.chl.utils.FisherySpinnerAdapter;
import com.renlarex.chl.utils.LoadingDialog;
import com.renlarex.chl.utils.NetUtils;
import com.renlarex.chl.utils.SAConstant;
import com.renlarex.chl.webmsg.GetDetectLogResMsg;
import com.renlarex.chl.webmsg.GetPoolListResMsg;

import java.util.ArrayList;
import java.util.List;

public class GroupShopListFragment extends Fragment implements QueryDetectLogMsgAdapterCallback, PoolListCallback {

    private PoolNewestDetectLogItemAdapter m_poolAdapter = null;
    /**
     * Static, so the same list outlives the fragment view and is shared by every instance. It is
     * cleared and refilled in place rather than replaced, which keeps the list object held by the
     * adapter current.
     */
    private static List<PoolNewestValueList> mPoolList;
    private EditText edtKeyWord = null;
    private Spinner spnShops = null;
    private LoadingDialog mLoadingDlg = null;
    private GroupQueryMsgAdapter m_msg = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_pool_list, container, false);
        if (mPoolList == null)
            mPoolList = new ArrayList<>();
        m_msg = new GroupQueryMsgAdapter(this);
        mLoadingDlg = new LoadingDialog(getContext());
        m_poolAdapter = new PoolNewestDetectLogItemAdapter(view.getContext(), mPoolList, this);
        RecyclerView poolListView = view.findViewById(R.id.pool_list_view);
        poolListView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        poolListView.setAdapter(m_poolAdapter);
        poolListView.setItemAnimator(new DefaultItemAnimator());
        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Rows are rebuilt synchronously here, so the refresh indicator can be stopped
                // straight away.
                CommonData.clearPoolDetectLog(getContext());
                updateDetectLog();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        edtKeyWord = (EditText)view.findViewById(R.id.edtKeyWord);
        edtKeyWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit refilters the whole list against the new keyword.
                updatePoolListByPoolLog();
            }
        });
        spnShops = (Spinner)view.findViewById(R.id.spnShops);
        spnShops.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateShop();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Spinner entries follow the order of CommonData.getShops(), so a spinner position is also
        // an index into that list, which updateShop relies on.
        List<String> shopList = new ArrayList<>();
        for ( ShopItem item : CommonData.getShops()) {
            shopList.add(item.getShopName());
        }
        FisherySpinnerAdapter adapter = new FisherySpinnerAdapter(getContext(), shopList);
        spnShops.setAdapter(adapter);
        if (shopList.size() > 0)
            spnShops.setSelection(0);

        return view;
    }

    private void updateShop(){
        // A negative position means nothing is selected.
        if (spnShops.getSelectedItemPosition() < 0)
            return;
        List<ShopItem> shops = CommonData.getShops();
        ShopItem shop = shops.get(spnShops.getSelectedItemPosition());
        // The dialog is dismissed in OnGetPoolList, which is also called with null when the query
        // fails.
        mLoadingDlg.show();
        m_msg.getPoolList(shop.getShopId());
    }

    private void updateDetectLog(){
        updatePoolListByPoolLog();
        m_poolAdapter.notifyDataSetChanged();
    }
    @Override
    public void updateExpandByIndex(int index) {
        // index is a position in mPoolList. For a pool row, nodeId holds the pool's index in
        // CommonData, which is used to find the PoolItem whose expanded flag is toggled.
        PoolItem pool = CommonData.getPoolItemByIndex(getContext(), mPoolList.get(index).getNodeId());
        if (pool != null){
            if (pool.isExpanded())
                pool.setExpanded(false);
            else{
                pool.setExpanded(true);
                // Only expanding a pool that is not yet loaded sends a query; 7776000000 ms is 90
                // × 86400000 ms.
                if (!pool.isLoaded()){
                    mLoadingDlg.show();
                    // query the last 90 days of exam data
                    QueryDetectLogMsgAdapter.queryPoolExamData(pool.getPoolId(), System.currentTimeMillis() - 7776000000L, System.currentTimeMillis(), getContext(), this);
                }
            }
        }
        // Rebuilds at once so the toggle shows before any queried data arrives.
        updateDetectLog();
    }

    @Override
    public void showRecords(int index) {
        PoolItem poolItem = CommonData.getPoolItemByIndex(getContext(), mPoolList.get(index).getNodeId());
        if (poolItem == null)
            return;
        Intent intent = new Intent(getActivity(), QueryRecordActivity.class);
        // The extra named POOL_INDEX carries the pool's id, not its list position.
        intent.putExtra("POOL_INDEX", poolItem.getPoolId());
        intent.putExtra("POOL_NAME", poolItem.getPoolName());
        startActivity(intent);
        // 显示鱼池详细数据
    }

    @Override
    public void getDeleteDetectLogRes(int resCode) {
    }

    /**
     * Flattens the pools into rows. Each pool matching the keyword adds a header with pId -1 and
     * nodeId set to its pool index. When expanded, it also adds one row per exam type, with pId
     * set to that pool index and nodeId to the type's position, alternating EVEN and ODD view
     * types starting at position 0. Example: expanded pool 0 with three types and collapsed pool 1
     * give header(0), EVEN, ODD, EVEN, header(1).
     */
    private void updatePoolListByPoolLog(){
        if (mPoolList == null)
            mPoolList = new ArrayList<>();
        else
            mPoolList.clear();
        for (int i = 0; i < CommonData.getPools(getContext()).size(); i ++){
            PoolItem pool = CommonData.getPoolItemByIndex(getContext(), i);
            // Null pools add no row, but i still advances, so nodeId stays equal to the pool's
            // CommonData index.
            if (pool == null)
                continue ;
            // contains("") is true, so an empty keyword keeps every pool.
            if ((edtKeyWord.length() < 0) || (pool.getPoolName().contains(edtKeyWord.getText().toString()))) {
                PoolNewestValueList item = new PoolNewestValueList();
                item.setViewType(SAConstant.LIST_ITEM_POOL_ITEM);
                item.setExpanded(pool.isExpanded());
                item.setPoolName(pool.getPoolName());
                item.setpId(-1);
                item.setNodeId(i);
                mPoolList.add(item);
                if (pool.isExpanded()) {
                    int j = 0;
                    for (ExamTypeItem typeItem : pool.getExamTypeList()) {
                        PoolNewestValueList newItem = new PoolNewestValueList();
                        if (j % 2 == 1)
                            newItem.setViewType(SAConstant.LIST_ITEM_ODD_ITEM);
                        else
                            newItem.setViewType(SAConstant.LIST_ITEM_EVEN_ITEM);
                        newItem.setpId(i);
                        newItem.setNodeId(j);
                        newItem.setExpanded(true);
                        newItem.setIt(typeItem.getIt());
                        newItem.setIv(typeItem.getNewestValue());
                        newItem.setTt(typeItem.getNewestTime());
                        mPoolList.add(newItem);
                        j++;
                    }
                }
            }
        }
        m_poolAdapter.notifyDataSetChanged();
    }

    @Override
    public void showDetail(int index) {
        Intent intent = new Intent(getContext(), PoolDetailLogActivity.class);
        // For a type row, pId is the owning pool's index and It is its exam type.
        intent.putExtra("POOL_INDEX", mPoolList.get(index).getpId());
        intent.putExtra("EXAM_TYPE_INDEX", mPoolList.get(index).getIt());
        startActivity(intent);
    }

    @Override
    public void showErrMsg(String errMsg) {
        mLoadingDlg.dismiss();
        Toast.makeText(getContext(), errMsg, Toast.LENGTH_LONG).show();
        // Rebuilding after the error keeps the rows in step with the expanded flags already set.
        updateDetectLog();
    }

    @Override
    public void getDetectLogRes(GetDetectLogResMsg msg) {
        mLoadingDlg.dismiss();
        // Only resCode 1 counts as success; otherwise the dialog is just dismissed and the rows
        // are not rebuilt.
        if ((msg != null) && (msg.getResCode() == 1)) {
            // The reply is matched to a pool by pool id, not by list position.
            PoolItem pool = CommonData.getPoolItemByPoolId(getContext(), msg.getPoolId());
            if ((pool != null) && (msg.getIndexValues() != null)) {
                // Marks the pool loaded so later expansions skip the query, then rebuilds its exam
                // types from scratch.
                pool.setLoaded(true);
                pool.getExamTypeList().clear();
                for (ExamValueFormat format : msg.getIndexValues()) {
                    // Groups the values by It. The newest value is the one with the largest Tt,
                    // and ties keep the earlier entry. For example, (It 3, Tt 100, Iv 7) then (It
                    // 3, Tt 200, Iv 9) give one item holding two values, whose newest is 9 at 200.
                    ExamTypeItem typeItem = pool.findExamTypeItemByIt(format.getIt());
                    if (typeItem == null) {
                        typeItem = new ExamTypeItem();
                        typeItem.setIt(format.getIt());
                        typeItem.setValues(new ArrayList<>());
                        typeItem.setNewestTime(format.getTt());
                        typeItem.setNewestValue(format.getIv());
                        typeItem.getValues().add(format);
                        pool.getExamTypeList().add(typeItem);
                    } else {
                        typeItem.getValues().add(format);
                        if (format.getTt() > typeItem.getNewestTime()) {
                            typeItem.setNewestTime(format.getTt());
                            typeItem.setNewestValue(format.getIv());
                        }
                    }
                }
            }
            updateDetectLog();
        }
    }
    public void OnGetPoolList(GetPoolListResMsg msg){
        mLoadingDlg.dismiss();
        // Saves the reply with NetUtils.writeLatestPools and replaces CommonData's pools before
        // rebuilding; a null or failed reply only closes the dialog.
        if ((msg != null) && (msg.getResCode() == 1)) {
            NetUtils.writeLatestPools(getContext(), msg);
            CommonData.setPools(msg.getPoolFormats());
            updateDetectLog();
        }
    }
}
