/*
 * Schedules file downloads. addTask checks external storage and a cap on total tasks, saves the id
 * and url through SqliteDownloadingDao, and queues a DownloadTask, starting one only while fewer
 * than five are running. Queued and running tasks live in two static lists shared by every
 * instance, and most methods touch them under the DownloadManager.class lock. Each task gets a
 * DownloadMananerListenerProxy, which on completion, error or cancel drops the task from the
 * running list and starts the next queued task before passing the event on to the caller's
 * listeners. Static methods find, cancel or stop tasks by id, or attach listeners to them.
 */
package com.elnoren.download;

import android.content.Context;
import android.widget.Toast;

import com.elnoren.download.dao.SqliteDownloadingDao;
import com.elnoren.download.entity.DownloadFileInfo;
import com.elnoren.download.util.StorageUtils;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

public class DownloadManager {

    // 下载任务列表,LinkedList不是同步的，需要同步
    private static Queue<DownloadTask> taskQueue = new LinkedList<DownloadTask>();

    // 正在下载的任务，ArrayList不是同步的，需要同步
    private static List<DownloadTask> downloadingTasks = new ArrayList<DownloadTask>();
    
    /**
     * Caps queued plus running tasks; once getTotalTaskCount reaches 100, addTask shows a toast
     * and refuses the task.
     */
    private static final int MAX_TASK_COUNT = 100;
    
    /** 最多下载任务数 */
    private static final int MAX_DOWNLOAD_THREAD_COUNT = 5;
    
    /**
     * Used only for toasts, for the DAO and for building tasks; the task lists are static and
     * shared by every instance.
     */
    private Context mContext;

    public DownloadManager(Context mContext) {
            super();
            this.mContext = mContext;
    }
    /**
     * 获取下载文件对象
     * @param context
     * @param id
     * @return
     */
    public static DownloadFileInfo getDownloadFileInfo(Context context,String id){
    	// Reads the saved record by id from the DAO singleton on the application context, without
    	// looking at the in-memory task lists.
    	SqliteDownloadingDao downloadingDao = SqliteDownloadingDao.getInstance(context
                .getApplicationContext());
    	return downloadingDao.get(id);
    	
    }
    /**
     * 添加下载任务
     * 
     * @param url 下载文件地址
     * @param path 下载文件存储路径
     * @param listener 文件下载进度监听器
     */
    public void addTask(String taskId,String url, String path, HttpClient httpClient,Header[] header, DownloadListener... listener) {

        // The storage and capacity checks run before the lock is taken; each failure shows a toast
        // and returns without building a task or calling any listener.
        if (!StorageUtils.isSDCardPresent()) {
            Toast.makeText(mContext, "未发现SD卡", Toast.LENGTH_SHORT).show();
            return;
        } else if (!StorageUtils.isSdCardWrittenable()) {
            Toast.makeText(mContext, "SD卡不能读写", Toast.LENGTH_SHORT).show();
            return;
        } else if (getTotalTaskCount() >= MAX_TASK_COUNT) {
        	Toast.makeText(mContext, "任务列表已满", Toast.LENGTH_SHORT)
    		.show();
            return;
        }

        try {
                synchronized (DownloadManager.class) {
                        // The task is built before the duplicate check; if the id is already
                        // queued or running, this new task is dropped and nothing is written to
                        // the database.
                        DownloadTask task = newDownloadTask(taskId,url, path, listener);
                        if(httpClient != null)
                        	task.setClient(httpClient);
                        if(header != null)
                        	task.setHeader(header);
                        if (!hasTask(taskId)) {
                        	SqliteDownloadingDao downloadingDao = SqliteDownloadingDao.getInstance(mContext
                        			.getApplicationContext());
                        	DownloadFileInfo downloadFile = new DownloadFileInfo();
                        	downloadFile.setId(taskId);
                        	downloadFile.setUrl(url);
                        	downloadingDao.insertOrUpdate(downloadFile);
                        	addTask(task);
                        }
                }
        } catch (MalformedURLException e) {
                e.printStackTrace();
        }
    }
    
