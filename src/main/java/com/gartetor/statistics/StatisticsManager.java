/*
 * Queues StatisticInfo records in SQLite and hands them, one at a time, to a StatisticsTask while
 * NetUtil reports a network. addTask stores a record and then tries to start work. startTask picks
 * the first stored row that matches the callback's school id and username. When a task returns a
 * StatisticInfo, TaskListener deletes that row and starts the next one, so queued rows drain one
 * after another. The statisticsTask field is shared by all these paths and keeps a second task
 * from starting while one is still running.
 */
package com.gartetor.statistics;

import android.content.Context;

import com.gartetor.statistics.dao.SqliteStatisticsDao;
import com.gartetor.statistics.dao.StatisticInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.NetUtil;

/**
 * Singleton; it keeps the Context from the first getInstance call and ignores the ones passed
 * later.
 */
public class StatisticsManager {
    private Context context;
    private SqliteStatisticsDao statisticsDao;
    private static StatisticsManager instance;
    private StatisticsTask statisticsTask;
    private TaskListener listener;
    private StatisticsCallBack statisticsCallBack;

    private StatisticsManager(Context context) {
        this.context = context;
        listener = new TaskListener();
        statisticsDao = SqliteStatisticsDao.getInstance(context.getApplicationContext());
    }

    public synchronized static StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager(context);
        }
        return instance;
    }

    public void addTask(Context context, StatisticInfo statisticInfo) {
        statisticsDao.insert(statisticInfo);
        startTask();
    }

    public void startTask() {
        if (NetUtil.checkNetwork(context)) {
            StatisticInfo statistic = statisticsDao.getFirstByUser(getSchoolId(), getUsername());
            startTask(statistic);
        }
    }

    public void startTask(StatisticInfo statisticInfo) {
        // A new task starts only when none exists or the last one reports finished, and there is a
        // row to send; otherwise the call does nothing.
        if ((statisticsTask == null || statisticsTask.isFinished()) && statisticInfo != null) {
            statisticsTask = new StatisticsTask(context.getApplicationContext());
            statisticsTask.setListener(listener);
            StatisticInfo tmpInfo = statisticInfo;
            statisticsTask.execute(tmpInfo);
        }
    }

    public StatisticsCallBack getStatisticsCallBack() {
        return statisticsCallBack;
    }

    public void setStatisticsCallBack(StatisticsCallBack statisticsCallBack) {
        this.statisticsCallBack = statisticsCallBack;
    }

    public String getUsername() {
        if (statisticsCallBack != null) {
            return statisticsCallBack.getUsername(context);
        }
        return null;
    }

    /**
     * Returns -1 when no callback is set, so the query then looks for rows with school id -1.
     */
    public int getSchoolId() {
        if (statisticsCallBack != null) {
            return statisticsCallBack.getSchoolId(context);
        }
        return -1;
    }

    class TaskListener implements AsyncTaskListener {
        public void onPreExecute() {

        }

        /**
         * A null or non-StatisticInfo result leaves the row in the database, where a later
         * startTask will pick it up again.
         */
        public void onPostExecute(Object obj) {
            if (obj == null) {
            } else {
                if (obj instanceof StatisticInfo) {
                    StatisticInfo task = (StatisticInfo) obj;
                    statisticsDao.deleteById(task.getId());
                    startTask();// 继续上传未上传的
                }
            }
        }

        public void onUpdateProgress(Object obj) {
        }
    }
}
