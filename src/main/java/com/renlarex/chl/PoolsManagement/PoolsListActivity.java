/*
 * Shows pools for picking or managing them: a leading "not tested" row with id -1 comes first,
 * followed by the pools from CommonData, and the keyword box filters the rows live. Tapping a row
 * either returns that pool's id and name to the caller, or opens a delete or rename dialog; the
 * add button opens a name dialog. Confirmed changes go out through PoolMsgAdapter, and the outcome
 * comes back later in addPoolRes, ModifyPoolRes or DeletePoolRes. Those handlers read tmpPoolIndex
 * and tmpPoolName, set before the request, to update both the shown rows and CommonData's list.
 */
package com.renlarex.chl.PoolsManagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlarex.chl.R;
import com.renlarex.chl.beans.PoolItem;
import com.renlarex.chl.utils.CommonData;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类主要实现页面功能： 鱼池管理、鱼池选择
 */
public class PoolsListActivity extends Activity {
	/**
	 * Rows the adapter draws. Index 0 is always the placeholder.
	 */
	private static List<PoolItem> mPools;
	private PoolItemAdapter m_poolAdapter = null;

	/**
	 * Copied unchanged from the starting intent into the result intent, so the caller learns which
	 * slot the chosen pool is for.
	 */
	private int poolindex = 0;
	private int deviceIndex = 1;
	private PoolMsgAdapter m_msg = null;

	// 删除或修改、添加的鱼池信息
	private int tmpPoolIndex = -1;
	/**
	 * Name sent with the latest add or rename request; addPoolRes and ModifyPoolRes read it back
	 * when the reply arrives.
	 */
	private String tmpPoolName = null;

