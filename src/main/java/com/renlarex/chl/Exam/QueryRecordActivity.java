/*
 * Shows the maintenance records of one pool in a list and lets the user switch pools. onCreate
 * reads the pool name and index from the launching intent, binds m_datas to a RecordItemAdapter
 * and starts a search through RecordMsgAdapter. queryRecordRes receives the result and refills the
 * shared list. Tapping the pool label opens PoolsListActivity, and the POOL_ID it returns goes
 * back through updatePool, which searches again.
 */
package com.renlarex.chl.Exam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlarex.chl.Interface.QueryRecordCallback;
import com.renlarex.chl.PoolsManagement.PoolsListActivity;
import com.renlarex.chl.R;
import com.renlarex.chl.beans.PoolItem;
import com.renlarex.chl.beans.PoolRecordItem;
import com.renlarex.chl.utils.CommonData;
import com.renlarex.chl.utils.MiscUtils;
import com.renlarex.chl.webmsg.MaintainSearchResMsg;

import java.util.ArrayList;
import java.util.List;

public class QueryRecordActivity extends Activity implements QueryRecordCallback {
    /**
     * Request code that onActivityResult matches to recognise the pool picker's reply.
     */
    private final int REQUEST_EXAM_POOL = 0;

    private TextView txtPool = null;
    private TextView txtNoRecord = null;

    /**
     * Pool whose records are shown. It starts at -1, but onCreate replaces it with the intent's
     * POOL_INDEX, which defaults to 0.
     */
    private int poolId = -1;

    private RecordMsgAdapter m_msg = null;

    private RecordItemAdapter m_recordAdapter = null;
    private List<PoolRecordItem> m_datas = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.query_record_act);

        // The result is set to cancelled here and never changed, so a caller that starts this
        // activity for a result always receives RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        txtPool = (TextView) findViewById(R.id.txtPool);
        txtNoRecord = (TextView) findViewById(R.id.txtNoRecord);

        // Shows the raw name from the intent until updatePool finds the pool and replaces it with
        // the underlined name.
        txtPool.setText(getIntent().getStringExtra("POOL_NAME"));

        m_msg = new RecordMsgAdapter();

        txtPool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only when at least one pool exists; otherwise the tap does
                // nothing.
                if (CommonData.getPools(QueryRecordActivity.this) != null
                        && CommonData.getPools(QueryRecordActivity.this).size() > 0) {
                    Intent newintent = new Intent(QueryRecordActivity.this, PoolsListActivity.class);
                    newintent.putExtra("POOL_INDEX", 0);
                    QueryRecordActivity.this.startActivityForResult(newintent, REQUEST_EXAM_POOL);
                }
            }
        });

        poolId = getIntent().getIntExtra("POOL_INDEX", 0);

        final TextView m_back = (TextView) findViewById(R.id.txtReturn);
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QueryRecordActivity.this.finish();
            }
        });

        final RecyclerView m_list = (RecyclerView) findViewById(R.id.lstNotes);

        // The adapter keeps this same list, so queryRecordRes edits it in place and then notifies
        // the adapter rather than building a new one.
        m_datas = new ArrayList<>();
        m_recordAdapter = new RecordItemAdapter(this, m_datas);
        LinearLayoutManager mManager = new LinearLayoutManager(this);
        m_list.setLayoutManager(mManager);
        mManager.setOrientation(LinearLayoutManager.VERTICAL);
        m_list.setAdapter(m_recordAdapter);
        m_list.setItemAnimator(new DefaultItemAnimator());

        updatePool(poolId);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only an OK result from the pool picker is handled; a reply without POOL_ID gives -1.
        if (requestCode == REQUEST_EXAM_POOL && resultCode == RESULT_OK) {
            int poolId = data.getIntExtra("POOL_ID", -1);
            updatePool(poolId);
        }
    }

    /**
     * An id with no matching pool leaves poolId and the label unchanged, but a search still runs
     * for the previous pool.
     */
    private void updatePool(int pool) {
        final PoolItem item = CommonData.getPoolItemByPoolId(this, pool);
        if (item != null){
            poolId = pool;
            txtPool.setText(MiscUtils.set_underline_label(item.getPoolName()));
        }

        m_msg.doSearch(this, poolId, this);
    }

    @Override
    public void queryRecordRes(int resCode, MaintainSearchResMsg resMsg) {
        // Code 0 is success and replaces the list contents. Code 1 and any other code show a toast
        // and the no-record label but leave the list as it was.
        switch (resCode) {
            case 0: {
                final List<PoolRecordItem> results = resMsg.getRecordList();

                m_datas.clear();
                // A null or empty record list shows the no-record label over an empty list.
                if (results == null || results.size() == 0)
                    txtNoRecord.setVisibility(View.VISIBLE);
                else {
                    txtNoRecord.setVisibility(View.GONE);
                    m_datas.addAll(results);
                }

                m_recordAdapter.notifyDataSetChanged();
                break;
            }

            case 1:
                Toast.makeText(this, "记录失败！登录校验失败！", Toast.LENGTH_SHORT).show();
                txtNoRecord.setVisibility(View.VISIBLE);
                break;

            default:
                Toast.makeText(this, "系统故障，请稍后再试！", Toast.LENGTH_SHORT).show();
                txtNoRecord.setVisibility(View.VISIBLE);
                break;
        }
    }
}
