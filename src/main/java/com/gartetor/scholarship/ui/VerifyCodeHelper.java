/*
 * Binds a verification-code input field and image by id, from either an Activity or a View, and
 * reloads the image from ScholarshipWebInterfaces.VERIFY_CODE_IMAGE_URL in an AsyncTask whenever
 * the image is tapped. One of the init methods must run first, because every other method uses the
 * views it binds. The no-argument reload also empties the typed code, so the field starts blank
 * for the new image.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.util.NetUtil;

public class VerifyCodeHelper {
    
    private EditText etVerifyCode;
    private ImageView ivVerifyCode;

    public void init(Activity activity) {
        etVerifyCode = (EditText) activity.findViewById(R.id.etVerifyCode);
        ivVerifyCode = (ImageView) activity.findViewById(R.id.ivVerifyCode);
        
        ivVerifyCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getVerifyCodeImage(ScholarshipWebInterfaces.VERIFY_CODE_IMAGE_URL);
            }
        });
    }
    
    /**
     * Same binding as the Activity version, but the ids are looked up inside the given view's
     * hierarchy.
     */
    public void init(View v){
    	etVerifyCode = (EditText) v.findViewById(R.id.etVerifyCode);
        ivVerifyCode = (ImageView) v.findViewById(R.id.ivVerifyCode);
        
        ivVerifyCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getVerifyCodeImage(ScholarshipWebInterfaces.VERIFY_CODE_IMAGE_URL);
            }
        });
    }
    
    public String getVerifyCode () {
        return etVerifyCode.getText().toString();
    }
    
    public void getVerifyCodeImage() {
        getVerifyCodeImage(ScholarshipWebInterfaces.VERIFY_CODE_IMAGE_URL);
        // Cleared at once, while the new image is still loading in the background.
        etVerifyCode.setText("");
    }
    
    public void getVerifyCodeImage(final String url) {
        
        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap> () {

            @Override
            protected Bitmap doInBackground(Void... params) {
                byte[] photo;
                Bitmap bm = null;
                // A null response, or bytes BitmapFactory cannot decode, yields a null bitmap.
                photo = NetUtil.getByte(url, true);
                if(photo!=null) {
                	bm = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                }
                return bm;
            }
            
            @Override
            protected void onPostExecute(Bitmap bm) {
                
                if (bm != null) {
                    ivVerifyCode.setImageBitmap(bm);
                }
            }
            
        };
        task.execute();
    }

}
