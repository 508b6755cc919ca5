/*
 * Collects the title, author, source and summary for a book or audio file and queues it as an
 * upload. The caller fills the form through intent extras, chosen by the "type" extra: title,
 * "autor" and "path" for books, or a serialized AudioItem for audio. Start upload checks the
 * network and requires a non-blank title. It then builds an UploadFileInfo, hands it to the upload
 * provider together with the uploading store, and opens the detail screen. When that screen
 * returns RESULT_OK this form closes too, and its overridden finish() passes the "uploadFinished"
 * flag on to its own caller.
 */
package com.gartetor.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.AudioItem;
import com.elnoren.core.DefaultActivity;
import com.elnoren.upload.dao.SqliteUploadingDao;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.WebInterfaces;
import com.gartetor.upload.book.BookUploadProvider;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.GestureRelativeLayout;
import com.belvoro.R;

public class FileUploadFormActivity extends DefaultActivity implements
        View.OnClickListener {

    private TextView tvTitle = null;
    private ImageView btnBack = null;
    private EditText editTitle;
    private EditText editAutor;
    private EditText editSummary;
    private EditText editSource;
    private LinearLayout llName;
    private LinearLayout llAutor;
    private LinearLayout llSource;
    private LinearLayout llSummary;
    private Button btnCance;
    private Button btnStartUpload;
    private TextView tvName;

    private String seletedFilePath;
    private BookUploadProvider bookUploadProvider;
    private GestureRelativeLayout subscriptionContentConter;
    private GestureDetector gestureDetector;
    /**
     * Copied from the detail screen's result and sent back by finish().
     */
    private boolean hasTaskFinsihed;
    /**
     * Upload id of the last queued task, derived from the file path in addUploadTask.
     */
    private String uid;

    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_upload_info);

        injectView();

        initData();

        // Bridged here and destroyed in onDestroy; addUploadTask queues nothing while this is
        // null.
        bookUploadProvider = new BookUploadProvider();
        bookUploadProvider.bridge(mContext);
    }

    private void injectView() {
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnCance = (Button) findViewById(R.id.btnCance);
        btnStartUpload = (Button) findViewById(R.id.btnStartUpload);
        tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(R.string.book_upload);
        tvName = (TextView) findViewById(R.id.tvName);
        editTitle = (EditText) findViewById(R.id.editFileTitle);
        editAutor = (EditText) findViewById(R.id.editAutor);
        editSummary = (EditText) findViewById(R.id.editSummary);
        editSource = (EditText) findViewById(R.id.editSource);
        llName = (LinearLayout) findViewById(R.id.llName);
        llAutor = (LinearLayout) findViewById(R.id.llAutor);
        llSource = (LinearLayout) findViewById(R.id.llSource);
        llSummary = (LinearLayout) findViewById(R.id.llSummary);
        btnBack.setOnClickListener(this);
        btnCance.setOnClickListener(this);
        btnStartUpload.setOnClickListener(this);

        subscriptionContentConter = (GestureRelativeLayout) findViewById(R.id.libContentConter);
        gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
            @Override
            public void onFling2RightDetected() {
                FileUploadFormActivity.this.finish();
                overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
            }
        });
        subscriptionContentConter.setGestureDetector(gestureDetector);
    }

    private void initData() {
        // Book is the default when no "type" extra is given, which is how the book branch of the
        // scan screen starts this form.
        int type = getIntent().getIntExtra("type", UploadFileInfo.bookType);
        if (type == UploadFileInfo.bookType) {
            String title = getIntent().getStringExtra("title");
            String autor = getIntent().getStringExtra("autor");
            editTitle.setText(title);
            editAutor.setText(autor);
            seletedFilePath = getIntent().getStringExtra("path");
        } else {
            tvTitle.setText(R.string.audio_upload);
            tvName.setText(R.string.filename);
            // If this extra is missing, the fields stay empty and seletedFilePath stays null.
            AudioItem audio = (AudioItem) getIntent().getSerializableExtra("audio");
            if (audio != null) {
                if (audio.getTitle() != null) {
                    editTitle.setText(audio.getTitle());
                }
                if (audio.getArrtist() != null) {
                    editAutor.setText(audio.getArrtist());
                }
                seletedFilePath = audio.getUrl();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack) {
            finish();
            overridePendingTransition(R.anim.scale_in_left,
                    R.anim.slide_out_right);
        } else if (id == R.id.btnCance) {
            // finish() is overridden below, so cancel also returns RESULT_OK with the current flag
            // and plays the closing animation.
            finish();
        } else if (id == R.id.btnStartUpload) {
            if (!NetUtil.checkNetwork(mContext)) {
                ToastManager.showTextToast(mContext, R.string.no_network);
            } else {
                addUploadTask();
            }
        }
    }

    /**
     * The detail screen returns RESULT_OK when it closes by back or after its list empties; this
     * form then closes as well and passes the flag on.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UplaodScanResultActivity.UPLOAD_REQUEST
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                hasTaskFinsihed = data.getBooleanExtra("uploadFinished", false);
            }
            finish();
        }
    }

    /**
     * Every way out goes through here, including the back key, cancel and the right fling, so the
     * caller always receives RESULT_OK and the "uploadFinished" extra.
     */
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("uploadFinished", hasTaskFinsihed);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
        overridePendingTransition(R.anim.scale_in_left,
                R.anim.slide_out_right);
    }

    public void onBackPressed() {
        finish();
    }

    private void addUploadTask() {
        int type = getIntent().getIntExtra("type", UploadFileInfo.bookType);
        // Only the title is required, and it is checked after trimming: "  " counts as empty,
        // while the value stored below keeps its spaces.
        if (editTitle.getText().toString().trim().equals("")) {
            if (type == UploadFileInfo.bookType) {
                ToastManager.showTextToast(mContext,
                        R.string.please_input_book_title);
            } else {
                ToastManager.showTextToast(mContext,
                        R.string.please_input_audio_title);
            }
        } else {
            String title = editTitle.getText().toString();
            String autor = editAutor.getText().toString();
            String source = editSource.getText().toString();
            String summary = editSummary.getText().toString();

            if (bookUploadProvider != null) {
                UploadFileInfo fileInfo = new UploadFileInfo();

                //新书上传
                fileInfo.setUploadUrl(WebInterfaces.BOOK_UPLOAD_URL);
                // Book and audio uploads share the upload URL set above; only setFileType records
                // which kind this is.
                fileInfo.setTitle(title);
                fileInfo.setAutor(autor);
                fileInfo.setAbstracts(summary);
                fileInfo.setFileType(type);
                fileInfo.setLocalPath(seletedFilePath);

                // The id depends only on the path, so queuing the same file twice gives the same
                // upid; for example, a hashCode of -42 gives "42".
                uid = String.valueOf(Math.abs(seletedFilePath.hashCode()));
                fileInfo.setUpid(uid);

                // The detail screen opened next reads its list from this same store instance.
                SqliteUploadingDao uploadingDao = SqliteUploadingDao.getInstance(mContext);
                bookUploadProvider.addTask(uploadingDao, fileInfo, null);

                Intent intent = new Intent(mContext, FileUploadDetailActivity.class);
                intent.putExtra("type", type);
                ((Activity) mContext).startActivityForResult(intent, UplaodScanResultActivity.UPLOAD_REQUEST);
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.scale_out_left);
            }
        }
    }

    protected void onDestroy() {
        bookUploadProvider.destroy();
        super.onDestroy();
    }

}