    public void addTask(String taskId,String url, String path, DownloadListener... listener) {
    	// Passes a null client and null headers, so setClient and setHeader are skipped for this
    	// task.
    	addTask(taskId,url, path, null,null, listener);
    }
    /**
     * 添加下载任务
     * 
     * @param task
     */
    private void addTask(DownloadTask task) {
            // Queues the task first, then starts the queue head when fewer than five are running;
            // the head is the oldest waiting task and may not be this one. With five already
            // running, this task's listeners get onPending instead, and the task waits until a
            // completed, failed or cancelled task frees a slot.
            taskQueue.offer(task);
            if (getDownloadingTaskCount() < MAX_DOWNLOAD_THREAD_COUNT) {
                    startTask();
            }else {
            	DownloadListener listener = task.getListeners();
                listener.onPending(task.getId());
			}
    }

    public static boolean hasTask(String taskId) {
            // Checks queued tasks, then running ones; each lookup takes the class lock on its own.
            return hasTask(taskQueue, taskId) || hasTask(downloadingTasks, taskId);
    }

    /**
     * 任务中是否包含指定id
     * 
     * @param taskId
     * 
     * @return
     */
    private static synchronized boolean hasTask(Collection<DownloadTask> tasks, String taskId) {
            return getDownloadTask(tasks, taskId) != null;
    }

    /**
     * 开始下载
     */
    public synchronized void startTask() {
        // The callers shown here call this while they hold the DownloadManager.class lock, which
        // guards the static lists; the method's own synchronized modifier locks only this
        // instance. An empty queue makes it a no-op.
        DownloadTask task = taskQueue.poll();
        if (task != null) {
            // Added to the running list before execute, so that the manager proxy can find and
            // remove it when the task reports completion, error or cancel.
            downloadingTasks.add(task);
            // 开始下载
            task.execute(new Void[0]);
        }
    }

    /**
     * 任务是否下载
     * 
     * @param taskId
     * 
     * @return
     */
    public synchronized static boolean hasRunningTask(String taskId) {
        return hasTask(downloadingTasks, taskId);
    }

    /**
     * 任务是否等待下载
     * 
     * @param taskId
     * 
     * @return
     */
    public synchronized static boolean hasPendingTask(String taskId) {
        return hasTask(taskQueue, taskId);
    }

    /**
     * 取消下载
     * 
     * @param taskId
     */
    public synchronized static void cancelTask(String taskId) {
        // 判断是否正在下载
        DownloadTask task = getDownloadTask(downloadingTasks, taskId);
        // Running tasks are searched first. A found task is cancelled, its listeners get onCancel,
        // its listeners are removed, and then it leaves the list that held it. An unknown id does
        // nothing.
        if (task != null) {
            // 停止下载
            task.onCancelled();
            task.getListeners().onCancel(taskId);
            task.removeAllListeners();
            downloadingTasks.remove(task);
        } else {
            task = getDownloadTask(taskQueue, taskId);
            if (task != null) {
                task.onCancelled();
                task.getListeners().onCancel(taskId);
                task.removeAllListeners();
                taskQueue.remove(task);
            }
        }


    }

    /**
     * 删除下载，停止下载
     * 
     * @param taskId
     */
    public synchronized static void deleteTask(String taskId) {
        // 判断是否正在下载
        DownloadTask task = getDownloadTask(downloadingTasks, taskId);
        // Same steps as cancelTask; this method itself makes no DAO call.
        if (task != null) {
            // 停止下载
            task.onCancelled();
            task.getListeners().onCancel(taskId);
            task.removeAllListeners();
            downloadingTasks.remove(task);
        } else {
            task = getDownloadTask(taskQueue, taskId);
            if (task != null) {
                task.onCancelled();
                task.getListeners().onCancel(taskId);
                task.removeAllListeners();
                taskQueue.remove(task);
            }
        }


    }
    
    /**
     * 根据ID获取下载任务
     * 
     * @param tasks
     * @param taskId
     * @return
     */
    private static DownloadTask getDownloadTask(Collection<DownloadTask> tasks,
            String taskId) {
        DownloadTask targetTask = null;
        // Linear scan by id equality that returns the first match, or null for an empty collection
        // or an unknown id.
        Iterator<DownloadTask> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            DownloadTask task = iterator.next();
            if (task.getId().equals(taskId)) {
            	targetTask = task;
                break;
            }
        }

