/*
 * Backs a grid of micro videos, binding cover, title, grouped play count and length to each cell,
 * and opens the player when a cover is tapped. Covers are read only from the local image cache, so
 * no download happens here. Each cell's ViewHolder is stored as the tag of both the cell and its
 * cover image, so the cover's touch and click listeners can find the video bound to that cell. add
 * and clear hand both the list change and the refresh to the UI thread. startPlayActivity is
 * static and is also called by ImageScrollFragment's pages.
 */
package com.gartetor.fragment.tittlevideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.document.MicroVideoInfo;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.belvoro.R;

import java.util.List;

class MyTittleVideoAdapter extends BaseAdapter implements View.OnClickListener, View.OnTouchListener {
    class ViewHolder {
        public ImageView ivCover;
        public View rlCover;
        public ImageView ivCoverTop;
        public TextView tvTitle;
        /**
         * The video currently bound to this cell. It is replaced on every bind and read by
         * onClick.
         */
        public MicroVideoInfo tittleVideoInfo;
        public TextView tvPlayTime;
        public TextView tvPlayLength;
    }


    /**
     * The caller's list, kept by reference, so add and clear change the caller's list too.
     */
    private List<MicroVideoInfo> tittleInfos;
    private FragmentActivity activity;
    private SSImageLoader mImageLoader = SSImageLoader.getInstance();

    public MyTittleVideoAdapter(FragmentActivity activity, List<MicroVideoInfo> videoInfos) {
        this.activity = activity;
        this.tittleInfos = videoInfos;
    }

