/*
 * Shows one module's local videos, either those still downloading or those already finished, as a
 * vertical list of series groups with one row per video, and lets the user play, pause, resume or,
 * in edit mode, select and delete them. onStart starts and binds the download service, and
 * onServiceConnected then builds the list through setViews, so rows marked as downloading can hand
 * their transfer to the binder. Each row is an inner download view that receives progress
 * callbacks, writes status and length changes back to the local video table, and on completion or
 * pause starts one waiting row through startAWaitingVideo. Checked rows are kept in selectedMap,
 * which exists only after edit mode has been turned on once.
 */
package com.gartetor.fragment.opencourse;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.video.database.SSVideoLocalVideoBean;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.database.SqliteDownloadDataDao;
import com.elnoren.video.database.SqliteLocalVideoDao;
import com.elnoren.video.database.SqliteVideoSeriesDao;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.download.FileDownloadListener;
import com.elnoren.video.download.FileDownloadService;
import com.elnoren.video.download.FileDownloadView;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.belvoro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implements ServiceConnection so the fragment itself is passed to bindService and receives the
 * binder.
 */
public class OpenCourseDownloadDetailFragment extends Fragment implements ServiceConnection {
    private FragmentActivity context;

    /**
     * DOWNLOADED and DOWNLOADING choose which table query setViews runs; they are stored in the
     * arguments and are separate from the per-row status codes 0 (finished), 1 (downloading), 2
     * (paused) and 3 (waiting).
     */
    public static final int DOWNLOADED = 0;
    public static final int DOWNLOADING = 1;

    private static final String KEY_DOWNLOAD_STATE = "downloadSatae";
    static final String KEY_MODULE = "module";

    /**
     * Maps a series id to its header and rows; deleteDownload, startAWaitingVideo and canEdit all
     * read it.
     */
    private Map<String,GroupHolder> groups ;
    private LinearLayout downloadContainer;
    private SqliteLocalVideoDao localVideoDao;
    private LayoutInflater inflater;
    private SqliteDownloadDataDao downloadDataDao;
    private SqliteVideoSeriesDao videoSeriesDao;
    private FileDownloadService.FileDownloadBinder mBinder;
    private OnDataChangedListener onDataChangedListener;
    /**
     * Every row built by addChild is appended here so that onStop can detach each one from the
     * binder.
     */
    private List<FileDownloadListener> fileDownloadListeners = new ArrayList<FileDownloadListener>();
    private boolean isInEditMode = false;

