/*
 * Loads a list of resource catalogs from a web feed, shows each catalog's name in a list, and
 * opens a channel screen for the catalog the user taps. onActivityCreated builds the request URL
 * from the stored school and area ids, the product settings and the screen density, then starts a
 * load task. This fragment is the task's listener: onPreExecute clears the shared cataInfos list
 * and shows the spinner, onUpdateProgress appends each result as it arrives, and onPostExecute
 * refreshes the adapter and hides the spinner. The adapter reads cataInfos directly, and onDestroy
 * cancels the running task through the control listener.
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
import com.gartetor.logic.ContentCenterResourceLoadTask;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.OnControlTaskListener;

import java.util.ArrayList;
import java.util.List;

public class ContentCenterResourceFragment extends Fragment implements
        AsyncTaskListener, AdapterView.OnItemClickListener {
    private MyAllClassAdapter adapter;
    private ListView lvCataContent;
    private View pbCataWait;
    /**
     * The load callbacks fill this list and the adapter reads it. It is created once and only
     * cleared and refilled, so the adapter always points at the same list.
     */
    private List<RssCataInfo> cataInfos = new ArrayList<RssCataInfo>();

    private ContentCenterResourceLoadTask cataLoadTask;
    private OnControlTaskListener mControlTaskListener;

    private String url;

    private Activity mActivity;

    /**
     * Kept so that getView can inflate rows. It is set in onCreateView, so no row can be built
     * before the fragment's view exists.
     */
    LayoutInflater mInflater;

    private boolean isFromInitialLoad;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.mActivity = activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vContainer = inflater.inflate(R.layout.opencoursecata_fragment_layout, null);
        lvCataContent = (ListView) vContainer.findViewById(R.id.lvcata);
        pbCataWait = vContainer.findViewById(R.id.pbContentWait);
        mInflater = inflater;
        return vContainer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is attached here rather than in onCreateView, after lvCataContent has been
        // found.
        adapter = new MyAllClassAdapter();
        lvCataContent.setAdapter(adapter);
        lvCataContent.setOnItemClickListener(this);

        isFromInitialLoad = true;
        int schoolId = SaveLoginInfo.getSchoolId(mActivity);
        int areaId = SaveLoginInfo.getAreaId(mActivity);
        // The values fill the template in this order: product id, area id, school id, client type,
        // version, density dpi. wrapUrl fills any page placeholder later.
        url = String.format(WebInterfaces.RESOURCE_CATALOG_APP_RSS, ProductConfig.productId,
                areaId, schoolId,
                ProductConfig.clientType , ProductConfig.version ,
                DisplayUtil.getDisplayMetrics(mActivity.getApplicationContext()).densityDpi);
        // This must run after url is assigned, because the task is executed with wrapUrl(url, 1).
        loadCata();
    }

    @Override
    public void onDestroy() {
        // The listener is null only if loadCata never ran, for example when the fragment is
        // destroyed before onActivityCreated.
        if (mControlTaskListener != null) {
            mControlTaskListener.onCancelTask();
        }
        super.onDestroy();
    }

    private void loadCata() {
        // A new task and listener are built together. The listener captures this task, so
        // onCancelTask in onDestroy cancels the same instance that was started.
        cataLoadTask = new ContentCenterResourceLoadTask(mActivity);
        cataLoadTask.setAsyncTaskListener(this);
        mControlTaskListener = new OnControlTaskListener() {
            public void onExecuteTask() {
                int resType = -1;
                // Requests page 1 and passes resource type -1 as the second parameter, in string
                // form.
                cataLoadTask.execute(wrapUrl(url, 1), "" + resType);
            }

            public void onCancelTask() {
                cataLoadTask.cancel(true);
            }
        };
        mControlTaskListener.onExecuteTask();
    }

    // fills the page placeholder of the catalog url
    private String wrapUrl(String url, int curpage) {
        // For example, with curpage 1 every "p_a_g_e" becomes "1". A URL without the placeholder
        // is returned unchanged.
        return url.replace("p_a_g_e", "" + curpage);
    }

    @Override
    public void onPreExecute() {
        // Clearing first keeps a repeated load from duplicating entries. The adapter is not
        // notified here.
        cataInfos.clear();
        pbCataWait.setVisibility(View.VISIBLE);

    }

    public void onPostExecute(Object obj) {
        // Items appended in onUpdateProgress become visible only at this point, since the adapter
        // is notified once, at the end.
        adapter.notifyDataSetChanged();
        pbCataWait.setVisibility(View.GONE);

        // The failure toast applies only to loads that are not the initial one and that end with
        // one catalog or none.
        if (!isFromInitialLoad) {
            boolean needAddMore = cataInfos.size() > 1;
            if (!needAddMore) {
                ToastManager.showTextToast(mActivity, "获取分类信息失败");
            }
        }
    }

    public void onUpdateProgress(Object obj) {
        IResourceInfo resource = (IResourceInfo)obj;
        if(resource instanceof RssCataInfo){
            RssCataInfo cataInfo = (RssCataInfo)resource;
            // A catalog whose name equals this label is dropped and never listed.
            if(cataInfo.getCataName().equals("所有应用")){
                return;
            }
        }
            // Every other result is cast to RssCataInfo and appended. It stays hidden until
            // onPostExecute refreshes the adapter.
            cataInfos.add((RssCataInfo) resource);
    }

    /**
     * Reads cataInfos directly. Positions index into that list, and each item id equals its
     * position.
     */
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
            // A recycled row is reused as is. A new row is inflated with attachToRoot false,
            // because the ListView attaches rows itself.
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.np_area_item, parent, false);
            }
            TextView tvItem = (TextView) convertView.findViewById(R.id.tvNPareaName);
            tvItem.setText(cataInfos.get(position).getCataName());
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped catalog is looked up through the adapter and sent to the channel screen under
        // the key "RssCataInfo".
        RssCataInfo namedInfo = (RssCataInfo)adapter.getItem(position);
        Intent intent = new Intent(mActivity, ContentCenterChannalActivity.class);
        intent.putExtra("RssCataInfo",namedInfo);
        startActivity(intent);
        // This is called right after startActivity so that the slide animation applies to this
        // launch.
        getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.scale_out_left);
    }
}
