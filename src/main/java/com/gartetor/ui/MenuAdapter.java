package com.gartetor.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gartetor.school.SaveLoginInfo;
import com.belvoro.R;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<String> {

    private static final int sItemResId = com.belvoro.R.layout.item_menu;
    private Context mContext;

    public MenuAdapter(Context context, List<String> menuItemNameList) {
        super(context, sItemResId, menuItemNameList);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Drawable drawableLeft;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(sItemResId, null);
            viewHolder = new ViewHolder();
            viewHolder.tvItemName = (TextView) convertView.findViewById(com.belvoro.R.id.tvItemName);
            viewHolder.tvMsgCount = (TextView) convertView.findViewById(com.belvoro.R.id.tvMsgCount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String item = getItem(position);
        viewHolder.tvItemName.setText(item);

        // set message count invisible
        viewHolder.tvMsgCount.setVisibility(View.GONE);
        viewHolder.tvMsgCount.setText("");

        // set left image
        if (mContext.getString(com.belvoro.R.string.setting_my_favorites).equals(item)) {
            drawableLeft = mContext.getResources().getDrawable(R.drawable.icon_my_favorite);
            viewHolder.tvItemName.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        } else if (mContext.getString(com.belvoro.R.string.setting_scan_history).equals(item)) {
            drawableLeft = mContext.getResources().getDrawable(R.drawable.icon_scan_history);
            viewHolder.tvItemName.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        } else if (mContext.getString(com.belvoro.R.string.setting_study_process).equals(item)) {
            drawableLeft = mContext.getResources().getDrawable(R.drawable.icon_learning_journey);
            viewHolder.tvItemName.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        } else if (mContext.getString(com.belvoro.R.string.setting_borrow_info).equals(item)) {
            drawableLeft = mContext.getResources().getDrawable(R.drawable.icon_borrow_info);
            viewHolder.tvItemName.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        } else if (mContext.getString(com.belvoro.R.string.setting_message_center).equals(item)) {
            drawableLeft = mContext.getResources().getDrawable(R.drawable.icon_msg_center);
            viewHolder.tvItemName.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);

            int messageCenterUnReadMsgCount = SaveLoginInfo.getMessageCenterUnReadCount(mContext);
            if (messageCenterUnReadMsgCount > 0) {
                if (messageCenterUnReadMsgCount > 99) {
                    messageCenterUnReadMsgCount = 99;
                }
                viewHolder.tvMsgCount.setText(messageCenterUnReadMsgCount + "");
                viewHolder.tvMsgCount.setVisibility(View.VISIBLE);
            }
        } else if (mContext.getString(com.belvoro.R.string.setting_feedback).equals(item)) {
            drawableLeft = mContext.getResources().getDrawable(R.drawable.icon_feedback);
            viewHolder.tvItemName.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);

            int feedbackUnReadMsgCount = SaveLoginInfo.getFeedbackUnReadCount(mContext);
            if (feedbackUnReadMsgCount > 0) {
                if (feedbackUnReadMsgCount > 99) {
                    feedbackUnReadMsgCount = 99;
                }
                viewHolder.tvMsgCount.setText(feedbackUnReadMsgCount + "");
                viewHolder.tvMsgCount.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tvItemName;
        TextView tvMsgCount;
    }
}
