/*
 * Groups two callback interfaces: UploadViewEventAdapter, which UploadListFragment implements to
 * receive cancel, remove and finish events for a record, and WindowListener, passed to its add and
 * remove methods.
 */
package com.gartetor.cloud.upload;

import com.elnoren.upload.entity.UploadFileInfo;

public class UploadOperation {

    public interface UploadViewEventAdapter {
        public void onCanceUpload(UploadFileInfo uploadFileInfo);

        public void onRemoveUpload(UploadFileInfo uploadFileInfo);

        public void onFinishUpload(UploadFileInfo uploadFileInfo);
        
        public void addWindowListener(WindowListener l);
        
        public void removeWindowListener(WindowListener l);
    }
    
    public interface WindowListener {
        public void onWindowHidden();
        
        public void onWindowShow();
    }

}
