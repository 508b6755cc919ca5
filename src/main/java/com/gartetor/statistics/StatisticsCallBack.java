/*
 * Callback that supplies the current user's name and school id.
 */
package com.gartetor.statistics;

import android.content.Context;

public abstract class StatisticsCallBack {
    public abstract String getUsername(Context context);

    public abstract int getSchoolId(Context context);
}
