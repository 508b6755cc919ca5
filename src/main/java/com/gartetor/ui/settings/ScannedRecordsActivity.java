/*
 * Lists the user's scanned book records from SqliteScannedRecordsDao. A worker thread reads the
 * records and posts them to a Handler created on the UI thread, which changes the list and the
 * views. Cover downloads are requested through CoverService, each with its own COVER_READY message
 * that refreshes the list. A long press enters edit mode, where rows are selected and deleted
 * through the adapter. The adapter reports each deleted row back, and the record is removed from
 * the DAO on another thread. Outside edit mode, a tap opens the ISBN loading screen with the
 * record's cleaned ISBN.
 */
package com.gartetor.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.dao.SqliteScannedRecordsDao;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.main.CoverService;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.CaptureISBNLoading;
import com.gartetor.util.L;
import com.gartetor.util.ToastManager;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScannedRecordsActivity extends DefaultActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

	private static final String TAG = ScannedRecordsActivity.class.getSimpleName();
	/**
	 * Page of the current load; DATA_MORE advances it only while it is below totalPage.
	 */
	private int currentPage = 1;
	private ListView lvContent;
	private View pbMore;
	private RelativeLayout rlCount;
	private TextView tvCount;
	private RelativeLayout rlWaitMore;
	private ScannedRecordsAdapter adapter;
	private ImageView ivDone;
	private Button btnEdit, btnDelete;
	private TextView tvTitle;
	private ArrayList<Map<String, Object>> contentList;
	private int totalPage;
	private ScannedRecordsHandler handler;
	private GetDataThread getDataThread;
	private SqliteScannedRecordsDao scannedRecordsDao;
	private View footerView;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanned_records);
		initView();
		contentList = new ArrayList<Map<String, Object>>();
		handler = new ScannedRecordsHandler();
		adapter = new ScannedRecordsAdapter(this, contentList,
				R.layout.scanned_records_list_item);
		adapter.setOnDeleteListener(onDeleteListener);
		lvContent.setAdapter(adapter);
		scannedRecordsDao = SqliteScannedRecordsDao.getInstance(
				getApplicationContext(), SaveLoginInfo.getUsername(this));

		lvContent.setOnItemClickListener(this);
		lvContent.setOnItemLongClickListener(this);
		ivDone.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		asynGetData(false);
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("扫描历史");
		ivDone = (ImageView) findViewById(R.id.btnDone);
		btnEdit = (Button) findViewById(R.id.btnLeft);
		btnEdit.setText("完成");
		btnDelete = (Button) findViewById(R.id.btnRight2);
		btnDelete.setText("删除");
		lvContent = (ListView) findViewById(R.id.lvContent);
		pbMore = findViewById(R.id.pbWait);
		tvCount = (TextView) findViewById(R.id.tvCount);
		rlCount = (RelativeLayout) findViewById(R.id.rlCount);
		rlCount.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The null check is needed because onCreate never creates gestureDetector; while it is
		// null every event goes to the default dispatch.
		if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * Overriding finish gives every exit path, including back, the same slide-out animation.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}

	/**
	 * The handler is created in onCreate, so its messages run on the UI thread; worker threads
	 * reach the views only through it.
	 */
	class ScannedRecordsHandler extends Handler {
		private static final int DATA_READY = 0;
		private static final int COVER_READY = 1;
		protected static final int DATA_RESET = 2;
		private static final int DATA_MORE = 3;
		private static final int DATA_MORE_OK = 4;
		private static final int DELETE_SUCCEESSED = 5;
		private static final int NO_RECORDS = 6;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_READY:
				pbMore.setVisibility(View.GONE);
				// arg1 carries the total record count read from the DAO.
				updateCount(msg.arg1);
				rlCount.setVisibility(View.VISIBLE);
				addContentList((ArrayList<Map<String, Object>>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case COVER_READY:
				adapter.notifyDataSetChanged();
				break;
			case DATA_RESET:
				pbMore.setVisibility(View.VISIBLE);
				contentList.clear();
				adapter.notifyDataSetChanged();
				break;
			case DATA_MORE:
				// A request for more data is ignored once the last page has been reached.
				if (currentPage < totalPage) {
					currentPage++;
					asynGetData(true);
				}
				break;
			case DATA_MORE_OK:
				rlWaitMore.setVisibility(View.GONE);
				addContentList((ArrayList<Map<String, Object>>) msg.obj);
				// The footer is removed after the last page is appended.
				if (currentPage == totalPage) {
					lvContent.removeFooterView(footerView);
				}
				adapter.notifyDataSetChanged();
				break;
			case DELETE_SUCCEESSED:
				// arg1 holds the adapter position of the deleted row.
				int position = msg.arg1;
				contentList.remove(position);
				adapter.notifyDataSetChanged();
				updateCount(contentList.size());
				// After the last record is deleted, edit mode ends and the empty view replaces the
				// list.
				if (contentList.size() == 0) {
					setEditState(false);
					setNoContentView();
					rlCount.setVisibility(View.GONE);
					lvContent.setFooterDividersEnabled(false);
				}
				break;
			case NO_RECORDS:
				pbMore.setVisibility(View.GONE);
				setNoContentView();
				ToastManager.showTextToast(ScannedRecordsActivity.this, "暂无扫描记录");
				break;
			default:
				break;
			}
		}

		private void updateCount(int num) {
			// For example, a count of 3 gives "共3条扫描记录".
			tvCount.setText(String.format("共%d条扫描记录", num));
		}

		private void addContentList(ArrayList<Map<String, Object>> tempList) {
			if (tempList != null) {
				contentList.addAll(tempList);
				// The worker's list is emptied after its entries are copied into contentList.
				tempList.clear();
				lvContent.setFooterDividersEnabled(true);
			}
		}
	}

	/**
	 * The previous worker is only flagged, not interrupted; it still runs its query, but it drops
	 * its result if the flag is set before posting.
	 */
	protected void asynGetData(boolean more) {
		if (getDataThread != null) {
			getDataThread.setFinished(true);
		}
		getDataThread = new GetDataThread(more);
		getDataThread.start();
	}

	class GetDataThread extends Thread {

		private boolean more = false;
		private boolean finished = false;

		public GetDataThread(boolean more) {
			this.more = more;
		}

		@Override
		public void run() {
			// Only a fresh load posts DATA_RESET, which clears the list and shows the spinner; a
			// "more" load appends to existing rows.
			if (!more) {
				handler.obtainMessage(ScannedRecordsHandler.DATA_RESET)
						.sendToTarget();
			}
			int count = scannedRecordsDao.getCount();
			// With zero records the full list is never queried; NO_RECORDS shows the empty view
			// instead.
			if (count == 0) {
				handler.obtainMessage(ScannedRecordsHandler.NO_RECORDS)
						.sendToTarget();
			} else {
				List<String> ssnums = new ArrayList<String>();
				ArrayList<Map<String, Object>> tempList = scannedRecordsDao
						.getAll();
				downloadCover(tempList);
				// The result is posted only if no newer load has replaced this thread; the count
				// goes in both arg1 and arg2.
				if (!isFinished()) {
					if (more) {
						handler.obtainMessage(
								ScannedRecordsHandler.DATA_MORE_OK, count,
								count, tempList).sendToTarget();
					} else {
						handler.obtainMessage(ScannedRecordsHandler.DATA_READY,
								count, count, tempList).sendToTarget();
					}
				}
			}
		}

		public boolean isFinished() {
			return finished;
		}

		public void setFinished(boolean finished) {
			this.finished = finished;
		}
	}

	/**
	 * Each record gets its own COVER_READY message, passed with the cover URL to CoverService; no
	 * request is made while CoverService.context is null.
	 */
	private void downloadCover(List<Map<String, Object>> list) {
		if (list != null) {
			for (Map<String, Object> map : list) {
				SearchResultInfo searchResult = (SearchResultInfo) map
						.get("resultInfo");
				String url = searchResult.getCoverUrl();
				Message msg = handler
						.obtainMessage(ScannedRecordsHandler.COVER_READY);
				if (CoverService.context != null) {
					((CoverService) CoverService.context).downloadCover(
							url, msg);
				}
			}
		}
	}

	private void setNoContentView() {
		// The shared empty-content view is filled with scan-specific image and text before it is
		// shown.
		View view = findViewById(R.id.view_no_content);
		((ImageView) view.findViewById(R.id.iv_item))
				.setImageResource(R.drawable.iv_no_scan);
		((TextView) view.findViewById(R.id.tvText))
				.setText(R.string.no_scan_history);
		((TextView) view.findViewById(R.id.tvTips))
				.setText(R.string.no_scan_tips);
		view.setVisibility(View.VISIBLE);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps on positions past the data rows are ignored.
		if (position < contentList.size()) {
			if (adapter.isEdit()) {
				adapter.selected(position);
			} else {
				SearchResultInfo searchResultInfo = (SearchResultInfo) contentList
						.get(position).get("resultInfo");
				Intent intent = new Intent(this, CaptureISBNLoading.class);
				// Separators are stripped before the hand-off, e.g. "978-7-111" becomes "9787111".
				String isbn = searchResultInfo.getIsbn().replaceAll("·", "").replaceAll("-", "");
				intent.putExtra("CaptureIsbn", isbn);
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A long press enters edit mode and selects the pressed row; returning true consumes the
		// event, so no item click follows.
		setEditState(true);
		adapter.selected(position);
		return true;
	}

	/**
	 * Receives the adapter's delete callback for a position and runs the removal for that row.
	 */
	ScannedRecordsAdapter.OnDeleteListener onDeleteListener = new ScannedRecordsAdapter.OnDeleteListener() {

		@Override
		public void onDelete(int position) {
			deleteSelectedData(position);
		}
	};

	@Override
	public void onClick(View v) {
		L.i(TAG, "v.getId():" + v.getId());
		int viewId = v.getId();
		if (viewId == R.id.btnLeft) {
			setEditState(false);
		} else if (viewId == R.id.btnDone) {
			// This calls the base back handling directly, skipping the edit-mode check in this
			// class's onBackPressed.
			super.onBackPressed();
		} else if (viewId == R.id.btnRight2) {
			deleteData();
		}
	}

	private void deleteData() {
		adapter.delete();
	}

	private void deleteSelectedData(final int position) {
		new Thread() {

			@Override
			public void run() {
				// contentList is read on this thread, and the row is removed only later, when the
				// handler receives DELETE_SUCCEESSED.
				SearchResultInfo searchResultInfo = (SearchResultInfo) contentList
						.get(position).get("resultInfo");
				scannedRecordsDao.delete(searchResultInfo.getSsnum());
				handler.obtainMessage(ScannedRecordsHandler.DELETE_SUCCEESSED,
						position, 0).sendToTarget();
			}
		}.start();
	}

	private void setEditState(boolean editable) {
		// In edit mode, the left button ("完成") and the delete button replace the done icon;
		// leaving edit mode reverses this.
		btnEdit.setVisibility(editable ? View.VISIBLE : View.GONE);
		btnDelete.setVisibility(editable ? View.VISIBLE : View.GONE);
		ivDone.setVisibility(editable ? View.GONE : View.VISIBLE);
		adapter.setEdit(editable);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// Back first leaves edit mode, and a second back leaves the screen.
		if (adapter.isEdit()) {
			setEditState(false);
		} else {
			super.onBackPressed();
		}
	}

}
