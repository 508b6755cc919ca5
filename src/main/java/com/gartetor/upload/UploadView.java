/*
 * A layout that shows one upload's title, transferred size, percentage and a cancel button. Upload
 * callbacks are checked against the upid of the bound UploadFileInfo, stored in processValue and
 * processText, and turned into a message code. The Handler then applies that code to the widgets.
 * Before callbacks or clicks arrive, onFinishInflate must have run and setBook and setEventAdapter
 * must have been called. The handler and onClick use the widgets, book and adapter without null
 * checks. Attaching and detaching register the view with the adapter as a window listener, and
 * hiding the window unregisters it from UploadManager.
 */
package com.gartetor.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.download.DownloadListener;
import com.elnoren.upload.UploadManager;
import com.elnoren.upload.entity.UploadFileInfo;
import com.belvoro.R;

import java.text.DecimalFormat;

public class UploadView extends LinearLayout implements View.OnClickListener, DownloadListener,
		UploadOperation.WindowListener {
	private static final DecimalFormat dfFolat = new DecimalFormat("#.#");
	/**
	 * Formats bytesString output with grouping and two decimals, e.g. 1.5 becomes 1.50.
	 */
	private static final DecimalFormat df = new DecimalFormat("#,##0.00");
	/**
	 * Message codes posted to handler: each callback sends one, and handleMessage switches on it;
	 * TOTAL_LENGTH is sent by onTotalLength.
	 */
	final static public int UPLOAD_START = 0;
	final static public int UPLOADING = 1;
	final static public int UPLOAD_FINISHED = 2;
	final static public int PAUSE_UPLOAD = 3;
	final static public int RESUME_UPLOAD = 4;
	final static public int CANCE_UPLOAD = 5;
	final static public int PENDING_UPLOAD = 6;
	final static public int UPLOAD_ERROR = 7;
	public static final int TOTAL_LENGTH = 8;
	private Context mContext = null;
	LayoutInflater inflater;
	private String processText;
	/**
	 * Percentage from 0 to 100, last computed by onProgress or onTotalLength and read by the
	 * handler when it redraws.
	 */
	private int processValue = 0;
	private long totalBytes;
	TextView titleView;
	private ProgressBar progressBar;
	private TextView tvLoadSize;
	/**
	 * Drops the bound upload and resets the percentage, so the next setBook starts from 0%.
	 */
	public void clearOldInfo(){
		book=null;
		processValue = 0;
		
	}
	public UploadView(Context context) {
		this(context,null);
	}
	protected final String TAG = UploadView.class.getSimpleName();
	public UploadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	Button btnCance;
	/**
	 * Looks up the child widgets once the inflated children exist; the layout must contain these
	 * ids because every handler case and onClick use the fields directly.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = (TextView) findViewById(R.id.tvUploadtitle);
		tvLoadSize = (TextView) findViewById(R.id.tvLoadSize);
		progressBar = (ProgressBar) findViewById(R.id.uploadProgressBar);
		btnCance = (Button) findViewById(R.id.btnCanceUpload);
		btnCance.setOnClickListener(this);
	}
	
	private UploadFileInfo book; 
	public void setBook(UploadFileInfo book) {
		this.book = book;
	}
	
	/**
	 * Only the title text changes; the bound book stays as given to setBook, so callbacks still
	 * filter on that upid.
	 */
	public void changeOutInfo(UploadFileInfo book) {
		titleView.setText(book.getTitle());
	}
	public UploadFileInfo getBook(){
		return book;
	}
	private UploadOperation.UploadViewEventAdapter eventAdapter;
	/**
	 * Hands the bound book to the adapter's cancel handling; eventAdapter must already be set.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btnCanceUpload:
			eventAdapter.onCanceUpload(book);
			break;

		}
	}
	public void setEventAdapter(UploadOperation.UploadViewEventAdapter eventAdapter) {
		this.eventAdapter = eventAdapter;
	}
	
	
	/**
	 * 由b转化成大单位
	 * 
	 * @return 字符串
	 */
	public  String  formate(long size) {
		String ret = "";
		// 以 1024 为换算标准
		long mb = 1024 * 1024;// 定义MB的计算常量
		long kb = 1024;// 定义KB的计算常量
		long size1 = size;
		// Integer arithmetic gives one truncated decimal: 1572864 is 1 MB with remainder 524288,
		// and 524288*10/1048576 = 5, so "1.5M"; 1536 gives "1.5k"; 500 gives "500b".
		if (size1 / mb > 0) {
			ret = size1 / mb + "." + size1 % mb * 10 / mb + "M";
		} else if (size1 / kb > 0)  {
			ret = size1 / kb + "." + size1 % kb * 10 / kb + "k";
		} else {
			ret = size1 + "b";
		}
		return ret;
	}
	
	/**
	 * Builds "done/total", e.g. 512 and 2048 give "512.00B/2.00K".
	 */
	protected String processText(int exsitBytes, int totalBytes) {
		return bytesString(exsitBytes) + "/" + bytesString(totalBytes);
	}
	
	/**
	 * Acts only on the bound upload, and leaves the removal itself to the handler.
	 */
	@Override
	public void onCancel(String id) {
		if(id.equals(book.getUpid())){
			handler.sendEmptyMessage(CANCE_UPLOAD);
		}
	}

	protected ViewGroup getProcessContainer() {
		return this;
	}

	/**
	 * Divides by 1024 until the value is below 1024 or the unit is T: 1536 becomes 1.5 at index 1,
	 * giving "1.50K"; values of 1024 T or more stay in T.
	 */
	String bytesString(int btyes) {
		String[] units = { "B", "K", "M", "G", "T" };// 文件大小单位
		int index = 0;
		float ret = btyes;
		while (index < units.length - 1 && ret >= 1024) {
			ret /= 1024;
			index++;
		}
		return df.format(ret) + units[index];
	}

	/**
	 * Sends UPLOAD_START without an id check; handleMessage has no case for it and falls to
	 * default.
	 */
	@Override
	public void onStart(String id) {
		handler.sendEmptyMessage(UPLOAD_START);
	}

	/**
	 * The percentage is existLength*100/totalLength, truncated: 512 of 2048 gives 25. A zero total
	 * yields 0 instead of dividing by zero. The fields are written here and read later by the
	 * handler.
	 */
	@Override
	public void onProgress(String id,long existLength, long totalLength,long speed) {
		if(id.equals(this.book.getUpid())){
			totalBytes = totalLength;
			processValue = (totalBytes == 0 ? 0 : (int) ((float) (existLength * 100) / totalLength));
			processText = processText((int) existLength, (int) totalBytes);
			 handler.sendEmptyMessage(UPLOADING);
		}
	}

	/**
	 * Queues the finish first, then drops any queued progress, pause or resume messages, so none
	 * of them redraws the row after the finish.
	 */
	@Override
	public void onCompleted(String id) {
		if(id.equals(this.book.getUpid())){
			handler.sendEmptyMessage(UPLOAD_FINISHED);
			handler.removeMessages(UPLOADING);
			handler.removeMessages(PAUSE_UPLOAD);
			handler.removeMessages(RESUME_UPLOAD);
		}
		
	}
	@Override
	public void onError(String id,Throwable error) {
		if(id.equals(this.book.getUpid())){
			 handler.sendEmptyMessage(UPLOAD_ERROR);
		}
		
	}

	@Override
	public void onPending(String id) {
		if(id.equals(this.book.getUpid())){
			handler.sendEmptyMessage(PENDING_UPLOAD);
		}
		
		
	}
	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created the view; all widget updates go through here whichever thread calls the listener
	 * methods.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case UploadView.UPLOAD_FINISHED:
				eventAdapter.onFinishUpload(book);
				break;
			case UploadView.UPLOADING:
			    // Removing further queued UPLOADING messages collapses a burst of progress
			    // callbacks into one redraw that uses the latest fields.
			    handler.removeMessages(UploadView.UPLOADING);
			    tvLoadSize.setVisibility(View.VISIBLE); 
			    tvLoadSize.setText(processText+"("+String.format("%d%%", processValue)+")"); 
				progressBar.setProgress(processValue); 
				break;
			case UploadView.CANCE_UPLOAD:
				eventAdapter.onRemoveUpload(book);
				break;
			// Like CANCE_UPLOAD this ends in onRemoveUpload, but it first shows the error text.
			case UPLOAD_ERROR:
				tvLoadSize.setVisibility(View.VISIBLE);
				tvLoadSize.setText("上传出错");
				eventAdapter.onRemoveUpload(book);
				break;
			case PENDING_UPLOAD:
				tvLoadSize.setText("等待");
				break;
			case UploadView.RESUME_UPLOAD:
				Log.i(TAG,"resume download");
				tvLoadSize.setText(String.format("%d%%", processValue)); 
				progressBar.setProgress(processValue); 
				tvLoadSize.setVisibility(View.VISIBLE); 
				break;
			case UploadView.PAUSE_UPLOAD:
				tvLoadSize.setVisibility(View.VISIBLE);
				tvLoadSize.setText(String.format("%d%%", processValue)); 
				progressBar.setProgress(processValue); 
				break;
			case UploadView.TOTAL_LENGTH:
				tvLoadSize.setText(String.format("%d%%", processValue)); 
				progressBar.setProgress(processValue); 
				tvLoadSize.setVisibility(View.VISIBLE); 
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCoverFinished() {
		
	}
	/**
	 * Uses the same percentage rule as onProgress, but has no id check and leaves processText
	 * unchanged; it always returns false.
	 */
	@Override
	public boolean onTotalLength(String id, Context context, long existLength,
			long totalLength) {
		totalBytes = totalLength;
		processValue = (totalBytes == 0 ? 0 : (int) ((float) (existLength * 100) / totalLength));
		handler.sendEmptyMessage(TOTAL_LENGTH);
		return false;
	}
	
	/**
	 * Stops UploadManager from calling this view for the bound upload; it is skipped when no book
	 * is bound.
	 */
	@Override
	public void onWindowHidden() {
		if(book!=null){
			UploadManager.removeListener(book.getUpid(), this);
		}
	}

	@Override
	public void onWindowShow() {
		
	}
	
	/**
	 * Registers for window show and hide only if setEventAdapter ran before attachment;
	 * onDetachedFromWindow undoes it.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(eventAdapter!=null){
		   eventAdapter.addWindowListener(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(eventAdapter!=null){
		   eventAdapter.removeWindowListener(this);
		}
	}

}
