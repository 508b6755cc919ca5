/*
 * Binds a mixed list of resources to rows of one layout: category entries become plain rows with
 * an arrow and an intro text, while channel and web app entries show a local icon and an add
 * button that toggles their subscription. Each row keeps a ViewHolder in its tag, and getView
 * picks a binder by the item's runtime type. The button listener flips the item's addState between
 * 2 (added) and 0. It either removes the record through the collections DAO or starts an add task,
 * and reports the change with the current cataId to the SubscriptionListener. The DAO, listener
 * and cataId are set after construction, and each is null until its setter runs.
 */
package com.gartetor.ui.contentcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.IResourceInfo;
import com.gartetor.document.RssCataInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.WebAppInfo;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.logic.AddAppTask;
import com.gartetor.logic.AddSubscriptionTask;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.belvoro.R;

import java.util.List;

public class ContentCenterResourceAdapter extends BaseAdapter {
    
    private Context mContext;
    /**
     * The caller's own list, held without copying; clear and add change it in place, and
     * getResourcesList hands the same object back.
     */
    private List<IResourceInfo> resources;
    private SSImageLoader mImageLoader = SSImageLoader.getInstance();
    private LayoutInflater layoutInflater;
    
    private SqliteCollectionsDao collectionsDao;
    private SubscriptionListener subscriptionListener;
    /**
     * Category id passed unchanged to every SubscriptionListener callback; it stays null unless
     * setCataId is called.
     */
    private String cataId;
    
    public ContentCenterResourceAdapter(Context context, List<IResourceInfo> resources) {
        mContext = context;
        this.resources = resources;
        this.layoutInflater = LayoutInflater.from(context);
    }
    
    /**
     * Empties the caller's list in place, then notifies so the list redraws with no rows.
     */
    public void clear() {
        resources.clear();
        notifyDataSetChanged();
    }
    
