/*
 * Binds a list of RssDownloadCollectionsInfo entries to download_list_item rows, showing each
 * site's name plus a state icon and optional label chosen from its percent value. Rows are
 * recycled through a ViewHolder kept as the row's tag, so the three child lookups happen only when
 * a row is first inflated.
 */
package com.gartetor.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.document.RssDownloadCollectionsInfo;
import com.belvoro.R;

import java.util.List;

public class DownLoadAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	List<RssDownloadCollectionsInfo> downCollectionsList;

	public DownLoadAdapter(Context context, List<RssDownloadCollectionsInfo> downList) {
		inflater=LayoutInflater.from(context);
		this.downCollectionsList = downList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows instead of throwing.
		return (downCollectionsList==null)?0:downCollectionsList.size();
	}

	@Override
	public Object getItem(int position) {
		return downCollectionsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        
		ViewHolder vh;
		RssDownloadCollectionsInfo rci=downCollectionsList.get(position);
		// A new row is inflated and its holder cached in the tag, while a recycled convertView
		// reuses its holder; each branch below resets both the icon and the label visibility, so
		// state left from the row's previous item does not show.
		if(convertView==null){
			vh=new ViewHolder();
			convertView=inflater.inflate(R.layout.download_list_item,null);
			
			vh.tvName=(TextView) convertView.findViewById(R.id.tv_downloadName);
			vh.tvLable=(TextView) convertView.findViewById(R.id.tv_downloadLable);
			vh.ivState=(ImageView) convertView.findViewById(R.id.iv_downloadState);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		vh.tvName.setText(rci.getSiteName());
		// percent: -1 waiting, -2 failed, -3 cancelled, 0..100 progress
		if(rci.getPercent()==-1){
			vh.ivState.setBackgroundResource(R.drawable.rss_offline_downloading_waiting);
			vh.tvLable.setVisibility(View.GONE);
		}else if(rci.getPercent()==-2){
			vh.ivState.setBackgroundResource(R.drawable.rss_offline_downloading_error);
			vh.tvLable.setVisibility(View.GONE);
			vh.tvLable.setText("下载失败");
		}else if(rci.getPercent()==-3){
			// Resource 0 clears the state icon, leaving only the label.
			vh.ivState.setBackgroundResource(0);
			vh.tvLable.setText("取消下载");
			vh.tvLable.setVisibility(View.VISIBLE);
		}else if(rci.getPercent()>=0&&rci.getPercent()<100){
			vh.ivState.setBackgroundResource(R.drawable.rss_offline_downloading);
			vh.tvLable.setText(rci.getPercent()+"%");
			vh.tvLable.setVisibility(View.VISIBLE);
		}else if(rci.getPercent()==100){
			vh.tvLable.setVisibility(View.GONE);
			vh.ivState.setBackgroundResource(R.drawable.rss_offline_downloading_done);
		} 
		return convertView;
	}

	static class ViewHolder{
		TextView tvName;
		ImageView ivState;
		TextView tvLable;
	}
}
