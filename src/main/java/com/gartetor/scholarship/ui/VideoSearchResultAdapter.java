/*
 * Builds ListView rows for video series, each map holding a VideoSeriesInfo under the key
 * "videoInfo". getView inflates the row layout only when no recycled view is given and caches its
 * child views in a ListItemView tag, then hands the row to setView, which subclasses may override.
 * setView shows the title, the speaker with a "主讲人：" prefix and a cover decoded synchronously from
 * a local path derived from the series id. A map without a VideoSeriesInfo leaves the row as it
 * was, so a recycled row keeps the previous item's content.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.video.document.VideoSeriesInfo;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.scholarship.R;
import com.gartetor.util.TextUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class VideoSearchResultAdapter extends BaseAdapter{
    
    protected static final String TAG = VideoSearchResultAdapter.class.getSimpleName();
    
    protected static final int ACTIVITY_PATH_REQUEST = 1026561;

    private LayoutInflater listContainer;
    protected List<Map<String, Object>> list;
    private int layoutRes;

    private Context context;
    private SSImageLoader mImageLoader = SSImageLoader.getInstance();

    public VideoSearchResultAdapter(Context context,List<Map<String, Object>> list){
        this.list = list;
        this.listContainer = LayoutInflater.from(context);
        // Uses the video search result item layout as the row layout.
        this.layoutRes = R.layout.video_search_result_list_item;
        this.context = context;
    }
    
    /**
     * @param context
     * @param list
     * @param layout 列表项布局
     */
    public VideoSearchResultAdapter(Context context,List<Map<String, Object>> list, int layout){
        this.list = list;
        this.listContainer = LayoutInflater.from(context);
        this.layoutRes = layout;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must identify rows by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView;
        if(convertView == null){
            listItemView = new ListItemView();
            // The layout must contain ivSearchRstCover, tvSearchRstTitle and tvSearchRstAuthor,
            // because setView uses them without null checks; the null parent means the root's XML
            // layout parameters are not applied.
            convertView  = listContainer.inflate(layoutRes, null);
            listItemView.ivCover = (ImageView) convertView.findViewById(R.id.ivSearchRstCover);
            listItemView.tvTitle = (TextView)convertView.findViewById(R.id.tvSearchRstTitle);
            listItemView.tvAuthor = (TextView)convertView.findViewById(R.id.tvSearchRstAuthor);
            
            convertView.setTag(listItemView);
        }else{
            listItemView = (ListItemView)convertView.getTag();
        }

        setView(position,listItemView);
        
        return convertView;
    }
    
    /**
     * Expects a position within the list; there is no empty-list guard, so an out-of-range
     * position throws from list.get.
     */
    protected void setView(int position,ListItemView listItemView) {
        //获取list数据
        Map<String, Object> in =  list.get(position);
        VideoSeriesInfo resultInfo = (VideoSeriesInfo)in.get("videoInfo");
        if (resultInfo != null) {
            listItemView.tvTitle.setText(resultInfo.getTitle());
            listItemView.tvAuthor.setText("主讲人："+resultInfo.getKeySpeaker());
        	Bitmap bitmap = null;
            String coverPath = ResourcePathGenerator.getLocalResourceCoverPath(resultInfo.getSerid());
            // A blank path or a missing file leaves bitmap null, which selects the loading
            // placeholder.
            if(!TextUtils.isBlank(coverPath)){
                File bmpFile = new File(coverPath);
                if (bmpFile.exists()) {
                    // Decodes on the calling thread, which for getView is the UI thread.
                    bitmap = mImageLoader.loadImageSync(Uri.fromFile(bmpFile).toString());
                }
            }
            if(bitmap != null){
                listItemView.ivCover.setImageBitmap(bitmap);
                listItemView.ivCover.setBackgroundResource(R.drawable.video_cover_bg);
            }else{
                // Clearing the image keeps a recycled row from showing the previous item's cover
                // over the placeholder.
                listItemView.ivCover.setBackgroundResource(R.drawable.video_loading_cover);
                listItemView.ivCover.setImageDrawable(null);
            }
        }
    }
    
    /**
     * listItemView  类
     *
     */
    public final class ListItemView{
        public ImageView ivCover;
        public TextView tvTitle;
        public TextView tvAuthor;
    }
}
