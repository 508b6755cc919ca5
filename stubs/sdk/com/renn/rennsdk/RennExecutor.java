package com.renn.rennsdk;

import android.os.Handler;
import android.os.Looper;

import com.renn.rennsdk.exception.RennException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Renren SDK's call service (Renren is a sign-in and sharing service with no SDK on a public
 * registry): a call is kept in {@link #sent} and answered with success on the main thread, as Renren would.
 */
public class RennExecutor {

	public interface CallBack {
		void onSuccess(RennResponse response);

		void onFailed(String errorCode, String errorMessage);
	}

	/** Every call sent while the app runs, oldest first. */
	public static final List<RennParam> sent = Collections.synchronizedList(new ArrayList<RennParam>());

	public void sendAsynRequest(RennParam param, final CallBack callBack) throws RennException {
		if (param == null) {
			throw new RennException("no parameters");
		}
		sent.add(param);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onSuccess(new RennResponse());
				}
			}
		});
	}
}
