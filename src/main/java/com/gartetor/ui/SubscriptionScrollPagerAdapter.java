/*
 * Binds a list of RssChannelInfo entries to tile views for a scrolling pager. A null entry is
 * drawn as an "add" tile and is left out of the count in edit mode. getView reuses a ViewHolder
 * kept in the view's tag, then setChannelView sends each non-null entry to a fixed-channel,
 * web-app or RSS layout, chosen by uuid and resource type. Tile colors come from MyStyle or, when
 * backgroundRandom is set, from a palette picked by getColor and stored per uuid in
 * SharedPreferences, so later binds and neighbouring tiles see the same color.
 * releaseViewResources clears the cover and background of tiles scrolled away.
 */
package com.gartetor.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.MyStyle;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.util.DisplayUtil;
import com.gartetor.widget.ScrollPagerAdapter;
import com.belvoro.R;

import java.util.List;
import java.util.Random;

public class SubscriptionScrollPagerAdapter extends ScrollPagerAdapter {

    /**
     * Holds the child views found once per inflated tile; getView stores it as the tile's tag, and
     * the touch listener and releaseViewResources read it back from there.
     */
    protected class ViewHolder {
        public View vContainer;
        public ImageView ivCover;
        public TextView tvTitle;
        public View vAddNotice;
        public ImageButton ibtnDelete;
        public ImageView ivAdd;
        public ImageView ivTag;
    }

    public interface OnItemDeleteListener {

        public void onDelete(RssChannelInfo book, int position);
    }

    private int coverImgWidthInPx = 0;
    private int coverImgHeightInPx = 0;
    protected Context context;
    private LayoutInflater layoutInflater;
    private List<RssChannelInfo> channelList;
    private SSImageLoader mImageLoader = SSImageLoader.getInstance();
    private int layoutId;
    private boolean editMode = false;
    private SqliteCollectionsDao collectionsDao;
    /**
     * One flag for every tile's delete button, so a single tap blocks deletes on all tiles until
     * the 500 ms reset runs.
     */
    private boolean canDelete = true;
    private OnItemDeleteListener onItemDeleteListener;
    private int[] mItemColors;
    private Random mRandom;
    /**
     * Preferences file "lib_zs", mapping each channel uuid to its chosen tile color; getInt
     * returning -1 means no color is stored yet.
     */
    private SharedPreferences sp;
    /**
     * When false, tiles use MyStyle's color resource; when true, each tile gets a palette color
     * from getColor.
     */
    private boolean backgroundRandom;

    public boolean isBackgroundRandom() {
        return backgroundRandom;
    }

    public void setBackgroundRandom(boolean backgroundRandom) {
        this.backgroundRandom = backgroundRandom;
    }

    public SubscriptionScrollPagerAdapter(Context context,
                                          List<RssChannelInfo> channelList) {
        this(context, channelList, R.layout.subscription_content_item);
    }