    private OpenCourseRecordAdapter.OnSelectedCallBack selectedCallBack;
    /**
     * Checked rows keyed by their video bean; null until setInEditMode(true) first runs, and the
     * checkbox listener writes to it.
     */
    private Map<SSVideoLocalVideoBean, OpenCourseDownloadView> selectedMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.opencourse_download_detail, container, false);

        downloadContainer = (LinearLayout) view.findViewById(R.id.downloadContainer);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The DAOs need a Context, so they are fetched once the activity exists rather than in
        // onCreateView.
        context = getActivity();
        groups = new HashMap<String, GroupHolder>();

        localVideoDao = SqliteLocalVideoDao.getInstance(context);
        downloadDataDao = SqliteDownloadDataDao.getInstance(context);
        videoSeriesDao = SqliteVideoSeriesDao.getInstance(context);
    }

    /**
     * Rebuilds the whole list from the table; it is called on service connection, on edit-mode
     * changes and when a download finishes.
     */
    public void setViews() {
        downloadContainer.removeAllViews();
        LinkedList<SSVideoLocalVideoBean> downloading = null;
        if (getDownloadStatus() == DOWNLOADING) {
            downloading = localVideoDao.getDownloading(getModule());
        } else if (getDownloadStatus() == DOWNLOADED) {
            downloading = localVideoDao.getDownloaded(getModule());
        }

        // A download-state argument that matches neither constant leaves the container empty.
        if (downloading == null) {
            return;
        }

        String seriesId = null;
        GroupHolder holder;
        OpenCourseDownloadView downloadView;
        for (final SSVideoLocalVideoBean localVideo:downloading) {
            // A new header starts whenever the series id differs from the previous row's, so
            // grouping relies on the query returning a series' videos next to each other; for
            // series A, A, B the result is two groups with 2 and 1 rows.
            if (seriesId == null || !seriesId.equals(localVideo.getSeriesId())) {
                seriesId = localVideo.getSeriesId();

                // The header title is taken from the video name of the first row in the series.
                holder = addGroup(localVideo.getVideoName(), seriesId);
                groups.put(seriesId, holder);
            }
            holder = groups.get(seriesId);
            downloadView = addChild(localVideo, holder.chaildContainer);
            holder.childs.put(downloadView.getVideoId(), downloadView);
        }
    }

    private void updateViews() {
        if (groups != null) {
            for (String seriesId : groups.keySet()) {
                GroupHolder holder = groups.get(seriesId);
                for (String videoId : holder.childs.keySet()) {
                    OpenCourseDownloadView downloadView = holder.childs.get(videoId);
                    for (SSVideoLocalVideoBean localVideoBean : selectedMap.keySet()) {
                        if (localVideoBean.getVideoId().equals(videoId)) {
                            downloadView.cbSelector.setChecked(true);
                        } else {
                            downloadView.cbSelector.setChecked(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the module id stored by newInstance; the fragment must have been created through
     * newInstance so that getArguments is not null.
     */
    private int getModule() {
        return getArguments().getInt(KEY_MODULE);
    }

    /**
     * The inflated group layout also serves as the container for its rows, so rows are appended
     * below the title inside the same LinearLayout.
     */
    private GroupHolder addGroup(String groupTitle, String seriesId) {
        LinearLayout group = (LinearLayout) inflater.inflate(R.layout.opencourse_download_detail_group, downloadContainer, false);
        TextView tvGroupTitle = (TextView) group.findViewById(R.id.tvGroupTitle);
        tvGroupTitle.setText(groupTitle);

        GroupHolder holder = new GroupHolder();
        holder.group = group;
        holder.chaildContainer = group;
        holder.tvTitle = tvGroupTitle;
        holder.seriesId = seriesId;

        downloadContainer.addView(group);
        return holder;
    }

    /**
     * Builds one row, registers it as a download listener, sets its progress and icon from the
     * stored status and wires its click and check handlers.
     */
    private OpenCourseDownloadView addChild(final SSVideoLocalVideoBean localVideo, ViewGroup childContainer) {
        View child = inflater.inflate(R.layout.opencourse_download_detail_child, childContainer, false);
        final OpenCourseDownloadView downloadView = new OpenCourseDownloadView(localVideo.getSeriesId(), localVideo.getVideoId());
        fileDownloadListeners.add(downloadView);
        downloadView.tvTitle = (TextView) child.findViewById(R.id.tvItemTitle);
        downloadView.pbDownloadSize = (ProgressBar) child.findViewById(R.id.pbDownload);
        downloadView.tvDownloadSize = (TextView) child.findViewById(R.id.tvItemState);
        downloadView.ivDownloadStatus = (ImageView) child.findViewById(R.id.ivDownloadState);
        downloadView.cbSelector = (CheckBox) child.findViewById(R.id.cbSelector);
        downloadView.ivLine = (ImageView)child.findViewById(R.id.middle_line);
        downloadView.itemView = child;

        downloadView.tvTitle.setText(localVideo.getFileName());
        downloadView.setDownloadStatus(localVideo.getDownloadStatus());
        // Rows with a negative status skip all of this setup and get only their title and
        // handlers.
        if (localVideo.getDownloadStatus() > -1) {
            // 初始化下载进度
            int existLength = downloadDataDao.getExistLength(localVideo.getVideoId());
            int totalLength = localVideo.getFileLength();
            downloadView.onProgress(localVideo.getVideoId(), existLength, totalLength);

            // A row that is still downloading restarts its transfer with this row as the listener;
            // this is how a list rebuilt after onServiceConnected reattaches to running downloads.
            if (downloadView.getDownloadStatus() == 1) {
                downloadView.ivDownloadStatus.setImageResource(R.drawable.state_download);
                if (mBinder != null) {
                    mBinder.start(localVideo, downloadView);
                }
            } else if (downloadView.getDownloadStatus() == 2) {
                downloadView.ivDownloadStatus.setImageResource(R.drawable.state_pause);
            } else if (downloadView.getDownloadStatus() == 0) {
                downloadView.ivDownloadStatus.setImageResource(R.drawable.state_play);
                downloadView.tvDownloadSize.setVisibility(View.GONE);
                downloadView.pbDownloadSize.setVisibility(View.GONE);
                downloadView.tvDownloadSize.setText(FileDownloadView.bytesFormat(totalLength));
            }
            if (childContainer.getChildCount() > 1) {
                downloadView.ivLine.setVisibility(View.GONE);
            }

            // Edit mode swaps the status icon for the selection checkbox.
            downloadView.ivDownloadStatus.setVisibility(isInEditMode ? View.GONE : View.VISIBLE);
            downloadView.cbSelector.setVisibility(isInEditMode ? View.VISIBLE : View.GONE);

            // The checked state is restored before the listener below is attached, so rebuilding
            // the list in edit mode keeps the selection without firing the callback.
            if (selectedMap != null && selectedMap.containsKey(localVideo)) {
                downloadView.cbSelector.setChecked(true);
            } else {
                downloadView.cbSelector.setChecked(false);
            }
        }
        // Outside edit mode a row click plays, pauses or resumes, depending on the status.
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isInEditMode) {
                    pauseOrRestoreDownload(localVideo, downloadView);
                }
            }
        });

        downloadView.ivDownloadStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInEditMode) {
                    deleteDownload(localVideo, downloadView);
                } else {
                    pauseOrRestoreDownload(localVideo, downloadView);
                }
            }
        });

        // The checkbox is visible only in edit mode, which creates selectedMap, and each change
        // reports the new selection count.
        downloadView.cbSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedMap.put(localVideo, downloadView);
                } else {
                    selectedMap.remove(localVideo);
                }

                if (selectedCallBack != null) {
                    selectedCallBack.onSelectedNum(selectedMap.size());
                }
            }
        });

        childContainer.addView(child);

        return downloadView;
    }

    /**
     * Rows with a status above 0 (downloading, paused or waiting) are cancelled through the binder
     * and their record is deleted only while bound; finished rows lose both their record and their
     * local file.
     */
    private void deleteDownload(SSVideoLocalVideoBean localVideo, OpenCourseDownloadView downloadView) {
        if (downloadView.getDownloadStatus() > 0) {// 正在下载
            if (mBinder != null) {
                mBinder.cancel(localVideo);
                localVideoDao.deleteById(downloadView.getVideoId());
            }
        } else {
            File localFile = new File(localVideo.getLocalPath());
            localVideoDao.deleteById(localVideo.getVideoId());
            localFile.delete();
        }

        // After the row is removed, its series header is removed as well once no rows remain.
        GroupHolder holder = groups.get(downloadView.getSeriesId());
        holder.chaildContainer.removeView(downloadView.itemView);
        holder.childs.remove(downloadView.getVideoId());
        if (holder.childs.isEmpty()) {
            groups.remove(downloadView.getSeriesId());
            downloadContainer.removeView(holder.group);
        }
    }

    /**
     * Deletes every checked row, then clears the selection and reports a count of 0.
     */
    public void delete() {
        Iterator<Map.Entry<SSVideoLocalVideoBean, OpenCourseDownloadView>> iterator = selectedMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<SSVideoLocalVideoBean, OpenCourseDownloadView> entry = iterator.next();
            deleteDownload(entry.getKey(), entry.getValue());
        }

        selectedMap.clear();
        if (selectedCallBack != null) {
            selectedCallBack.onSelectedNum(selectedMap.size());
        }
    }

    /**
     * Acts on the row status: 0 opens the player, 1 pauses, 2 resumes and 3 (waiting) does
     * nothing; each change is applied to the row, its icon and the table before the binder is
     * called.
     */
    private void pauseOrRestoreDownload(final SSVideoLocalVideoBean localVideo, final OpenCourseDownloadView downloadView) {
        if (downloadView.getDownloadStatus() == 0) {
            String seriesId = localVideo.getSeriesId();
            VideoSeriesInfo videoSeries = videoSeriesDao.get(seriesId);
            // The player receives the series info from the series table and a playlist entry built
            // from this single video.
            SSVideoPlayListBean playListBean = new SSVideoPlayListBean(localVideo);

            Intent ssPlayerIntent = new Intent(getActivity(),
                    SsvideoPlayerActivity.class);
            Bundle ssPlayerData = new Bundle();
            ssPlayerData.putInt("videoType", 0);
            ssPlayerData.putBoolean("canTraceAfter", true);
            ssPlayerData.putInt("moduleId", getModule());
            ssPlayerData.putString("from", "opencource");

            ssPlayerData.putSerializable("SeriesInfo", videoSeries);
            ssPlayerData.putSerializable("playListBean", playListBean);

            ssPlayerIntent.putExtras(ssPlayerData);
            startActivity(ssPlayerIntent);
        } else if (downloadView.getDownloadStatus() == 1) {
            downloadView.setDownloadStatus(2);
            downloadView.setDownloadProgress();
            downloadView.ivDownloadStatus.setImageResource(R.drawable.state_pause);
            localVideoDao.updateDownloadStatus(downloadView.getVideoId(), 2);
            if (mBinder != null) {
                mBinder.pause(localVideo);
            }
            // Pausing frees a download slot, so one waiting row is started in its place.
            startAWaitingVideo();
        } else if (downloadView.getDownloadStatus() == 2) {
            // Resuming marks the row as downloading in the UI and in the table before asking the
            // binder to start.
            downloadView.setDownloadStatus(1);
            downloadView.setDownloadProgress();
            downloadView.ivDownloadStatus.setImageResource(R.drawable.state_download);
            localVideoDao.updateDownloadStatus(downloadView.getVideoId(), 1);
            if (mBinder != null) {
                mBinder.start(localVideo, downloadView);
            }
        } else if (downloadView.getDownloadStatus() == 3) {
            // 未下载的正在等待着下载
        }
    }

    /**
     * Stores the list kind and module id in the arguments, where getDownloadStatus and getModule
     * read them back.
     */
    public static Fragment newInstance(int downloadState, int module) {
        Fragment detailFragment = new OpenCourseDownloadDetailFragment();
        Bundle argus = detailFragment.getArguments();
        if (argus == null) {
            argus = new Bundle();
        }
        argus.putInt(KEY_DOWNLOAD_STATE, downloadState);
        argus.putInt(KEY_MODULE, module);

        detailFragment.setArguments(argus);
        return detailFragment;
    }

    /**
     * Entering edit mode creates or empties the selection; leaving it keeps the map and reports
     * its current size, and setViews then rebuilds the rows so that icon and checkbox visibility
     * follow the new mode.
     */
    public void setInEditMode(boolean editMode) {
        if (editMode) {
            if (selectedMap == null) {
                selectedMap = new HashMap<SSVideoLocalVideoBean, OpenCourseDownloadView>();
            } else {
                selectedMap.clear();
            }
        }

        if (selectedCallBack != null) {
            selectedCallBack.onSelectedNum(selectedMap == null ? 0 : selectedMap.size());
        }

        isInEditMode = editMode;
        setViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The service is started as well as bound, so binding with flag 0 finds it running and it
        // keeps running after unbindService.
        Intent service = new Intent(getActivity(), FileDownloadService.class);
        getActivity().startService(service);
        getActivity().bindService(service, this, 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Before unbinding, each row is detached from the binder by its video id so the service
        // stops calling views that are no longer shown.
        for (FileDownloadListener fileDownloadListener : fileDownloadListeners) {
            OpenCourseDownloadView openCourseDownloadView = (OpenCourseDownloadView) fileDownloadListener;
            mBinder.removeDownloadListener(openCourseDownloadView.getVideoId(), fileDownloadListener);
        }
        getActivity().unbindService(this);
    }

    /**
     * Stores the binder, then rebuilds the list so that rows in status 1 restart their downloads
     * through it.
     */
    public void onServiceConnected(ComponentName cn, IBinder iBinder) {
        mBinder = (FileDownloadService.FileDownloadBinder) iBinder;
        setViews();
    }

    public void onServiceDisconnected(ComponentName cn) {
    }


    /**
     * Row view driven by download callbacks; it adds the checkbox, the divider line and the root
     * view that deleteDownload removes.
     */
    class OpenCourseDownloadView extends FileDownloadView {
        public CheckBox cbSelector;
        public ImageView ivLine;
        public View itemView;

        public OpenCourseDownloadView(String seriesId, String videoId) {
            super(seriesId, videoId);
        }

        @Override
        protected void setDownloadComplete() {
            super.setDownloadComplete();
            localVideoDao.updateDownloadStatus(videoId, 0);
            tvDownloadSize.setText(totalBytes);

            if (onDataChangedListener != null) {
                onDataChangedListener.onDataChanged();
            }

            startAWaitingVideo();
        }

        @Override
        public void onTaskNumLimit(String videoId) {
            super.onTaskNumLimit(videoId);
            ivDownloadStatus.setImageResource(R.drawable.state_waiting);
            tvDownloadSize.setText(R.string.waiting);
        }

        @Override
        protected void setDownloadFileLength() {
            super.setDownloadFileLength();
            localVideoDao.updateFileLength(videoId, fileLength);
        }

        @Override
        protected void setDownloadProgress() {
            super.setDownloadProgress();
        }

        @Override
        protected void setException() {
            super.setException();
            setDownloadStatus(2);
            ivDownloadStatus.setImageResource(R.drawable.state_pause);
            localVideoDao.updateDownloadStatus(videoId, 2);
            SSVideoLocalVideoBean localVideo = localVideoDao.get(videoId);
            if (mBinder != null) {
                mBinder.pause(localVideo);
            }
        }
    }

    /**
     * 开始一个等待着下载的视频
     */
    private void startAWaitingVideo() {
        GroupHolder holder;
        // Groups are scanned in HashMap order, so the waiting row that starts is not tied to list
        // order, and the return starts at most one row per call.
        for (String seriesId : groups.keySet()) {
            holder = groups.get(seriesId);
            for (OpenCourseDownloadView downloadView : holder.childs.values()) {
                if (downloadView.getDownloadStatus() == 3) {
                    SSVideoLocalVideoBean localVideo = localVideoDao.get(downloadView.getVideoId());
                    downloadView.setDownloadStatus(1);
                    downloadView.setDownloadProgress();
                    downloadView.ivDownloadStatus.setImageResource(R.drawable.state_download);
                    mBinder.start(localVideo, downloadView);// 开始下载
                    return;
                }
            }
        }
    }

    /**
     * One per series header; childs maps a video id to its row.
     */
    class GroupHolder {
        public String seriesId;

        public View group;
        public ViewGroup chaildContainer;
        public TextView tvTitle;

        public Map<String, OpenCourseDownloadView> childs = new HashMap<String, OpenCourseDownloadView>();
    }

    /**
     * Returns DOWNLOADING or DOWNLOADED, which setViews uses to pick its query.
     */
    public int getDownloadStatus() {
        return getArguments().getInt(KEY_DOWNLOAD_STATE);
    }

    /**
     * Called when a row finishes downloading.
     */
    public interface OnDataChangedListener {
        public void onDataChanged();
    }

    public OnDataChangedListener getOnDataChangedListener() {
        return onDataChangedListener;
    }

    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        this.onDataChangedListener = onDataChangedListener;
    }

    public void setSelectedCallBack(OpenCourseRecordAdapter.OnSelectedCallBack selectedCallBack) {
        this.selectedCallBack = selectedCallBack;
    }

    /**
     * True once at least one series group is shown; groups is created in onActivityCreated, so
     * this must not be called before then.
     */
    public boolean canEdit() {
        return !groups.isEmpty();
    }
}