    public void add(IResourceInfo resource) {
        resources.add(resource);
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Object getItem(int position) {
        return resources.get(position);
    }

    /**
     * Every position reports id 0, so items are told apart only by position through getItem.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh row pays for inflation and the four findViewById lookups; a recycled row
        // gets its holder back from the tag set here.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            
            convertView = layoutInflater.inflate(R.layout.content_center_resource_item, null);
            viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.ivResourceLogo);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvResourceName);
            viewHolder.ibtnAdd = (ImageView) convertView.findViewById(R.id.ibtnAdd);
            viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Picks a binder by runtime type; an item of any other IResourceInfo type leaves a
        // recycled row showing whatever it was last bound to.
        IResourceInfo resourceInfo = resources.get(position);
        if (resourceInfo instanceof RssCataInfo) {
            setCataView((RssCataInfo)resourceInfo, viewHolder);
        } else if (resourceInfo instanceof RssChannelInfo) {
            setChannelView((RssChannelInfo)resourceInfo, viewHolder);
        } else if (resourceInfo instanceof WebAppInfo) {
            setAppView((WebAppInfo)resourceInfo, viewHolder);
        }
        return convertView;
    }
    
    /**
     * Category rows reuse the same widgets as channel and app rows, so this must undo what those
     * binders set. The button becomes a non-clickable arrow with no listener, and the cover is
     * hidden and cleared so a recycled channel icon cannot show through.
     */
    private void setCataView(RssCataInfo cataInfo, ViewHolder viewHolder) {
        viewHolder.ibtnAdd.setImageResource(R.drawable.right_arrow);
        viewHolder.ibtnAdd.setOnClickListener(null);
        viewHolder.ibtnAdd.setClickable(false);
        viewHolder.ivCover.setVisibility(View.GONE);
        viewHolder.ivCover.setImageResource(android.R.color.transparent);
        viewHolder.tvDescription.setVisibility(View.VISIBLE);
        viewHolder.tvTitle.setText(cataInfo.getCataName());
        viewHolder.tvDescription.setText(cataInfo.getIntro());
        setCusCataView(cataInfo, viewHolder);
    }
    
    /**
     * Does nothing here; it runs last in setCataView, so a subclass can override it to change a
     * category row after its base fields are set.
     */
    public void setCusCataView(RssCataInfo cataInfo, ViewHolder viewHolder) {
        
    }
    
    /**
     * Shows the cover and the button and hides the description, reversing what setCataView did to
     * a recycled row. The icon is read from the local path derived from the channel uuid and falls
     * back to a transparent image when no bitmap comes back.
     */
    private void setChannelView(RssChannelInfo channelInfo, ViewHolder viewHolder) {
        viewHolder.ibtnAdd.setVisibility(View.VISIBLE);
        viewHolder.ibtnAdd.setImageResource(R.drawable.channel_btn_add);
        viewHolder.ivCover.setVisibility(View.VISIBLE);
        viewHolder.tvDescription.setVisibility(View.GONE);
        
        String path = ResourcePathGenerator.getLocalIconPathById(channelInfo.getUuid());
        Bitmap bmp = mImageLoader.loadLocalImageSync(path);
        viewHolder.tvTitle.setText(channelInfo.getChannel());
        setIVCover(viewHolder, bmp, "icon_logo_rss", android.R.color.transparent);
        
        // 2 is the state the click handler stores after adding, so it shows the done icon; 0 or
        // any other value shows the add icon.
        if (channelInfo.getAddState() == 2) {
            viewHolder.ibtnAdd.setImageResource(R.drawable.rss_offline_downloading_done);
        } else {
            viewHolder.ibtnAdd.setImageResource(R.drawable.channel_btn_add);
        }
        // A new listener per bind captures this item, so a recycled button acts on the item now
        // shown. setOnClickListener also makes the button clickable again after setCataView turned
        // that off.
        viewHolder.ibtnAdd.setOnClickListener(new AddBtnClickListener(channelInfo));
    }
    
    /**
     * Same steps as setChannelView, but the icon path is keyed by the app id and the fallback
     * cover is the default resource logo.
     */
    public void setAppView(WebAppInfo appInfo, ViewHolder viewHolder) {
        viewHolder.ibtnAdd.setVisibility(View.VISIBLE);
        viewHolder.ivCover.setVisibility(View.VISIBLE);
        viewHolder.tvDescription.setVisibility(View.GONE);
        
        String path = ResourcePathGenerator.getLocalIconPathById(appInfo.getId());
        Bitmap bmp = mImageLoader.loadLocalImageSync(path);
        viewHolder.tvTitle.setText(appInfo.getName());
        setIVCover(viewHolder, bmp, "icon_logo_app", R.drawable.resource_logo_default);
        
        if (appInfo.getAddState() == 2) {
            viewHolder.ibtnAdd.setImageResource(R.drawable.rss_offline_downloading_done);
        } else {
            viewHolder.ibtnAdd.setImageResource(R.drawable.channel_btn_add);
        }
        viewHolder.ibtnAdd.setOnClickListener(new AddBtnClickListener(appInfo));
    }

    /**
     * Shows the loaded bitmap, otherwise the given fallback resource. For example, a channel with
     * no icon file gets a transparent cover, while an app gets the default logo.
     */
    private void setIVCover(ViewHolder viewHolder, Bitmap bmp, String name, int channelDefaultIcon) {
        if (bmp != null) {
            viewHolder.ivCover.setImageBitmap(bmp);
        } else {
            viewHolder.ivCover.setImageResource(channelDefaultIcon);
        }
    }
    
    /**
     * Toggles the subscription of one channel or app item. Removing is immediate: the state drops
     * to 0, the icon resets, and the DAO record is deleted before the listener hears of it. Adding
     * flips the state to 2 and the icon before the task runs, and the listener is told only from
     * the task's onPostExecute.
     */
    private class AddBtnClickListener implements View.OnClickListener {
        private IResourceInfo resource;
        
        public AddBtnClickListener(IResourceInfo resource) {
            this.resource = resource;
        }

        @Override
        public void onClick(final View v) {
            if (resource instanceof RssChannelInfo) {
                final RssChannelInfo channelInfo = (RssChannelInfo) resource;
                // The state lives on the model item, so a change made here also drives the icon on
                // any later getView for this item.
                if (channelInfo.getAddState() == 2) {
                    channelInfo.setAddState(0);
                    ((ImageView)v).setImageResource(R.drawable.channel_btn_add);
                    // Removal is keyed by the channel uuid plus the logged-in school id and
                    // username; without a DAO only the in-memory state and icon change.
                    if (collectionsDao != null) {
                        int schoolId = SaveLoginInfo.getSchoolId(v.getContext());
                        String username = SaveLoginInfo.getUsername(v.getContext());
                        collectionsDao.delete(channelInfo.getUuid(), schoolId, username);
                    }
                    if (subscriptionListener != null) {
                        subscriptionListener.onDelSubscription(cataId, channelInfo);
                    }
                } else {
                    channelInfo.setAddState(2);
                    ((ImageView)v).setImageResource(R.drawable.rss_offline_downloading_done);
                    AddSubscriptionTask task = new AddSubscriptionTask(v.getContext(), collectionsDao);
                    task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
                        @Override
                        public void onPostExecute(Object obj) {
                            if (subscriptionListener != null) {
                                subscriptionListener.onAddSubscription(cataId, channelInfo);
                            }
                        }
                    });
                    // The callback is attached before the task runs, so the add notice can reach
                    // the listener.
                    task.executeSync(channelInfo);
                }
            } else if (resource instanceof WebAppInfo) {
                final WebAppInfo appInfo = (WebAppInfo) resource;
                if (appInfo.getAddState() == 2) {
                    appInfo.setAddState(0);
                    ((ImageView)v).setImageResource(R.drawable.channel_btn_add);
                    if (collectionsDao != null) {
                        int schoolId = SaveLoginInfo.getSchoolId(v.getContext());
                        String username = SaveLoginInfo.getUsername(v.getContext());
                        // Apps are removed by their id, with the same school and user keys as
                        // channels.
                        collectionsDao.delete(appInfo.getId(), schoolId, username);
                    }
                    if (subscriptionListener != null) {
                        subscriptionListener.onDelSubscription(cataId, appInfo);
                    }
                } else {
                    appInfo.setAddState(2);
                    ((ImageView)v).setImageResource(R.drawable.rss_offline_downloading_done);
                    AddAppTask task = new AddAppTask(v.getContext(), collectionsDao);
                    task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
                        @Override
                        public void onPostExecute(Object obj) {
                            if (subscriptionListener != null) {
                                subscriptionListener.onAddSubscription(cataId, appInfo);
                            }
                        }
                    });
                    task.executeSync(appInfo);
                }
            }
            
            // Runs on every click, add or remove, and even for an item of another type, stamping
            // the current time as the subscription version.
            RssSharedData.saveSubscriptionVersion(v.getContext(), System.currentTimeMillis());
        }
    }
    
    /**
     * Public, as the public setCusCataView and setAppView take it in their signatures.
     */
    public class ViewHolder {
        public ImageView ivCover;
        public TextView tvTitle;
        public TextView tvDescription;
        public ImageView ibtnAdd;
    }
    
    public SqliteCollectionsDao getCollectionsDao() {
        return collectionsDao;
    }

    public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
        this.collectionsDao = collectionsDao;
    }

    public SubscriptionListener getSubscriptionListener() {
        return subscriptionListener;
    }

    public void setSubscriptionListener(SubscriptionListener subscriptionListener) {
        this.subscriptionListener = subscriptionListener;
    }
    
    /**
     * Both callbacks receive the adapter's cataId, which may be null, and the item whose addState
     * has just changed.
     */
    public interface SubscriptionListener {
        public void onAddSubscription(String cataId, IResourceInfo resource);
        public void onDelSubscription(String cataId, IResourceInfo resource);
    }

    public List<IResourceInfo> getResourcesList() {
        return resources;
    }

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }
}
