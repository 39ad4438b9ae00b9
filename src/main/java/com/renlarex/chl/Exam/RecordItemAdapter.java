/*
 * Feeds PoolRecordItem entries into a RecyclerView, inflating list_item_record for each row and
 * filling its three text views from the record. The adapter reads the caller's list directly, so
 * whoever owns the list must call a notify method after changing it.
 */
package com.renlarex.chl.Exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlarex.chl.R;
import com.renlarex.chl.beans.PoolRecordItem;
import com.renlarex.chl.utils.MiscUtils;

import java.util.List;

public class RecordItemAdapter extends RecyclerView.Adapter<RecordItemAdapter.RecordItemHolder> {
    private LayoutInflater inflater = null;
    private List<PoolRecordItem> mDatas = null;

    /**
     * Keeps the caller's list reference rather than a copy; the list must not be null, because
     * getItemCount reads its size.
     */
    public RecordItemAdapter(Context context, List<PoolRecordItem> datas)
    {
        mDatas = datas;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(RecordItemHolder holder, int position) {
        holder.showContent(mDatas.get(position));
    }

    @Override
    public RecordItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.list_item_record, parent, false);
        return new RecordItemHolder(view);
    }

    /**
     * Holds one row's views, so they are looked up once per inflated view instead of on every
     * bind.
     */
    class RecordItemHolder extends RecyclerView.ViewHolder {
        private TextView txtRecordTime;
        private TextView txtNotes;
        private TextView txtDrugDesc;

        private RecordItemHolder(View itemView)
        {
            super(itemView);

            txtRecordTime = (TextView) itemView.findViewById(R.id.txtRecordTime);
            txtNotes = (TextView) itemView.findViewById(R.id.txtNotes);
            txtDrugDesc = (TextView) itemView.findViewById(R.id.txtDrugDesc);
        }

        /**
         * The time label shows the maintenance time as formatted by MiscUtils, and the notes field
         * shows the pool description.
         */
        private void showContent(PoolRecordItem record)
        {
            txtRecordTime.setText(MiscUtils.getHumanTestTime2LinesStr(record.getMaintainTime()));
            txtNotes.setText(record.getPoolDesc());
            txtDrugDesc.setText(record.getDrugDesc());
        }
    }
}
