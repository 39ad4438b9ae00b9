/*
 * Shows a list of PoolItem names in a RecyclerView and forwards taps to PoolsListActivity. Rows
 * alternate between an even and an odd layout by position, and the same holder class binds both.
 * Each holder reports its row position and which view was tapped (edit, delete or the row itself)
 * to the adapter, which passes them on to the activity's OnItemClick as index and action. Edit and
 * delete are hidden for items with a negative pool id.
 */
package com.renlarex.chl.PoolsManagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlarex.chl.Interface.ListItemClickListener;
import com.renlarex.chl.R;
import com.renlarex.chl.beans.PoolItem;

import java.util.List;

/**
 * The TYPE_ constants serve both as view types that pick a layout and as action codes in click
 * callbacks; TYPE_IMG_DELETE is only ever used as an action code.
 */
class PoolItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ListItemClickListener {
    static final int TYPE_ITEM = 1;   // 普通项
    static final int TYPE_IMG_EDIT = 2;  // 编辑图像
    static final int TYPE_IMG_DELETE = 3; // 删除图象
    /**
     * The list is kept as given, not copied, so later changes the caller makes to it are what
     * counting and binding read; a null list counts as empty.
     */
    private List<PoolItem> mDatas;
    private LayoutInflater inflater;
    private PoolsListActivity mParent;
    /**
     * Every holder calls this, and a tap is dropped when no parent activity was given.
     */
    public void onItemClick(View view, int index, int action) {
        if (mParent != null) {
            mParent.OnItemClick(index, action);
        }
    }
    PoolItemAdapter(Context ctx, List<PoolItem> items, PoolsListActivity parent) {
        mDatas = items;
        mParent = parent;
        inflater = LayoutInflater.from(ctx);
    }
    @Override
    public int getItemCount() {
        if (mDatas == null)
            return 0;
        return mDatas.size();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PoolItemHolder itemHolder = (PoolItemHolder) holder;
        itemHolder.showContent(mDatas.get(position), position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // getItemViewType yields only TYPE_IMG_EDIT or TYPE_ITEM, so one of these two cases always
        // matches and the final null return is not reached.
        switch (viewType) {
            case TYPE_IMG_EDIT:
                view = inflater.inflate(R.layout.list_item_pool_even, parent, false);
                return new PoolItemHolder(view, this);
            case TYPE_ITEM:
                view = inflater.inflate(R.layout.list_item_pool_odd, parent, false);
                return new PoolItemHolder(view, this);
        }
        return null;
    }
    @Override
    public int getItemViewType(int position) {
        // Even positions use the even layout. Example: position 0 or 4 gives TYPE_IMG_EDIT and
        // list_item_pool_even, while position 3 gives 3 % 2 == 1, so TYPE_ITEM and
        // list_item_pool_odd.
        int ret = TYPE_IMG_EDIT;
        if (position%2 == 1) {
            ret = TYPE_ITEM;
        }
        return ret;
    }
    private class PoolItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtPoolName;
        private ListItemClickListener mListener;
        private TextView txtEdit;
        private TextView txtDelete;
        /**
         * Set on each bind and reported on click, so it holds the row position from the most
         * recent bind.
         */
        private int position;
        private PoolItemHolder(View itemView, ListItemClickListener listener) {
            super(itemView);
            this.mListener = listener;
            txtPoolName = itemView.findViewById(R.id.txtPoolName);
            txtEdit = itemView.findViewById(R.id.txtEdit);
            txtEdit.setOnClickListener(this);
            txtDelete = itemView.findViewById(R.id.txtDelete);
            txtDelete.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }
        private void showContent(PoolItem item, int position) {
            txtPoolName.setText(item.getPoolName());
            this.position = position;
            // With both views GONE, a row with a negative pool id can only report plain row taps
            // as TYPE_ITEM.
            if (item.getPoolId() < 0) {
                txtEdit.setVisibility(View.GONE);
                txtDelete.setVisibility(View.GONE);
            } else {
                txtEdit.setVisibility(View.VISIBLE);
                txtDelete.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onClick(View view) {
            if (mListener != null) {
                if (view == txtEdit) {
                    mListener.onItemClick(view, this.position, PoolItemAdapter.TYPE_IMG_EDIT);
                } else if (view == txtDelete) {
                    mListener.onItemClick(view, this.position, PoolItemAdapter.TYPE_IMG_DELETE);
                } else {
                    mListener.onItemClick(view, this.position, PoolItemAdapter.TYPE_ITEM);
                }
            }
        }
    }
}