        return targetTask;
    }
    
    public static DownloadTask getDownloadTask(String taskId){
    	// A running task wins over a queued task with the same id; this lookup takes no lock.
    	DownloadTask task = getDownloadTask(downloadingTasks, taskId);
    	if(task == null){
    		task = getDownloadTask(taskQueue, taskId);
    	}
    	return task;
    }

    public static synchronized int getQueueTaskCount() {
            return taskQueue.size();
    }

    public static synchronized int getDownloadingTaskCount() {
            return downloadingTasks.size();
    }

    public static int getTotalTaskCount() {
            return getQueueTaskCount() + getDownloadingTaskCount();
    }

    public DownloadTask newDownloadTask(String taskId,String url, String path, DownloadListener... listener)
                    throws MalformedURLException {
            DownloadTask task = new DownloadTask(mContext,taskId, url, path);
            // The manager proxy is added to the task, and the caller's listeners go inside it, so
            // the proxy's bookkeeping runs before they hear onCompleted, onError or onCancel.
            DownloadMananerListenerProxy proxy = new DownloadMananerListenerProxy();

            // A null varargs array adds nothing, and null entries are discarded by
            // DownloadListenerProxy.add.
            if (listener != null) {
                    for (DownloadListener dl : listener) {
                            proxy.add(dl);
                    }
            }
            task.addListener(proxy);
            return task;
    }
    /**
     * 将监听器添加到任务中
     * 
     * @param taskId
     * @param listener
     */
    public synchronized static void addListener(String taskId, DownloadListener listener) {
        // Looks among running tasks, then queued ones; for an unknown id the listener is silently
        // ignored.
        DownloadTask task = getDownloadTask(downloadingTasks, taskId);
        if(task == null){
        	task = getDownloadTask(taskQueue, taskId);
        }
        if (task != null) {
            task.addListener(listener);
        }
    }

    /**
     * 讲监听器从任务中删除
     * 
     * @param taskId
     * @param listener
     */
    public synchronized static void removeListener(String taskId, DownloadListener listener) {
        DownloadTask task = getDownloadTask(downloadingTasks, taskId);
        if(task == null){
        	task = getDownloadTask(taskQueue, taskId);
        }
        if (task != null) {
            task.removeListener(listener);
        }
    }
    public synchronized static void stopAllTask(){
    	// Queued tasks get only onCancel through their listeners, while running tasks get only
    	// onCancelled; both lists are then cleared.
    	if (!taskQueue.isEmpty() || !downloadingTasks.isEmpty()) {
    		for (DownloadTask task : taskQueue) {
    			if (null != task) {
    				task.getListeners().onCancel(task.getId());
    			}
    		}
    		taskQueue.clear();
    		if (!downloadingTasks.isEmpty()) {
    			for (DownloadTask task : downloadingTasks) {
    				if (null != task) {
    					task.onCancelled();
    				}
    			}
    		}
    		downloadingTasks.clear();
    	}
    }
    /**
     * As a non-static inner class it calls startTask on the DownloadManager that built the task.
     * Each override updates the shared lists under the class lock and then forwards the event to
     * the caller's listeners outside that lock.
     */
    private class DownloadMananerListenerProxy extends DownloadListenerProxy {

        @Override
        public void onCompleted(String id) {
            synchronized (DownloadManager.class){
                DownloadTask task = getDownloadTask(downloadingTasks, id);
                // If the id is not running, task is null and remove(null) changes nothing, yet
                // startTask still runs and can start the next queued task.
                downloadingTasks.remove(task);
                // 下载结束，开始下一个下载
                startTask();
            }
            super.onCompleted(id);
        }

        @Override
        public void onError(String id, Throwable error) {
            synchronized (DownloadManager.class){
                DownloadTask task = getDownloadTask(downloadingTasks, id);
                downloadingTasks.remove(task);
                // 下载结束，开始下一个下载
                startTask();
            }
            super.onError(id, error);
        }
        @Override
        public void onCancel(String id) {
        	synchronized (DownloadManager.class) {
        		DownloadTask task = getDownloadTask(downloadingTasks, id);
        		// Unlike completion and error, a cancel starts the next task only when the id was
        		// in the running list, so cancelling a queued task frees no slot.
        		if(task!=null){
        			downloadingTasks.remove(task);
        			startTask();
        		}
        	}
        	super.onCancel(id);
        }

    }
}
