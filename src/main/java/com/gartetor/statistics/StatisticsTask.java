/*
 * Sends one stored statistics request in the background and reports whether it went out.
 * doInBackground checks the record's user against the username and school id held by
 * StatisticsManager, then sends a GET or POST chosen by the record's method. It returns the record
 * only when the network call gives a non-null result. onPostExecute passes that record, or null,
 * on to the listener.
 */
package com.gartetor.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.gartetor.statistics.dao.StatisticInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class StatisticsTask extends MyAsyncTask<StatisticInfo, String, StatisticInfo> {
    private AsyncTaskListener listener;
    private Context context;

    public StatisticsTask(Context context) {
        this.context = context;
    }

    @Override
    protected StatisticInfo doInBackground(StatisticInfo... data) {
        // Only the first argument is used; any further records are ignored.
        StatisticInfo statisticInfo = data[0];
        String result = null;
        if (statisticInfo != null && !TextUtils.isEmpty(statisticInfo.getUrl())) {
            StatisticsManager statisticsManager = StatisticsManager.getInstance(context);
            String username = statisticsManager.getUsername();
            int schoolId = statisticsManager.getSchoolId();

            // A named, non-guest user is sent with the cookie-using calls, and only if the
            // manager's current username and school id both match the record; on a mismatch
            // nothing is sent. Empty or "guest" users take the else branch without cookies.
            if (!TextUtils.isEmpty(statisticInfo.getUsername()) && !statisticInfo.getUsername().equalsIgnoreCase("guest")) {
                if (!TextUtils.isEmpty(username) && username.equals(statisticInfo.getUsername())
                        && schoolId == statisticInfo.getSchoolId()) {
                    // A method other than "GET" or "POST" sends nothing, so result stays null.
                    if (statisticInfo.getMethod().equals("GET")) {
                        result = NetUtil.getString(statisticInfo.getUrl());
                    } else if (statisticInfo.getMethod().equals("POST")) {
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params = NetUtil.parseParams(statisticInfo.getParams());
                        result = NetUtil.getStringByPost(statisticInfo.getUrl(), params);
                    }
                }
            } else {
                if (statisticInfo.getMethod().equals("GET")) {
                    result = NetUtil.getStringNoCookie(statisticInfo.getUrl());
                } else if (statisticInfo.getMethod().equals("POST")) {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params = NetUtil.parseParams(statisticInfo.getParams());
                    result = NetUtil.getStringByPost(statisticInfo.getUrl(), params, false);
                }

            }
            // A null network result means failure, so the caller gets null rather than the record.
            if (result != null) {
                return statisticInfo;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(StatisticInfo result) {
        super.onPostExecute(result);
        // The listener is optional; without one the result goes no further than super.
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }

    public AsyncTaskListener getListener() {
        return listener;
    }

    public void setListener(AsyncTaskListener listener) {
        this.listener = listener;
    }
}
