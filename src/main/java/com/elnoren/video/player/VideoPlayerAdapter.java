/*
 * List adapter that shows each play-list entry as a TextView button and highlights the entry at
 * currentPlay. A click asks btnClickListener first; only a true result moves the highlight and
 * redraws the list. The type field picks the label: 2 shows the file name, and 1 parses the video
 * name as an integer episode number. Views are reused through a GridViewItem holder stored in each
 * view's tag.
 */
package com.elnoren.video.player;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.video.R;
import com.elnoren.video.database.SSVideoPlayListBean;

import java.util.List;

public class VideoPlayerAdapter extends BaseAdapter {

	interface BtnClickListener {
		boolean btnClick(int position);
	}

	public class GridViewItem {
		public TextView tvNum;
	}

	private List<SSVideoPlayListBean> list;

	private LayoutInflater inflater;

	private Context context;

	public BtnClickListener btnClickListener;

	private int layoutId;

	/**
	 * -1 means no entry is highlighted.
	 */
	private int currentPlay = -1;

	/**
	 * Label mode used by getView; the default 1 formats episode numbers.
	 */
	private int type = 1;

	public VideoPlayerAdapter(Context context, List<SSVideoPlayListBean> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		layoutId = R.layout.video_play_list_item;
	}

	public VideoPlayerAdapter(Context context, List<SSVideoPlayListBean> list, int layoutId) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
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
		return 0;
	}

	/**
	 * Both highlight branches set background and text color, because a reused view may still carry
	 * another row's styling. With type 1, a video name of "3" becomes "第3集". With any type other
	 * than 1 or 2, the text keeps whatever the reused view showed.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridViewItem gridViewItem;
		if (convertView == null) {
			gridViewItem = new GridViewItem();
			convertView = inflater.inflate(layoutId, null);
			gridViewItem.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
			convertView.setTag(gridViewItem);

		} else {
			gridViewItem = (GridViewItem) convertView.getTag();
		}
		if (currentPlay == position) {
			gridViewItem.tvNum.setBackgroundResource(R.drawable.video_list_btn_selected_bg);
			gridViewItem.tvNum.setTextColor(Color.rgb(14, 111, 231));
		} else {
			gridViewItem.tvNum.setBackgroundResource(R.drawable.video_list_btn_normal_bg);
			gridViewItem.tvNum.setTextColor(Color.WHITE);
		}
		SSVideoPlayListBean playListBean = list.get(position);
		if (type == 2) {
			gridViewItem.tvNum.setText(playListBean.getStrVideoFileName());
		} else if (type == 1) {
			gridViewItem.tvNum.setText(String.format("第%d集", Integer.parseInt(playListBean.getStrVideoName())));
		}
		// A new listener is attached on every bind and captures this row's final position, so a
		// reused view reports the position it shows now.
		gridViewItem.tvNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (btnClickListener != null) {
					boolean result = btnClickListener.btnClick(position);
					if (result) {
						currentPlay = position;
						notifyDataSetChanged();
					}
				}
			}
		});
		return convertView;
	}

	public int getCurrentPlay() {
		return currentPlay;
	}

	/**
	 * Only stores the index; rows already drawn keep their old highlight until the adapter redraws
	 * them.
	 */
	public void setCurrentPlay(int currentPlay) {
		this.currentPlay = currentPlay;
	}

	public BtnClickListener getBtnClickListener() {
		return btnClickListener;
	}

	public void setBtnClickListener(BtnClickListener btnClickListener) {
		this.btnClickListener = btnClickListener;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
