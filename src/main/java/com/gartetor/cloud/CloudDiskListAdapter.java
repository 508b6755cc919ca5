/*
 * Fills list rows with CloudDiskView items, one per CloudFile, reusing a recycled row when the
 * list passes one in and inflating a new row otherwise.
 */
package com.gartetor.cloud;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.core.Res;
import com.gartetor.cloud.view.CloudDiskView;
import com.gartetor.ui.AbsListAdapter;

import java.util.List;

public class CloudDiskListAdapter extends AbsListAdapter<CloudFile> {

    public CloudDiskListAdapter(Context context, List<CloudFile> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CloudDiskView cloudDiskView = null;
        if (convertView == null) {
            // The cast needs the layout's root to be a CloudDiskView; with a null parent, the
            // root's layout params from the XML are not applied.
            cloudDiskView = (CloudDiskView) inflater.inflate(Res.getLayoutId(context, "cloud_disk_list_item"), null);
        } else {
            cloudDiskView = (CloudDiskView) convertView;
        }

        CloudFile cloudFile = dataList.get(position);
        // Each call gives the row the file for this position, because a reused row last held an
        // earlier item.
        cloudDiskView.changeOutInfo(cloudFile);

        return cloudDiskView;
    }

}
