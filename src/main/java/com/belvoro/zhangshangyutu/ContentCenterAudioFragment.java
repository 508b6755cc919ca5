/*
 * Shows a list of audio categories and opens the one the user taps. Once the activity is created,
 * it sets up the list adapter and starts a load task on the audio category URL. The task reports
 * back through the AsyncTaskListener callbacks: they clear the shared cataInfos list, add each
 * category as it arrives, then refresh the list and hide the spinner. Tapping a row starts
 * AudioContentActivity with that category, and destroying the fragment cancels the load.
 */
package com.belvoro.zhangshangyutu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.WebInterfaces;
import com.gartetor.document.IResourceInfo;
import com.gartetor.document.RssCataInfo;
import com.gartetor.logic.ContentCenterVideoCataLoadTask;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.OnControlTaskListener;

import java.util.ArrayList;
import java.util.List;

public class ContentCenterAudioFragment extends Fragment implements
        AsyncTaskListener,AdapterView.OnItemClickListener {

    private ListView lvCataContent;
    private View pbCataWait;

    private List<RssCataInfo> cataInfos = new ArrayList<RssCataInfo>();
    private MyAllClassAdapter adapter;
    // 读取分类信息task
    private ContentCenterVideoCataLoadTask cataLoadTask;

    private OnControlTaskListener mControlTaskListener;
    LayoutInflater mInflater;
    /**
     * A failed load shows a toast only when this is false.
     */
    private boolean isFromInitialLoad;
    private Activity mActivity;

    private String url;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the load task, the toast and the intent in onItemClick.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View vContainer = inflater.inflate(
                R.layout.opencoursecata_fragment_layout, null, false);
        lvCataContent = (ListView) vContainer.findViewById(R.id.lvcata);
        pbCataWait = vContainer.findViewById(R.id.pbContentWait);
        mInflater = inflater;
        return vContainer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new MyAllClassAdapter();
        lvCataContent.setAdapter(adapter);
        lvCataContent.setOnItemClickListener(this);
        isFromInitialLoad = true;
        // The adapter and url must be set before loadCata runs. onExecuteTask reads url, and
        // onPostExecute calls the adapter.
        url = WebInterfaces.AUDIO_CATA_URL;
        loadCata();
    }

    class MyAllClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cataInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return cataInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list passes one and inflates a new row only when none
            // exists.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.np_area_item, parent, false);
            }
            TextView tvItem = (TextView) convertView.findViewById(R.id.tvNPareaName);
            tvItem.setText(cataInfos.get(position).getCataName());
            return convertView;
        }
    }

    @Override
    public void onDestroy() {
        if (mControlTaskListener != null) {
            mControlTaskListener.onCancelTask();
        }
        super.onDestroy();
    }

    /**
     * Each call builds a fresh task. The OnControlTaskListener wrapper holds both start and
     * cancel, so onDestroy can stop this same task.
     */
    private void loadCata() {
        cataLoadTask = new ContentCenterVideoCataLoadTask(mActivity);
        cataLoadTask.setAsyncTaskListener(this);
        mControlTaskListener = new OnControlTaskListener() {

            @Override
            public void onExecuteTask() {
                cataLoadTask.execute(new String[] { url });
            }

            @Override
            public void onCancelTask() {
                cataLoadTask.cancel(true);
            }
        };
        mControlTaskListener.onExecuteTask();
    }

    @Override
    public void onPreExecute() {
        cataInfos.clear();
        pbCataWait.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPostExecute(Object obj) {
        // Items added in onUpdateProgress reach the list only here, after the whole load ends.
        adapter.notifyDataSetChanged();
        pbCataWait.setVisibility(View.GONE);
        // A load counts as a success only with two or more categories. For example, a single
        // category or an empty list both count as failed.
        boolean isSuccess = cataInfos != null && cataInfos.size() > 1;
        if (!isFromInitialLoad && !isSuccess) {
            ToastManager.showTextToast(mActivity, "获取分类信息失败");
        }
    }

    @Override
    public void onUpdateProgress(Object obj) {
        // Each progress value is cast to RssCataInfo, so any other IResourceInfo type throws
        // ClassCastException.
        IResourceInfo resource = (IResourceInfo) obj;
        cataInfos.add((RssCataInfo) resource);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The item id equals the position, and the position indexes cataInfos directly, so the
        // tapped row's RssCataInfo object itself goes into the intent.
        RssCataInfo namedInfo = (RssCataInfo) adapter.getItem(position);

        Intent intent = new Intent(mActivity, AudioContentActivity.class);
        intent.putExtra("RssCataInfo", namedInfo);
        intent.putExtra("isSearch",false);
        intent.putExtra("keyWord", "");

        startActivity(intent);
        // Called right after startActivity, so the new screen slides in from the right while this
        // one scales out to the left.
        this.getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.scale_out_left);
    }

}