    public SubscriptionScrollPagerAdapter(Context context,
                                          List<RssChannelInfo> channelList, int layoutId) {
        this.context = context;
        this.channelList = channelList;
        this.layoutId = layoutId;
        layoutInflater = LayoutInflater.from(context);
        mItemColors = context.getResources().getIntArray(R.array.home_item_colors);
        mRandom = new Random();
        sp = context.getSharedPreferences("lib_zs", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        // In edit mode a trailing null (the add tile) is not counted, so [A, B, C, null] reports 3
        // tiles while editing and 4 otherwise; a list without a trailing null reports its full
        // size in both modes.
        return editMode && channelList.size() > 0
                && channelList.get(channelList.size() - 1) == null ? channelList
                .size() - 1 : channelList.size();
    }

    @Override
    public int getDataCount() {
        // Counts every slot except the last, treating the final entry as the add placeholder; for
        // [A, B, C, null] this gives 3.
        return channelList.size() - 1;
    }

    @Override
    public void exchange(int startPosition, int endPosition) {
        // The insert index applies to the list after removal: for [A, B, C, D], exchange(0, 2)
        // removes A to leave [B, C, D], then inserts it at 2, giving [B, C, A, D].
        RssChannelInfo channel = channelList.remove(startPosition);
        channelList.add(endPosition, channel);
    }

    @Override
    public View getView(int position, View convertView, boolean isCurScreen) {
        ViewHolder viewHolder;
        // Child lookups happen only on first inflation; recycled views bring their holder through
        // the tag, so each branch below must reset every field it uses.
        if (convertView == null) {
            convertView = layoutInflater.inflate(layoutId, null);

            viewHolder = new ViewHolder();
            viewHolder.vContainer = convertView.findViewById(R.id.vContainer);
            viewHolder.ivCover = (ImageView) convertView
                    .findViewById(R.id.ivSubscriptionItemCover);
            viewHolder.tvTitle = (TextView) convertView
                    .findViewById(R.id.tvSubscriptionItemTitle);
            viewHolder.vAddNotice = convertView
                    .findViewById(R.id.llSubscriptionAddNotice);
            viewHolder.ibtnDelete = (ImageButton) convertView
                    .findViewById(R.id.ibtnSubscriptionDelete);
            viewHolder.ivAdd = (ImageView) convertView
                    .findViewById(R.id.ivSubscriptionItemAdd);
            viewHolder.ivTag = (ImageView) convertView
                    .findViewById(R.id.ivSubscriptionItemTag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        RssChannelInfo channelInfo = channelList.get(position);

        // The null placeholder is drawn as an add tile only outside edit mode; in edit mode its
        // views are left as they were.
        if (channelInfo == null && !editMode) {
            viewHolder.vContainer.setBackgroundResource(R.drawable.grid_add_bg_xml);
            viewHolder.ivCover.setImageBitmap(null);
            viewHolder.tvTitle.setText("");
            viewHolder.tvTitle.setBackgroundResource(0);
            viewHolder.vAddNotice.setVisibility(View.VISIBLE);
            viewHolder.ivAdd.setImageResource(R.drawable.grid_add_icon);
            viewHolder.ibtnDelete.setVisibility(View.GONE);
            viewHolder.ivTag.setImageDrawable(null);
        } else if (channelInfo != null) {
            setChannelView(position, isCurScreen, viewHolder, channelInfo);
        }

        final RssChannelInfo channelInfo1 = channelInfo;
        viewHolder.ibtnDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Ignore repeated taps for a short while after a delete
                if (canDelete) {
                    canDelete = false;
                    // Turns deletes back on after 500 ms through the button's message queue,
                    // whatever the listener did with the item.
                    v.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            canDelete = true;
                        }
                    }, 500);

                    if (onItemDeleteListener != null) {
                        onItemDeleteListener.onDelete(channelInfo1, position);
                    }
                }
            }
        });
        // Darkens the title strip while the tile is pressed; returning false leaves the event to
        // the view's normal click handling.
        convertView.setOnTouchListener(new OnTouchListener() {

            private Drawable drawable;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                View v = viewHolder.tvTitle;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Saves the current title background so it can be restored on UP or CANCEL, or
                    // by the delayed task after 500 ms.
                    drawable = v.getBackground();
                    v.setBackgroundColor(0x80000000);
                    v.postDelayed(new ChangeViewBackgroundTask(v, drawable), 500);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundDrawable(drawable);
                    drawable = null;
                }
                return false;
            }
        });
        return convertView;
    }


    protected void setChannelView(int position, boolean isCurScreen,
                                  ViewHolder viewHolder, RssChannelInfo channelInfo) {
        // Two fixed uuids, read from string resources, get built-in icons. Other entries go by
        // resource type: 0 and 10 are drawn as web apps, and any other type as an RSS channel.
        if (channelInfo.getUuid().equals(
                context.getString(R.string.site_id_my_bookshelf))) {
            setFixedChannelView(position, viewHolder, channelInfo,
                    R.drawable.channel_my_bookshelf);
        } else if (channelInfo.getUuid().equals(
                context.getString(R.string.site_id_tittle_video))) {
            setFixedChannelView(position, viewHolder, channelInfo,
                    R.drawable.channel_tittle_video);
        } else if (channelInfo.getResourceType() == 10
                || channelInfo.getResourceType() == 0) {
            setWebAppView(position, isCurScreen, viewHolder, channelInfo);
        } else {
            setRssView(position, isCurScreen, viewHolder, channelInfo);
        }
    }

    public void setRssView(int position, boolean isCurScreen, ViewHolder viewHolder,
                           RssChannelInfo channelInfo) {
        Bitmap bmp = null;
        // Covers are read from disk only for tiles on the current screen, so off-screen tiles
        // always take the no-cover branch below.
        if (isCurScreen) {
            bmp = loadImage(channelInfo.getUuid());
        }

        viewHolder.tvTitle.setText(channelInfo.getChannel());
        if (bmp == null) {
            setCoverLayoutParams(viewHolder);
            if (!backgroundRandom) {
                int colorResId = MyStyle.getColorResId();
                viewHolder.vContainer.setBackgroundResource(colorResId);
            } else {
                int color = getColor(position);
                // Stores the picked color under the uuid, so the next bind gets the same color
                // back from getColor instead of a new random one.
                saveColorByPosition(channelInfo.getUuid(), color);
                viewHolder.vContainer.setBackgroundColor(color);
            }
            viewHolder.ivCover.setImageResource(R.drawable.channel_rss_nomal_icon);
            viewHolder.tvTitle.setBackgroundResource(0);
        } else {
            // With a cover, the image fills the whole tile and is cropped to keep its aspect, and
            // the title gets a dark gradient to stay readable over it.
            viewHolder.ivCover.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            viewHolder.ivCover.setPadding(0, 0, 0, 0);
            viewHolder.ivCover.setScaleType(ScaleType.CENTER_CROP);
            viewHolder.vContainer.setBackgroundResource(android.R.color.transparent);
            viewHolder.ivCover.setImageBitmap(bmp);
            viewHolder.tvTitle.setBackgroundResource(R.drawable.gradient_black_bg_xml);
        }
        viewHolder.vAddNotice.setVisibility(View.GONE);

        if (editMode) {
            viewHolder.ibtnDelete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ibtnDelete.setVisibility(View.GONE);
        }

    }

    public void setWebAppView(int position, boolean isCurScreen, ViewHolder viewHolder,
                              RssChannelInfo channelInfo) {
        setCoverLayoutParams(viewHolder);
        Bitmap bmp = null;
        // Uses the same on-screen rule as setRssView, but a missing cover falls back to the
        // default web-app icon without changing the layout.
        if (isCurScreen) {
            bmp = loadImage(channelInfo.getUuid());
            if (bmp != null) {
                viewHolder.ivCover.setImageBitmap(bmp);
            } else {
                viewHolder.ivCover.setImageResource(R.drawable.channel_webapp_default);
            }
        } else {
            viewHolder.ivCover.setImageResource(R.drawable.channel_webapp_default);
        }
        viewHolder.tvTitle.setText(channelInfo.getChannel());
        viewHolder.tvTitle.setBackgroundResource(0);

        // Only entries whose available flag is 1 get the normal color; any other value shows a
        // half-transparent grey (alpha 128, RGB 167, 167, 167).
        if (channelInfo.getAvailable() == 1) {
            if (!backgroundRandom) {
                int colorResId = MyStyle.getColorResId();
                viewHolder.vContainer.setBackgroundResource(colorResId);
            } else {
                int color = getColor(position);
                saveColorByPosition(channelInfo.getUuid(), color);
                viewHolder.vContainer.setBackgroundColor(color);
            }
        } else {
            viewHolder.vContainer.setBackgroundColor(Color.argb(128, 167, 167, 167));
        }
        viewHolder.vAddNotice.setVisibility(View.GONE);
        viewHolder.ibtnDelete.setVisibility(View.GONE);
        viewHolder.ivTag.setImageDrawable(null);
        // The delete button shows only in edit mode, and only for entries whose focus flag is 0.
        if (editMode && channelInfo.getFocus() == 0) {
            viewHolder.ibtnDelete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ibtnDelete.setVisibility(View.GONE);
        }

    }

    public void setCoverLayoutParams(ViewHolder viewHolder) {
        // Sizes the cover to its content, centers it and adds 10 dp of bottom padding, undoing the
        // full-tile layout that setRssView may have left on a recycled view.
        LayoutParams lps = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.CENTER_IN_PARENT);
        viewHolder.ivCover.setPadding(0, 0, 0, DisplayUtil.dp2px(context, 10));

        viewHolder.ivCover.setLayoutParams(lps);
        viewHolder.ivCover.setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public void releaseViewResources(int position, View convertView) {
        if (convertView != null) {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            RssChannelInfo channelInfo = channelList.get(position);
            // Null placeholders and uuids starting with the fixed-site header string keep their
            // views; only other tiles drop their cover and go back to MyStyle's color.
            if (channelInfo == null
                    || channelInfo
                    .getUuid()
                    .startsWith(
                            context.getString(R.string.fixed_site_id_header))) {
                return;
            }
            viewHolder.ivCover.setImageDrawable(null);
            viewHolder.vContainer.setBackgroundResource(MyStyle.getColorResId());
        }
    }

    public void setFixedChannelView(int position, ViewHolder viewHolder,
                                    RssChannelInfo channelInfo, int imageResId) {
        // Fixed channels follow the web-app color rules but always show the given drawable and
        // never load a cover from disk.
        setCoverLayoutParams(viewHolder);

        if (channelInfo.getAvailable() == 1) {
            if (!backgroundRandom) {
                int colorResId = MyStyle.getColorResId();
                viewHolder.vContainer.setBackgroundResource(colorResId);
            } else {
                int color = getColor(position);
                saveColorByPosition(channelInfo.getUuid(), color);
                viewHolder.vContainer.setBackgroundColor(color);
            }
        } else {
            viewHolder.vContainer.setBackgroundColor(Color.argb(128, 167, 167, 167));
        }

        viewHolder.ivCover.setImageResource(imageResId);
        viewHolder.tvTitle.setText(channelInfo.getChannel());
        viewHolder.tvTitle.setBackgroundResource(0);
        viewHolder.vAddNotice.setVisibility(View.GONE);
        if (editMode && channelInfo.getFocus() == 0) {
            viewHolder.ibtnDelete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ibtnDelete.setVisibility(View.GONE);
        }
        viewHolder.ivTag.setImageDrawable(null);
    }


    private Bitmap loadImage(String id) {
        // Reads the cover synchronously on the calling thread, from a local path built from the
        // uuid; a null result makes the callers fall back to icons.
        return mImageLoader.loadLocalImageSync(ResourcePathGenerator
                .getLocalSiteCoverPath(id));
    }

    public void setCoverImgWidth(int width) {
        this.coverImgWidthInPx = width;
    }


    public void setCoverImgHeight(int height) {
        this.coverImgHeightInPx = height;
    }

    public void setCoverImgPadding(int paddingPx) {

    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
        this.collectionsDao = collectionsDao;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener onItemDeleteListener) {
        this.onItemDeleteListener = onItemDeleteListener;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    // Picks a stored or random color that differs from the nearby items' colors
    protected int getColor(int position) {
        // -1 marks a neighbour that has no stored color or lies outside the range checked below.
        int arColor1 = -1, arColor2 = -1, arColor3 = -1, arColor4 = -1;
        String arUuid = null;
        if (position - 2 >= 0) {
            arUuid = channelList.get(position - 2).getUuid();
            arColor1 = sp.getInt(arUuid, -1);
        }
        if (position - 1 >= 0) {
            arUuid = channelList.get(position - 1).getUuid();
            arColor2 = sp.getInt(arUuid, -1);
        }
        // The upper bound stops before the last slot, the add placeholder. With size 6 and
        // position 3, neighbours 1, 2 and 4 are read; position 5 fails the check, so arColor4
        // stays -1.
        if (position + 1 < channelList.size() - 1) {
            arUuid = channelList.get(position + 1).getUuid();
            arColor3 = sp.getInt(arUuid, -1);
        }
        if (position + 2 < channelList.size() - 1) {
            arUuid = channelList.get(position + 2).getUuid();
            arColor4 = sp.getInt(arUuid, -1);
        }

        String uuid = channelList.get(position).getUuid();
        int color = sp.getInt(uuid, -1);
        // A stored color is returned as it is; only a uuid without one gets a fresh random pick.
        if (color == -1) {
            // Even positions avoid the colors two back and one and two ahead; odd positions avoid
            // two back, one back and one ahead. The loop ends only when it draws a palette color
            // outside that set.
            if (position % 2 == 0) {
                do {
                    color = mItemColors[mRandom.nextInt(mItemColors.length)];
                } while (color == arColor1 || color == arColor3 || color == arColor4);
            } else {
                do {
                    color = mItemColors[mRandom.nextInt(mItemColors.length)];
                } while (color == arColor1 || color == arColor2 || color == arColor3);
            }
        }
        return color;
    }

    private void saveColorByPosition(String uuid, int color) {
        // commit writes synchronously before returning, so a later getColor for a neighbour in the
        // same pass reads this value.
        sp.edit().putInt(uuid, color).commit();
    }

    /**
     * Puts a saved background back after a delay, then drops its references so the posted task
     * does not keep the view or drawable alive.
     */
    class ChangeViewBackgroundTask implements Runnable {

        private View view;

        private Drawable bgDrawable;

        public ChangeViewBackgroundTask(View view, Drawable bgDrawable) {
            this.view = view;
            this.bgDrawable = bgDrawable;
        }

        @Override
        public void run() {
            // If UP or CANCEL has already restored the background, this sets the same drawable
            // again.
            view.setBackgroundDrawable(bgDrawable);
            view = null;
            bgDrawable = null;
        }
    }
}
