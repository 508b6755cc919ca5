/*
 * Binds a list of RSS channels to rows of a chosen layout, each with a cover image, title and an
 * add button that toggles the channel's subscription. Covers come from a local file derived from
 * the image URL. A missing file starts a download that saves the image there for later binds, and
 * setBitmapScaled above 1 scales covers down on load. The button either deletes the channel's
 * collection record at once or runs an AddSubscriptionTask and marks the channel added only when
 * that task finishes, reporting each change to the SubscriptionListener. Setting the added flag
 * turns off row recycling.
 */
package com.gartetor.ui.contentcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.logic.AddSubscriptionTask;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.Utils;
import com.belvoro.R;

import java.util.List;

public class NPChannelAdapter extends BaseAdapter {
    
    private Context context;
    private List<RssChannelInfo> channelList;
    private SSImageLoader mImageLoader = SSImageLoader.getInstance();
    private SqliteCollectionsDao collectionsDao;
    private LayoutInflater layoutInflater;
    private int layoutId;
    private SubscriptionListener subscriptionListener;
    /**
     * When true, getView inflates a new row on every call instead of reusing convertView.
     */
    private boolean isAdded = false;
    /**
     * Scale factor for covers; the default 0, like 1, loads them at full size.
     */
    private int scaled;
    
    public NPChannelAdapter(Context context, List<RssChannelInfo> channelList, int layoutId) {
        this.context = context;
        this.channelList = channelList;
        this.layoutId = layoutId;
        this.layoutInflater = LayoutInflater.from(context);
    }
    
    public NPChannelAdapter(Context context, List<RssChannelInfo> channelList) {
        // Defaults to the big channel list item layout; any layout passed to the other constructor
        // must contain the four view ids getView looks up.
        this(context, channelList, R.layout.rss_channel_big_list_item);
    }
    
    public void clear() {
        channelList.clear();
        notifyDataSetChanged();
    }
    
    /**
     * Unlike clear, this does not notify; callers must call notifyDataSetChanged for added
     * channels to appear.
     */
    public void add(RssChannelInfo channelInfo) {
        channelList.add(channelInfo);
    }

    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public Object getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is reused only when one is offered and the added flag is off.
        if (convertView == null || isAdded()) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(layoutId, null);
            viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.ivRssChannelLogo);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvRssChannelName);
            viewHolder.ibtnAdd = (ImageButton) convertView.findViewById(R.id.ibtnRssChannelAdd);
            viewHolder.tvAdded = (TextView) convertView.findViewById(R.id.tvRssChannelAdded);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        final RssChannelInfo channelInfo = channelList.get(position);
        
        // A null cover clears the image so a recycled row does not keep another channel's icon;
        // otherwise the file is read a second time for display.
        if (getImageBitmap(channelInfo) == null) {
            viewHolder.ivCover.setImageDrawable(null);
        } else {
            viewHolder.ivCover.setImageBitmap(getImageBitmap(channelInfo));
        }
        viewHolder.tvTitle.setText(channelInfo.getChannel());
        // 2 means subscribed and shows the done icon; the added label is hidden in both states, so
        // only the button icon differs.
        if (channelInfo.getAddState() == 2) {
            viewHolder.ibtnAdd.setImageResource(R.drawable.rss_offline_downloading_done);
            viewHolder.tvAdded.setVisibility(View.GONE);
        } else {
            viewHolder.tvAdded.setVisibility(View.GONE);
            viewHolder.ibtnAdd.setImageResource(R.drawable.channel_btn_add);
        }
        
        // Final copy so the listener can change this button's icon after the add task finishes.
        final ImageButton ibtnAddTmp = viewHolder.ibtnAdd;
        viewHolder.ibtnAdd.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (channelInfo.getAddState() == 2) {
                    channelInfo.setAddState(0);
                    ibtnAddTmp.setImageResource(R.drawable.channel_btn_add);
                    if (collectionsDao != null) {
                        int schoolId = SaveLoginInfo.getSchoolId(v.getContext());
                        String username = SaveLoginInfo.getUsername(v.getContext());
                        collectionsDao.delete(channelInfo.getUuid(), schoolId, username);
                    }
                    if (subscriptionListener != null) {
                        subscriptionListener.onDelSubscription(channelInfo);
                    }
                } else {
                    // Unlike removal, nothing changes on tap: state 2, the done icon and the
                    // listener call all wait for onPostExecute, so until then the button still
                    // shows the add icon.
                    AddSubscriptionTask task = new AddSubscriptionTask(context, collectionsDao);
                    task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
                        
                        @Override
                        public void onPostExecute(Object obj) {
                            channelInfo.setAddState(2);
                            ibtnAddTmp.setImageResource(R.drawable.rss_offline_downloading_done);
                            if (subscriptionListener != null) {
                                subscriptionListener.onAddSubscription(channelInfo);
                            }
                        }
                    });
                    task.execute(channelInfo);
                    
                }
                // Stamps the current time as the subscription version on every tap, add or remove.
                RssSharedData.saveSubscriptionVersion(context, System.currentTimeMillis());
            }
        });
        
        return convertView;
    }
    
    /**
     * Returns the cover from the local path derived from the image URL, or null. With scaled above
     * 1, the file is decoded once to learn its size, then decoded again at that size scaled down
     * by the factor. When no bitmap comes back, a download starts and its result is saved as PNG
     * to the same path. This call still returns null, so the image appears only when the row is
     * bound again.
     */
    private Bitmap getImageBitmap(final RssChannelInfo channelInfo) {
        Bitmap bmp;
        if (scaled > 1) {
            String path = ResourcePathGenerator.getLocalIconPathByUrlMd5(channelInfo.getImgUrl());
            bmp = mImageLoader.loadLocalImageSync(path);
            if (bmp != null) {
                ImageSize is = new ImageSize(bmp.getWidth(), bmp.getHeight());
                is.scaleDown(scaled);
                bmp = mImageLoader.loadLocalImageSync(path, is);
            }
            // Also reached when the file exists but the scaled decode returns null.
            if (bmp == null) {
                mImageLoader.loadImage(channelInfo.getImgUrl(), new SimpleOnLoadingListener() {
                    @Override
                    public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            Utils.savePNG(loadedImage, path);
                        }
                    }
                });
            }
        } else {
            String path = ResourcePathGenerator.getLocalIconPathByUrlMd5(channelInfo.getImgUrl());
            bmp = mImageLoader.loadLocalImageSync(path);
            if (bmp == null) {
                mImageLoader.loadImage(channelInfo.getImgUrl(), new SimpleOnLoadingListener() {
                    @Override
                    public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            Utils.savePNG(loadedImage, path);
                        }
                    }
                });
            }
        }
        return bmp;
    }
    
    public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
        this.collectionsDao = collectionsDao;
    }
    
    private class ViewHolder {
        public ImageView ivCover;
        public TextView tvTitle;
        public ImageButton ibtnAdd;
        public TextView tvAdded;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean isAdded) {
        this.isAdded = isAdded;
    }
    
    public SubscriptionListener getSubscriptionListener() {
        return subscriptionListener;
    }

    public void setSubscriptionListener(SubscriptionListener subscriptionListener) {
        this.subscriptionListener = subscriptionListener;
    }
    
    public void setBitmapScaled(int scaled) {
        this.scaled = scaled;
    }

    public interface SubscriptionListener {
        public void onAddSubscription(RssChannelInfo channelInfo);
        
        public void onDelSubscription(RssChannelInfo channelInfo);
    }
}
