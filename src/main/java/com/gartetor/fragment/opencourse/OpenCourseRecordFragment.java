/*
 * Shows the user's open-course play records in a list and reloads them from page 1 each time the
 * fragment resumes. A load task clears the adapter first, passes records in one at a time as
 * progress updates, then refreshes the list and shows a toast if none arrived. A tap either
 * toggles selection in edit mode or opens the video player for that record's series. A long press
 * enters edit mode and selects the row. Edit mode, selection callbacks and deletion are handed to
 * the adapter, so the public methods need onActivityCreated to have run first.
 */
package com.gartetor.fragment.opencourse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.video.document.VideoPlayRecordInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.logic.OpenCourseRecordListLoadTask;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.ToastManager;
import com.belvoro.R;

public class OpenCourseRecordFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ListView lvRecord;
    private OpenCourseRecordAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nomal_list_opencourse, null);
        lvRecord = (ListView) rootView.findViewById(R.id.lvRecord);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created here, not in onCreateView, so it is null until this runs and the
        // public methods below would fail if called earlier.
        adapter = new OpenCourseRecordAdapter(getActivity());
        lvRecord.setAdapter(adapter);
        lvRecord.setOnItemClickListener(this);
        lvRecord.setOnItemLongClickListener(this);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the list is rebuilt each time the fragment comes back into
        // view.
        loaderInfo();
        super.onResume();
    }

    private void loaderInfo() {
        OpenCourseRecordListLoadTask loadTask = new OpenCourseRecordListLoadTask(getActivity().getApplicationContext());
        loadTask.setCurrentPage(1);
        loadTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
            @Override
            public void onPreExecute() {

                // Emptying the list before loading keeps repeated resumes from stacking duplicate
                // records.
                adapter.getDataList().clear();

            }

            // Records are added without notifying the list; it redraws only once, in
            // onPostExecute.
            @Override
            public void onUpdateProgress(Object values) {
                /*更新页面*/
                adapter.addData((VideoPlayRecordInfo) values);

            }

            @Override
            public void onPostExecute(Object result) {
                adapter.notifyDataSetChanged();

                // A count of zero here means the finished load delivered no records.
                if (adapter.getCount() == 0) {
                    ToastManager.showTextToast(getActivity(), R.string.no_play_record);
                }
            }
        });
        loadTask.execute();
    }

    public void setInEditMode(boolean isEditMode) {
        adapter.setInEditMode(isEditMode);
    }

    public boolean isInEditMode() {
        return adapter.isEditMode();
    }

    public void setSelectedCallBack(OpenCourseRecordAdapter.OnSelectedCallBack selectedCallBack) {
        adapter.setSelectedCallBack(selectedCallBack);
    }

    public void delete() {
        // Passes false where deleteAll passes true; the adapter decides what each flag removes.
        adapter.showDeleteTips(false);
    }

    public void deleteAll() {
        adapter.showDeleteTips(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (adapter.isEditMode()) {
            adapter.setSelected(position);
        } else {
            // The position indexes the adapter's data list directly, which holds only while the
            // list has no header rows.
            VideoPlayRecordInfo videoPlayRecordInfo = adapter.getDataList().get(position);
            VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
            seriesInfo.setSerid(videoPlayRecordInfo.getSeriesId());
            seriesInfo.setTitle(videoPlayRecordInfo.getVideoName());
            Intent intent = new Intent(getActivity(), SsvideoPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("SeriesInfo", seriesInfo);
            bundle.putInt("videoType", 1);
            bundle.putBoolean("canTraceAfter", true);
            bundle.putString("from", "opencource");
            bundle.putInt("moduleId", 1);
            // The record's series id is formatted into the detail URL template.
            bundle.putString("videoListUrl", String.format(WebInterfaces.OPENCOURSE_DETAIL_URL, videoPlayRecordInfo.getSeriesId()));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        adapter.setInEditMode(true);
        adapter.setSelected(position);
        // Returning true consumes the long press, so the normal click handler does not also fire
        // for it.
        return true;
    }
}