    @Override
    public int getCount() {
        return tittleInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        MyTittleVideoAdapter.ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new MyTittleVideoAdapter.ViewHolder();
            // Inflated against the parent without attaching, so the item root's layout params
            // apply inside the grid.
            convertView = activity.getLayoutInflater().inflate(R.layout.tittlevideo_gv_item, viewGroup, false);
            viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
            viewHolder.rlCover = convertView.findViewById(R.id.rlCover);
            viewHolder.ivCoverTop = (ImageView) convertView.findViewById(R.id.ivCoverTop);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.tvPlayTime = (TextView) convertView.findViewById(R.id.tvPlayTime);
            viewHolder.tvPlayLength = (TextView) convertView.findViewById(R.id.tvPlayLength);
            // The touch listener is set once per created cell. The click listener and the tag are
            // set again on every bind below.
            viewHolder.ivCover.setOnTouchListener(this);
            viewHolder.ivCover.setTag(viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyTittleVideoAdapter.ViewHolder) convertView.getTag();
        }
        viewHolder.ivCover.setOnClickListener(this);
        viewHolder.ivCover.setTag(viewHolder);
        MicroVideoInfo recommendInfo = tittleInfos.get(i);
        viewHolder.tittleVideoInfo = recommendInfo;
        Bitmap bitmap = null;
        // The cache is consulted only when the video has a cover URL; otherwise bitmap stays null.
        if (recommendInfo.getCover() != null) {
            final String imageLocalPath = ResourcePathGenerator.getLocalImagePathByUrlMd5(recommendInfo.getCover());
            bitmap = mImageLoader.loadLocalImageSync(imageLocalPath);
        }
        // A cell with no cached cover gets no background, and one with a cover gets the
        // storke_one_pix drawable as a frame.
        if (null == bitmap) {
            viewHolder.rlCover.setBackgroundResource(0);
        } else {
            viewHolder.rlCover.setBackgroundResource(R.drawable.storke_one_pix);
        }
        // A null bitmap also clears an image left over from a recycled cell.
        viewHolder.ivCover.setImageBitmap(bitmap);
        viewHolder.tvTitle.setText(recommendInfo.getVideoName());
        viewHolder.tvPlayTime.setText(dealPlayTimes(recommendInfo));
        viewHolder.tvPlayLength.setText(recommendInfo.getLonger());
        return convertView;
    }

    /**
     * Builds the play count digit by digit from the right and inserts a comma after every third
     * digit. 1234 gives "4", "34", "234", then ",234" and finally "1,234". A count of 0 or below
     * returns an empty string.
     */
    private String dealPlayTimes(MicroVideoInfo info) {
        int playTime = info.getPlaytimes();
        StringBuffer sb = new StringBuffer();
        int count = 0;
        while (playTime > 0) {
            int playAdd = playTime % 10;
            sb.insert(0, playAdd);
            playTime = playTime / 10;
            count++;
            // A comma is added only while digits remain, so 123456 gives "123,456" and not
            // ",123,456".
            if (count % 3 == 0 && playTime > 0) {
                sb.insert(0, ",");
            }
        }
        return sb.toString();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        MyTittleVideoAdapter.ViewHolder viewHolder = (MyTittleVideoAdapter.ViewHolder) view.getTag();
        // The overlay image is shown while the cover is pressed and hidden again on release or
        // cancel.
        if (action == MotionEvent.ACTION_DOWN) {
            viewHolder.ivCoverTop.setVisibility(View.VISIBLE);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            viewHolder.ivCoverTop.setVisibility(View.GONE);
        }
        // Returning false leaves the event unconsumed, so the click listener still gets the tap.
        return false;
    }


    public void clear() {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so from another thread the change happens later.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tittleInfos.clear();
                notifyDataSetChanged();
            }
        });
    }

    public void add(final MicroVideoInfo recommendInfo) {
        // Appends on the UI thread and refreshes the grid in the same step, in the same way as
        // clear.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tittleInfos.add(recommendInfo);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The tag set in getView leads to the holder and so to the video bound to the tapped cell.
        MyTittleVideoAdapter.ViewHolder viewHolder = (MyTittleVideoAdapter.ViewHolder) view.getTag();
        MicroVideoInfo tittleVideoInfo = viewHolder.tittleVideoInfo;
        MyTittleVideoAdapter.startPlayActivity(activity, tittleVideoInfo);
    }

    /**
     * Copies a MicroVideoInfo into the VideoSeriesInfo and SSVideoPlayListBean that the player
     * receives. Numeric values such as the play count and the id are turned into strings by
     * concatenation with "". The one cover URL fills both cover and large cover, and getVideodxid
     * serves as both series id and video id.
     */
    public static void startPlayActivity(Activity activity, MicroVideoInfo tittleVideoInfo) {
        VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
        seriesInfo.setSerid("" + tittleVideoInfo.getVideodxid());
        seriesInfo.setTitle(tittleVideoInfo.getVideoName());
        seriesInfo.setCover(tittleVideoInfo.getCover());
        seriesInfo.setAbstracts(tittleVideoInfo.getSummary());
        seriesInfo.setCoverLarge(tittleVideoInfo.getCover());
        seriesInfo.setKeywords(tittleVideoInfo.getKeyword());
        seriesInfo.setKeySpeaker(tittleVideoInfo.getAuthor());
        seriesInfo.setSpeakerIntroduction(tittleVideoInfo.getAuthorIntroductor());
        seriesInfo.setPlaytimes("" + tittleVideoInfo.getPlaytimes());
        SSVideoPlayListBean playListBean = new SSVideoPlayListBean();
        playListBean.setStrAbstract(tittleVideoInfo.getSummary());
        playListBean.setStrM3u8Url(tittleVideoInfo.getIphoneAddr());
        playListBean.setStrPlayTimes("" + tittleVideoInfo.getPlaytimes());
        playListBean.setStrRemoteCoverUrl(tittleVideoInfo.getCover());
        playListBean.setStrSpeaker(tittleVideoInfo.getAuthor());
        playListBean.setStrVideoId(tittleVideoInfo.getVideodxid());
        playListBean.setStrVideoName(tittleVideoInfo.getVideoName());
        playListBean.setStrVideoRemoteUrl(tittleVideoInfo.getPath());
        playListBean.setStrSeriesId(tittleVideoInfo.getVideodxid());

        // Both objects travel as Serializable extras under "SeriesInfo" and "playListBean",
        // together with the fixed videoType 1, canTraceAfter true, from "tittlevideo" and moduleId
        // 2.
        Intent intent = new Intent(activity, SsvideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SeriesInfo", seriesInfo);
        bundle.putSerializable("playListBean", playListBean);
        bundle.putInt("videoType", 1);
        bundle.putBoolean("canTraceAfter", true);
        bundle.putString("from", "tittlevideo");
        bundle.putInt("moduleId", 2);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