	private RecyclerView mPoolView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.pools_list);
		// Cancelled is set first, so leaving by Back or OnCancel reports RESULT_CANCELED; only a
		// selection in OnItemClick replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);

		m_msg = new PoolMsgAdapter(this);

		deviceIndex = getIntent().getIntExtra("EXAM_TYPE_INDEX", 1);
		poolindex = getIntent().getIntExtra("POOL_INDEX", 0);

		setTitle("请选择鱼池：");

		// 初始化List
		mPools = new ArrayList<PoolItem>();
		// Id -1 lets the caller receive a choice meaning this measurement is skipped.
		PoolItem pi = new PoolItem();
		pi.setPoolId(-1);
		pi.setPoolName("（ 不测试 ）");
		mPools.add(pi);
		mPools.addAll(CommonData.getPools(this));

		m_poolAdapter = new PoolItemAdapter(this, mPools, this);
		mPoolView = (RecyclerView) findViewById(R.id.lstPools);
		mPoolView.setLayoutManager(new LinearLayoutManager(this));
		mPoolView.setAdapter(m_poolAdapter);
		mPoolView.setItemAnimator(new DefaultItemAnimator());

		EditText edtKeyWord = (EditText) findViewById(R.id.edtKeyWord);
		edtKeyWord.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit rebuilds the rows from the full CommonData list, so deleting
				// characters brings rows back. An empty keyword matches every name, because
				// contains("") is true. The placeholder is re-added first so that it stays at
				// index 0.
				mPools.clear();
				PoolItem pi = new PoolItem();
				pi.setPoolId(-1);
				pi.setPoolName("（ 不测试 ）");
				mPools.add(pi);

				for (PoolItem pool : CommonData.getPools(PoolsListActivity.this)) {
					if (pool.getPoolName().contains(s.toString())) {
						mPools.add(pool);
					}
				}

				m_poolAdapter.notifyDataSetChanged();
			}
		});
	}

	public void OnCancel(View view) {
		finish();
	}

	private void do_delete(int index) {
		final int poolId;
		final String poolName;

		// Row 0 is the placeholder and has no stored pool to delete.
		if (index < 1)
			return;
		tmpPoolIndex = index;
		poolName = mPools.get(tmpPoolIndex).getPoolName();
		poolId = mPools.get(tmpPoolIndex).getPoolId();

		new AlertDialog.Builder(this).setTitle("系统提示").setMessage("请确认要删鱼池“" + poolName + "”！删除后数据不可恢复！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deletePool(poolId);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * A type of 1 selects the row, 3 asks to delete it, and any other value opens the rename
	 * dialog. For example, index 2 with type 1 returns mPools.get(2)'s id and name with RESULT_OK
	 * and closes the screen. A negative index is ignored.
	 */
	void OnItemClick(int index, int type) {
		final EditText et;
		final int poolId;
		final String poolName;

		if (index < 0) {
			return;
		}

		if (type == PoolItemAdapter.TYPE_IMG_DELETE) {
			do_delete(index);
			return;
		}
		if (type == PoolItemAdapter.TYPE_ITEM) {
			Intent intent = new Intent();
			intent.putExtra("EXAM_TYPE_INDEX", deviceIndex);
			intent.putExtra("POOL_INDEX", poolindex);
			intent.putExtra("POOL_ID", mPools.get(index).getPoolId());
			intent.putExtra("POOL_NAME", mPools.get(index).getPoolName());
			setResult(RESULT_OK, intent);
			finish();
		} else {

			// The placeholder can be selected but not renamed.
			if (index < 1) {
				return;
			}

			et = new EditText(this);

			tmpPoolIndex = index;
			poolId = mPools.get(tmpPoolIndex).getPoolId();
			poolName = mPools.get(tmpPoolIndex).getPoolName();
			et.setText(poolName);
			et.setSelectAllOnFocus(true);
			et.selectAll();
			et.setWidth(300);
			new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog)
					.setTitle("修改鱼池")
					.setIcon(android.R.drawable.ic_menu_edit)
					.setView(et)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String poolname = et.getText().toString().trim();
							// The trimmed name must be non-empty and must not exactly match
							// (case-sensitive) any row currently shown, the placeholder text
							// included. A second dialog then asks for confirmation before the
							// request is sent.
							if (poolname.length() > 0) {
								for (PoolItem pool : mPools) {
									if (pool.getPoolName().equals(poolname)) {
										Toast.makeText(PoolsListActivity.this, "鱼池名已经存在！",
												Toast.LENGTH_SHORT).show();
										return;
									}
								}
								new AlertDialog.Builder(PoolsListActivity.this).setTitle("系统提示")
										.setMessage("请确认要修改原鱼池“" + poolName + "”的名称为“" + poolname + "”！")
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												modifyPool(poolId, poolname);
											}
										}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {

											}
										}).show();
							} else {
								Toast.makeText(PoolsListActivity.this,
										"请输入正确的鱼池名称！", Toast.LENGTH_SHORT).show();
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			// 延迟弹出软键盘，等待对话框显示
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showInputMethod();
				}
			}, 100);
		}
	}

	private void showInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// This toggles rather than forces the keyboard, so a keyboard that is already showing
			// would be hidden.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void onAddPoolClicked(View v) {
		final EditText et = new EditText(this);
		et.setWidth(300);
		new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog)
				.setTitle("新增鱼池")
				.setIcon(android.R.drawable.ic_input_add)
				.setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String poolname = et.getText().toString().trim();
						if (poolname.length() > 0) {
							for (PoolItem pool : mPools) {
								if (pool.getPoolName().equals(poolname)) {
									Toast.makeText(PoolsListActivity.this, "鱼池名已经存在，不能重复添加！",
											Toast.LENGTH_SHORT).show();
									return;
								}
							}
							new AlertDialog.Builder(PoolsListActivity.this).setTitle("系统提示")
									.setMessage("请确认要添加的鱼池名称为“" + poolname + "”！")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											addPool(poolname);
										}
									}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									}).show();
						} else {
							Toast.makeText(PoolsListActivity.this, "请输入正确的鱼池名称！",
									Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}

	private void addPool(String name) {
		// This must be stored before the request, because addPoolRes uses it to name the new item.
		tmpPoolName = name;
		m_msg.addPool(name);
	}

	private void modifyPool(int id, String name) {
		tmpPoolName = name;
		m_msg.modifyPool(id, name);
	}

	private void deletePool(int id) {
		m_msg.deletePool(id);
	}

	/**
	 * Result codes: 1 means success, and id is the new pool's id; -2 means the name already
	 * exists; -1 means the session has expired; any other value is reported as a failure. On
	 * success the item is appended to both the shown rows and CommonData's list, and the view
	 * scrolls to the new last row.
	 */
	public void addPoolRes(int result, int id) {
		switch (result) {
			case -2:
				Toast.makeText(this, "鱼池名已经存在，不能重复添加！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				PoolItem pi = new PoolItem();
				pi.setPoolId(id);
				pi.setPoolName(tmpPoolName);
				mPools.add(pi);

				CommonData.getPools(this).add(pi);
				m_poolAdapter.notifyDataSetChanged();
				mPoolView.scrollToPosition(mPools.size() - 1);
				Toast.makeText(this, "鱼池“" + tmpPoolName + "”添加成功！",
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(this, "会话已经过时，请退出重新登录！code:4",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(this, "鱼池添加失败！", Toast.LENGTH_SHORT).show();
				break;
		}
	}

	public void ModifyPoolRes(int result) {
		switch (result) {
			case -2:
				Toast.makeText(this, "鱼池名已经存在，不能重复！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				CommonData.getPoolItemByPoolId(this,
						mPools.get(tmpPoolIndex).getPoolId()).setPoolName(
						tmpPoolName);
				mPools.get(tmpPoolIndex).setPoolName(tmpPoolName);
				m_poolAdapter.notifyDataSetChanged();
				mPoolView.scrollToPosition(mPools.size() - 1);

				Toast.makeText(this, "鱼池“" + tmpPoolName + "”修改成功！",
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(this, "会话已经过时，请退出重新登录！code:4",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(this, "鱼池添加失败！", Toast.LENGTH_SHORT).show();
				break;
		}
	}

	public void DeletePoolRes(int result) {
		// The name is read before the switch, for every result code, so the success toast can
		// still show it after the entry is removed.
		String pool_name = mPools.get(tmpPoolIndex).getPoolName();
		switch (result) {
			case -1:
				Toast.makeText(this, "会话已经过时，请退出重新登录！code:4",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				CommonData.getPools(this).remove(CommonData.getPoolItemByPoolId(this,
						mPools.get(tmpPoolIndex).getPoolId()));
				mPools.remove(tmpPoolIndex);
				m_poolAdapter.notifyDataSetChanged();
				mPoolView.scrollToPosition(mPools.size() - 1);

				Toast.makeText(this, "鱼池“" + pool_name + "”删除成功！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(this, "鱼池删除失败！", Toast.LENGTH_SHORT).show();
				break;
		}
	}
}
