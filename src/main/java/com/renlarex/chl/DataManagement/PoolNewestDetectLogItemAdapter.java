/*
 * Renders the flattened pool list that PoolListFragment builds. Rows of view type 0 are pool
 * headers; types 1 and 2 are exam-value rows drawn with the odd and even layouts. Each holder
 * remembers the position it was last bound to and reports taps to onItemClick, which turns them
 * into PoolListCallback calls. A header's record label opens its records, any other header tap
 * toggles expansion, and a value row opens its detail. The list is held by reference, so the owner
 * edits it in place and then notifies.
 */
package com.renlarex.chl.DataManagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlarex.chl.Interface.ListItemClickListener;
import com.renlarex.chl.Interface.PoolListCallback;
import com.renlarex.chl.R;
import com.renlarex.chl.beans.PoolNewestValueList;
import com.renlarex.chl.utils.MiscUtils;
import com.renlarex.chl.utils.NetUtils;
import com.renlarex.chl.utils.SAConstant;

import java.util.List;

class PoolNewestDetectLogItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ListItemClickListener {

    /**
     * View types 1 and 2 match the values the fragment assigns to alternating data rows; 0 is the
     * pool header.
     */
    private static final int TYPE_EVEN_ITEM = 2;
    private static final int TYPE_ODD_ITEM = 1;
    private Context mContext;
    private List<PoolNewestValueList> mDatas;
    private LayoutInflater inflater;

    private PoolListCallback m_callback;

    PoolNewestDetectLogItemAdapter(Context context, List<PoolNewestValueList> data, PoolListCallback _callback) {
        mContext = context;
        mDatas = data;
        m_callback = _callback;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        if (mDatas == null) return 0;

        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The holder's class follows from the same view type used in onCreateViewHolder, so the
        // cast matches the row.
        if (mDatas.get(position).getViewType() == SAConstant.LIST_ITEM_POOL_ITEM) {
            final PoolItemHolder contentHolder = (PoolItemHolder) holder;
            PoolNewestValueList info = mDatas.get(position);
            contentHolder.showContent(info, position);
            return;
        }
        final DataItemHolder contentHolder = (DataItemHolder) holder;
        PoolNewestValueList info = mDatas.get(position);

        contentHolder.showContent(info, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = null;
        switch (viewType) {
            case TYPE_ODD_ITEM: {
                v = inflater.inflate(R.layout.list_item_pool_data_odd, parent, false);
                return new DataItemHolder(v, this);
            }
            case TYPE_EVEN_ITEM: {
                v = inflater.inflate(R.layout.list_item_pool_data_even, parent, false);
                return new DataItemHolder(v, this);
            }
            case SAConstant.LIST_ITEM_POOL_ITEM: {
                v = inflater.inflate(R.layout.list_item_fishery, parent, false);
                return new PoolItemHolder(v, this);

            }
        }

        // The fragment only produces view types 0, 1 and 2, so every row it builds gets a holder
        // from the cases above.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.get(position).getViewType();
    }

    @Override
    public void onItemClick(View view, int position, int itemType) {
        if (m_callback != null) {
            // itemType 2 comes only from a header's record label; every other tap reports 1.
            if (mDatas.get(position).getViewType() == SAConstant.LIST_ITEM_POOL_ITEM) {
                if (itemType == 2) {
                    m_callback.showRecords(position);
                } else {
                    m_callback.updateExpandByIndex(position);
                }
            } else {
                m_callback.showDetail(position);
            }
        }
    }

    private class DataItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View mView;
        private int position;
        private ListItemClickListener mListener;
        private TextView txtExamType;
        private TextView txtExamValue;
        private TextView txtExamTime;

        private DataItemHolder(View v, ListItemClickListener listener) {
            super(v);

            mView = v;
            mListener = listener;

            txtExamType = (TextView) v.findViewById(R.id.txtExamType);
            txtExamValue = (TextView) v.findViewById(R.id.txtExamValue);
            txtExamTime = (TextView) v.findViewById(R.id.txtExamTime);
            v.setOnClickListener(this);
        }

        private void showContent(PoolNewestValueList info, int nodeId) {

            // A row not flagged expanded is hidden and left unfilled; the fragment flags every
            // data row it adds as expanded.
            if (!info.isExpanded()) {
                this.mView.setVisibility(View.GONE);
                return;
            }
            this.txtExamType.setText(MiscUtils.getExamTypeByIndexType(mContext, info.getIt()));

            double showVal = info.getIv();
            // Ammonia and nitrite values are converted to the configured standard
            switch (MiscUtils.getEtByIndexType(info.getIt())) {
                case SAConstant.OPR_AM: {
                    showVal = MiscUtils.getAmNitResByStandard(info.getIv(), 1, NetUtils.readAmNitStandard(mContext));
                    break;
                }
                case SAConstant.OPR_NIT: {
                    showVal = MiscUtils.getAmNitResByStandard(info.getIv(), 2, NetUtils.readAmNitStandard(mContext));
                    break;
                }
            }
            // The number of decimal places depends on both the type's Et and the saved standard,
            // so a changed standard changes formatting as well as the value.
            int dec_len = MiscUtils.getDataLengthByStandard(MiscUtils.getEtByIndexType(info.getIt()),
                    (NetUtils.readAmNitStandard(mContext)));
            this.txtExamValue.setText(MiscUtils.getDecimalStrByLen(showVal, dec_len));
            this.txtExamValue.append(" " + MiscUtils.getExamUnitByIndexType(info.getIt()));
            this.txtExamTime.setText(MiscUtils.getHumanTestTimeStr(info.getTt()));
            // The bound adapter position is kept so a click reports the row's current place in the
            // list.
            position = nodeId;

        }

        @Override
        public void onClick(View view) {

            // Value rows always report itemType 1; the adapter routes every data-row tap to
            // showDetail regardless.
            if (mListener != null)
                mListener.onItemClick(view, position, 1);

        }
    }

    private class PoolItemHolder extends RecyclerView.ViewHolder {

        private ListItemClickListener mListener;
        private int position;
        private TextView txtPoolName;
        private TextView txtRecord;

        private PoolItemHolder(View v, ListItemClickListener listener) {
            super(v);

            mListener = listener;

            txtPoolName = (TextView) v.findViewById(R.id.txtPoolName);
            txtRecord = (TextView) v.findViewById(R.id.txtRecord);
            // The name and the record label report different itemTypes for the same position,
            // letting onItemClick tell expansion from opening records.
            txtPoolName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onItemClick(view, position, 1);
                }
            });
            txtRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onItemClick(view, position, 2);
                }
            });
        }

        private void showContent(PoolNewestValueList info, int nodeId) {
            txtPoolName.setText(info.getPoolName());

            // The arrow icon reflects the expanded flag copied from the pool during the rebuild.
            if (info.isExpanded()) {
                txtPoolName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_below_arrow_green_open, 0, 0, 0);
            } else {
                txtPoolName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_below_arrow_green_close, 0, 0, 0);
            }
            // Updated on every bind, so the click listeners set up once in the constructor always
            // send the latest position.
            position = nodeId;

        }
    }

}
