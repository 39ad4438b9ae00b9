/*
 * Shows a list of detection log records, alternating two row layouts and formatting each record's
 * type, value, unit and test time. Clicks, long clicks and delete taps are reported to a
 * DetectLogLongClickCallback with the row's position. The holder stores that position on every
 * bind, so the caller can map it back into the same list. Each record's isShowDelete flag decides
 * whether its row shows the icon or the delete control.
 */
package com.renlarex.chl.DataManagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlarex.chl.Interface.DetectLogLongClickCallback;
import com.renlarex.chl.R;
import com.renlarex.chl.beans.ExamValueFormat;
import com.renlarex.chl.utils.MiscUtils;
import com.renlarex.chl.utils.NetUtils;
import com.renlarex.chl.utils.SAConstant;

import java.util.List;

class PoolDetailLogItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context mContext;
    private LayoutInflater inflater;
    /**
     * May be null, in which case getItemCount reports an empty list.
     */
    private List<ExamValueFormat> mDatas;
    /**
     * Optional; every listener checks it for null before calling it.
     */
    private DetectLogLongClickCallback m_callback;

    PoolDetailLogItemAdapter(Context mContext, List<ExamValueFormat> data, DetectLogLongClickCallback callback) {
        this.mContext = mContext;
        this.mDatas = data;
        m_callback = callback;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        if (mDatas == null)
            return 0;
        else
            return mDatas.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((DataItemHolder) holder).showContent(mDatas.get(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // View types come from getItemViewType, which yields only 1 or 2, so the default branch is
        // not reached.
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.list_item_pool_data_odd, parent, false);
                return new DataItemHolder(view, m_callback);
            case 2:
                view = inflater.inflate(R.layout.list_item_pool_data_even, parent, false);
                return new DataItemHolder(view, m_callback);
            default:
                return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gives type 1 (list_item_pool_data_odd) and position 1 gives type 2
        // (list_item_pool_data_even); the +1 keeps the types at 1 and 2 to match the switch cases.
        int viewType = position % 2;
        return viewType + 1;
    }

    private class DataItemHolder extends RecyclerView.ViewHolder {
        private ImageView imgIcon;
        private TextView txtExamType;
        private TextView txtExamValue;
        private TextView txtExamTime;
        private TextView txtDelete;

        private DetectLogLongClickCallback m_callback;
        /**
         * The last bound position, read by every listener when it fires, so a recycled holder
         * reports the row it currently shows.
         */
        private int position;

        private DataItemHolder(View itemView, DetectLogLongClickCallback callback) {
            super(itemView);
            m_callback = callback;
            imgIcon = itemView.findViewById(R.id.imgIcon);
            txtExamType = itemView.findViewById(R.id.txtExamType);
            txtExamValue = itemView.findViewById(R.id.txtExamValue);
            txtExamTime = itemView.findViewById(R.id.txtExamTime);
            txtDelete = itemView.findViewById(R.id.txtDelete);

            // Returns true, consuming the long press, so the click listener does not follow it.
            View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (m_callback != null) {
                        m_callback.onItemLongClick(position);
                    }
                    return true;
                }
            };

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (m_callback != null) {
                        m_callback.onOtherItemClick(position);
                    }
                }
            };

            // The icon and the three text views share one click listener, while the delete control
            // reports through onDeleteItemClick.
            imgIcon.setOnClickListener(clickListener);
            txtExamType.setOnClickListener(clickListener);
            txtExamValue.setOnClickListener(clickListener);
            txtExamTime.setOnClickListener(clickListener);

            txtDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (m_callback != null) {
                        m_callback.onDeleteItemClick(position);
                    }
                }
            });

            // Long presses are wired only on the four content views, not on the delete control.
            imgIcon.setOnLongClickListener(longClickListener);
            txtExamType.setOnLongClickListener(longClickListener);
            txtExamValue.setOnLongClickListener(longClickListener);
            txtExamTime.setOnLongClickListener(longClickListener);
        }

        /**
         * Fills the row from one record and stores the position last, after every view has been
         * set.
         */
        private void showContent(ExamValueFormat examValue, int position) {
            // 根据是否是删除项来显示不同的View
            if (examValue.isShowDelete()) {
                // A row in delete mode hides the icon and shows the delete control in its place,
                // and a normal row does the opposite.
                imgIcon.setVisibility(View.GONE);
                txtDelete.setVisibility(View.VISIBLE);
            } else {
                imgIcon.setVisibility(View.VISIBLE);
                txtDelete.setVisibility(View.GONE);
            }
            txtExamType.setText(MiscUtils.getExamTypeByIndexType(mContext, examValue.getIt()));

            // Starts from the raw iv; only et values 6 and 7 are converted using the stored
            // standard, with 1 or 2 passed to select the case, and other types keep iv unchanged.
            double tempDbValue = examValue.getIv();
            switch (MiscUtils.getEtByIndexType(examValue.getIt())) {
                case SAConstant.OPR_AM: // 氨氮
                    tempDbValue = MiscUtils.getAmNitResByStandard(examValue.getIv(), 1, NetUtils.readAmNitStandard(mContext));
                    break;
                case SAConstant.OPR_NIT: // 亚硝酸盐
                    tempDbValue = MiscUtils.getAmNitResByStandard(examValue.getIv(), 2, NetUtils.readAmNitStandard(mContext));
                    break;
            }
            // 根据氨氮和亚硝酸盐的标准确定小数位数
            int decLen = MiscUtils.getDataLengthByStandard(MiscUtils.getEtByIndexType(examValue.getIt()), NetUtils.readAmNitStandard(mContext));
            // The number of decimal places comes from the same et and stored standard, so the
            // converted value and its precision follow the same setting; the unit is then appended
            // after a space.
            txtExamValue.setText(MiscUtils.getDecimalStrByLen(tempDbValue, decLen));

            txtExamValue.append(" " + MiscUtils.getExamUnitByIndexType(examValue.getIt()));
            // The test time is formatted from the record's tt.
            txtExamTime.setText(MiscUtils.getHumanTestTimeStr(examValue.getTt()));

            // Updated on every bind so that the listeners, created once in the constructor, report
            // this row's position.
            this.position = position;
        }
    }
}
