/*
 * Runs as a bound Android service that records a logged-in user's subscription and favorite
 * changes as action-history rows, queues them and syncs them with a cloud server through
 * asynchronous tasks. Clients bind, receive the RssCloudBinder, register RssCloudListener
 * callbacks and call update, add or delete, which the binder forwards to one of two inner
 * managers. Each manager has its own concurrent queue, and both share the DAOs, the id generator
 * and the listener set. An update reloads pending history rows; if any exist and a listener is
 * registered, it raises a conflict and waits for an updateConflict answer, otherwise it starts a
 * full sync task. When that task finishes, its listener drains the queue one entry per call, and
 * each request's listener deletes, keeps or re-queues its history row based on the integer result.
 */
package com.gartetor.logic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.gartetor.R;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.dao.SqliteRssActionHistoryDao;
import com.gartetor.dao.SqliteUserSettingDao;
import com.gartetor.document.RssActionHistory;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.RssSubscriptionType;
import com.gartetor.document.UserSettingInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.ProductConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RssCloudService extends Service {

    /**
     * Holds the fully qualified class name of this service as a plain string constant.
     */
    public static final String ACTION = RssCloudService.class.getName();

    /**
     * A single binder per service instance; onBind returns this same object to every client, so
     * all bound clients share the managers and the listener set.
     */
    private RssCloudBinder binder = new RssCloudBinder();
    private final String TAG = RssCloudService.class.getSimpleName();

    private SqliteRssActionHistoryDao rssAcitonHistoryDao;
    private SqliteCollectionsDao collectionDao;
    private SqliteUserSettingDao userSettingDao;
    private Context context;
    /**
     * Last id handed out by getId, kept so ids stay strictly increasing even when two calls land
     * in the same millisecond.
     */
    private long lastId = 0L;
    /**
     * Listeners registered through the binder; both managers iterate this set to raise conflicts
     * and completion, and onDestroy empties it. Being a HashSet, a listener added twice is stored
     * once.
     */
    private Set<RssCloudListener> mRssCloudListeners;

    private CloudSubscriptionManager subscriptionManager;
    private CloudFavoriteManager favoriteManager;
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service itself serves as the context for the DAO singletons and for every
        // SaveLoginInfo lookup.
        context = this;
        collectionDao = SqliteCollectionsDao.getInstance(context);
        rssAcitonHistoryDao = SqliteRssActionHistoryDao.getInstance(context);
        userSettingDao = SqliteUserSettingDao.getInstance(context);

        // The managers are built after the DAOs because their methods read those fields; each is
        // created once per service instance and keeps its queue for that lifetime.
        subscriptionManager = new CloudSubscriptionManager();
        favoriteManager = new CloudFavoriteManager();
        mRssCloudListeners = new HashSet<RssCloudListener>();
    }



    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every registered listener, so a task finishing after this point iterates an empty
        // set.
        mRssCloudListeners.clear();
    }

    /**
     * Returned to clients from onBind; each method forwards straight to one manager or to the
     * listener set without checks of its own.
     */
    public class RssCloudBinder extends Binder {

        public void updateSubscription() {
            subscriptionManager.update();
        }

        /**
         * Answer to a subscription conflict: true deletes the pending subscription history rows
         * and syncs with an empty queue, false keeps the queued entries so they are sent after the
         * sync.
         */
        public void updateSubscriptionConfict(boolean saveCloud) {
            subscriptionManager.updateConflict(saveCloud);
        }

        public void addSubscription(String cataId, String uuid, String name, int type) {
            subscriptionManager.add(cataId, uuid, name, type);
        }

        public void deleteSubscription(String uuid, int type) {
            subscriptionManager.delete(uuid, type);
        }

        public void updateFavorite() {
            favoriteManager.update();
        }

        public void addFavorite(String id, int type) {
            favoriteManager.add(id, type);
        }

        public void deleteFavorite(String id, int type) {
            favoriteManager.delete(id, type);
        }

        /**
         * Returns the live set, not a copy, so changes made through it change which listeners the
         * managers call.
         */
        public Set<RssCloudListener> getRssCloudListener() {
            return mRssCloudListeners;
        }

        public void addRssCloudListener(RssCloudListener rssCloudListener) {
            mRssCloudListeners.add(rssCloudListener);
        }

        public void removeRssClouListener(RssCloudListener rssCloudListener) {
            mRssCloudListeners.remove(rssCloudListener);
        }

    }

    /**
     * onUpdateSubscriptonConflict is raised by both managers' update when pending history exists
     * and a listener is registered; onUpdateDone is raised only when a sync task returns true.
     */
    public interface RssCloudListener {
        void onUpdateSubscriptonConflict();
        void onUpdateDone();
    }

    /**
     * Builds an increasing id from the clock: if the clock has not passed lastId, the previous id
     * plus one is used. Example: lastId 1000 and clock 1000 give 1001; a second call at clock 1000
     * gives 1002; a call at clock 1500 gives 1500.
     */
    private long getId() {
        long id = System.currentTimeMillis();

        if(lastId >= id) {
            id = lastId + 1;
        }

        lastId = id;
        return id;
    }

    /**
     * Manages favorite changes for the current user: each add or delete is stored as a history row
     * and queued, and update syncs the whole favorite list through RssCloudUpdateFavoriteTask.
     */
    private class CloudFavoriteManager {

        /**
         * Entries waiting to be sent; it mirrors pending history rows and is rebuilt from the DAO
         * on each update.
         */
        private ConcurrentLinkedQueue<RssActionHistory> actionHistryQueue;
        private VisitNetForResultTask rssVisitTask;
        private RssCloudUpdateFavoriteTask updateFavoriteTask;

        public CloudFavoriteManager() {
            actionHistryQueue = new ConcurrentLinkedQueue<RssActionHistory>();
        }

        /**
         * Guests and empty usernames are skipped. Otherwise pending rows with a registered
         * listener pause the sync until updateConflict is called, pending rows with no listener
         * sync while keeping the queue, and no rows sync with saveCloud true.
         */
        public void update() {
            final String username = SaveLoginInfo.getUsername(context);
            if (username != null && ("guest".equals(username) || username.equals(""))) {
                return;
            }
            // Clearing before reloading keeps a history row from being queued twice when update
            // runs again before the queue drained.
            actionHistryQueue.clear();

            List<RssActionHistory> localHistorys = rssAcitonHistoryDao.get(username, 1);
            if (localHistorys != null && localHistorys.size() > 0) {
                // 执行采集内容同步
                actionHistryQueue.addAll(localHistorys);
                if (!mRssCloudListeners.isEmpty()) {
                    //通知订阅冲突
                    for (RssCloudListener l : mRssCloudListeners) {
                        l.onUpdateSubscriptonConflict();
                    }
                } else {
                    doUpdateTask(false);
                }
            } else {
                doUpdateTask(true);
            }
        }

        /**
         * True removes every favorite history row and empties the queue before syncing, so nothing
         * local is replayed; false syncs and then replays the queue.
         */
        public void updateConflict(boolean saveCloud) {
            if (saveCloud) {
                //保存至云端
                rssAcitonHistoryDao.deleteByActionType(RssActionHistory.ACTION_TYPE_FAVORITE);
                actionHistryQueue.clear();
                doUpdateTask(true);
            } else {
                doUpdateTask(false);
            }
        }

        /**
         * Only one sync task runs at a time: a new one starts when none exists or the last has
         * finished, otherwise the call does nothing. The second argument is "true" on the user's
         * first sync or when saveCloud is false, and "false" only for saveCloud true on a later
         * sync.
         */
        private void doUpdateTask(boolean saveCloud) {
            if (updateFavoriteTask == null || updateFavoriteTask.getStatus() == MyAsyncTask.Status.FINISHED) {
                int schoolId = SaveLoginInfo.getSchoolId(context);
                final String username = SaveLoginInfo.getUsername(context);
                if (username != null && ("guest".equals(username) || username.equals(""))) {
                    return;
                }
                // firstUpdate runs before the task is built because on the first sync it queues
                // and stores the local collections.
                boolean firsUpdate = firstUpdate(schoolId, username);
                updateFavoriteTask = new RssCloudUpdateFavoriteTask();
                updateFavoriteTask.setAsyncTaskListener(new UpdateTaskListener(saveCloud));
                SqliteFavoriteDao favoriteDao = SqliteFavoriteDao.getInstance(context, username);
                updateFavoriteTask.setFavoriteDao(favoriteDao);
                updateFavoriteTask.execute(username, String.valueOf(firsUpdate? true:!saveCloud));
            }
        }

        /**
         * Returns true once per user: when the stored setting, or a default built here, has
         * rssUpdated 0, local collections are queued, the flag is set to 1 and saved. The
         * subscription manager reads and writes the same flag, so whichever manager runs first
         * does its copy and the other sees 1. With no settings DAO it returns false.
         */
        private boolean firstUpdate(int schoolId, String username) {
            boolean firstUpdate = false;
            if (userSettingDao != null) {
                UserSettingInfo userSettingInfo = userSettingDao.get(username);
                if (userSettingInfo == null) {
                    userSettingInfo = new UserSettingInfo();
                    userSettingInfo.setRssFontLevel(1);
                    userSettingInfo.setRssUpdated(0);
                    userSettingInfo.setUsername(username);
                    userSettingInfo.setWifiOnly(0);
                }
                if (userSettingInfo.getRssUpdated() == 0) {
                    addLocalToCloud(schoolId, username);
                    userSettingInfo.setRssUpdated(1);
                    userSettingDao.insertOrUpdate(userSettingInfo);
                    firstUpdate = true;
                }
            }
            return firstUpdate;
        }

        /**
         * Copies local collections of resource types 5, 2, 3 and 4 into the queue and the history
         * table as add actions; other types are left out. A null DAO or a null list adds nothing.
         */
        public void addLocalToCloud(int schoolId, String username) {
            if (collectionDao == null) {
                return;
            }
            List<RssCollectionsInfo> collections = collectionDao.getByOwner(schoolId, username);
            if (collections != null) {
                for (RssCollectionsInfo info: collections) {
                    if (info.getResourceType() == 5
                            || info.getResourceType() == 2
                            || info.getResourceType() == 3
                            || info.getResourceType() == 4) {
                        //采集对于的后台同步历史记录
                        RssActionHistory actionHistory = new RssActionHistory();
                        actionHistory.setAction(RssActionHistory.ACTION_ADD);
                        actionHistory.setCataId(info.getCataId());
                        actionHistory.setUuid(info.getSiteId());
                        actionHistory.setType(info.getResourceType());
                        actionHistory.setOwner(username);
                        actionHistory.setBookname(info.getSiteName());
                        actionHistryQueue.add(actionHistory);
                        rssAcitonHistoryDao.insert(actionHistory);
                    }
                }
            }
        }

        /**
         * Guest and empty usernames record nothing. Types 5, 17 and 16 keep the id as uuid, other
         * types as dxid; the entry is queued and stored before doVisitNetTask runs.
         */
        public void add(String id, int type) {
            final String username = SaveLoginInfo.getUsername(context);
            if ("guest".equals(username) || username.equals("")) {
                return;
            }
            RssActionHistory actionHistory = new RssActionHistory();
            actionHistory.setAction(RssActionHistory.ACTION_ADD);
            actionHistory.setId(getId());
            if (type == 5 || type == 17 || type == 16) {
                actionHistory.setUuid(id);
            } else {
                actionHistory.setDxid(id);
            }
            actionHistory.setType(type);
            actionHistory.setActionType(RssActionHistory.ACTION_TYPE_FAVORITE);
            actionHistory.setOwner(username);
            // 加入历史记录
            actionHistryQueue.add(actionHistory);
            rssAcitonHistoryDao.insert(actionHistory);
            doVisitNetTask();
        }

        /**
         * Same steps as add but records a delete; here only type 5 keeps the id as uuid, so types
         * 17 and 16 are stored as dxid.
         */
        public void delete(String id, int type) {
            final String username = SaveLoginInfo.getUsername(context);
            if ("guest".equals(username) || username.equals("")) {
                return;
            }
            Log.i(TAG, "delete " + id);
            RssActionHistory actionHistory = new RssActionHistory();
            actionHistory.setAction(RssActionHistory.ACTION_DEL);
            if (type == 5) {
                actionHistory.setUuid(id);
            } else {
                actionHistory.setDxid(id);
            }
            actionHistory.setType(type);
            actionHistory.setId(getId());
            actionHistory.setOwner(username);
            actionHistory.setActionType(RssActionHistory.ACTION_TYPE_FAVORITE);
            actionHistryQueue.add(actionHistory);
            rssAcitonHistoryDao.insert(actionHistory);
            doVisitNetTask();
        }


        /**
         * The entry is polled before the guard is checked, so while a sync task is running it
         * leaves the queue and stays only in the history table until the next update reloads it.
         */
        private void doVisitNetTask() {
            RssActionHistory actionHistory = actionHistryQueue.poll();
            if (actionHistory != null && (updateFavoriteTask == null || updateFavoriteTask.getStatus() == MyAsyncTask.Status.FINISHED)) {
                // The task is only prepared here; no favorite request is sent
                rssVisitTask = new VisitNetForResultTask();
                rssVisitTask.setAsyncTaskListener(new VisitNetTaskListener(actionHistory));
            }
        }


        /**
         * Handles one request's integer result. Case 1 has no break and falls through to case 3,
         * so success and already-exists both delete the history row by id; 2 keeps the row; 0 puts
         * the entry back in the queue to wait for the next doVisitNetTask call; other values are
         * ignored.
         */
        class VisitNetTaskListener extends AsyncTaskListenerImpl {

            private RssActionHistory actionHistory;

            private VisitNetTaskListener(RssActionHistory actionHistory) {
                this.actionHistory = actionHistory;
            }

            @Override
            public void onPostExecute(Object obj) {
                int result = (Integer) obj;
                switch (result) {
                case 1:
                    Log.i(TAG, " cloud sync add success!");
                case 3:
                    Log.i(TAG, " cloud sync add failed, already exist!");
                    // 如果资源已存在，则删除历史记录
                    rssAcitonHistoryDao.delete(actionHistory.getId());
                    break;
                case 2:
                    Log.i(TAG, " cloud sync add failed, unlogin!");
                    // 如果用户未登录，则不做任何操作，保存同步历史记录
                    break;
                case 0:
                    // 同步失败，需重新尝试同步
                    actionHistryQueue.add(actionHistory);
                    Log.i(TAG, " cloud sync add failed!");
                    break;
                default:
                    break;
                }
            }

        }

        /**
         * Runs when the favorite sync task finishes, with a Boolean telling whether anything
         * changed.
         */
        class UpdateTaskListener extends AsyncTaskListenerImpl {

        	private boolean saveCloud = true;

        	private UpdateTaskListener(boolean saveCloud) {
        		this.saveCloud = saveCloud;
        	}

            @Override
            public void onPostExecute(Object obj) {
                boolean hasChanged = (Boolean) obj;
                if (saveCloud == false) {
                    for (RssActionHistory history : actionHistryQueue) {
                        if (history.getAction() == RssActionHistory.ACTION_DEL) {
                        } else if (history.getAction() == RssActionHistory.ACTION_ADD) {
                        }
                    }
                }
                // Each doVisitNetTask call polls one entry, so the loop ends once every queued
                // entry has been taken, whether or not a task was prepared for it.
                while (!actionHistryQueue.isEmpty()) {
                    doVisitNetTask();
                }
                // Listeners hear onUpdateDone only when the task reports a change; an unchanged
                // result ends without any callback.
                if (mRssCloudListeners != null && hasChanged) {
                    for (RssCloudListener l : mRssCloudListeners) {
                        l.onUpdateDone();
                    }
                }
            }
        }
    }

    /***************************************CloudSubscriptionManager管理类*************************************/
    private class CloudSubscriptionManager {
        /**
         * Separate from the favorite queue; holds subscription entries only.
         */
        private ConcurrentLinkedQueue<RssActionHistory> actionHistryQueue;
        private VisitNetForResultTask rssVisitTask;
        private RssCloudUpdateSubscriptionTask rssUpdateSubscriptionTask;

        public CloudSubscriptionManager() {
            actionHistryQueue = new ConcurrentLinkedQueue<RssActionHistory>();
        }

        /**
         * Same flow as the favorite update, but reads history with selector 0 and drives
         * RssCloudUpdateSubscriptionTask.
         */
        public void update() {
            final String username = SaveLoginInfo.getUsername(context);
            if (username != null && ("guest".equals(username) || username.equals(""))) {
                return;
            }
            actionHistryQueue.clear();

            List<RssActionHistory> localHistorys = rssAcitonHistoryDao.get(username, 0);
            if (localHistorys != null && localHistorys.size() > 0) {
                // 执行订阅同步
                actionHistryQueue.addAll(localHistorys);
                if (!mRssCloudListeners.isEmpty()) {
                    //通知订阅冲突
                    for (RssCloudListener l : mRssCloudListeners) {
                        l.onUpdateSubscriptonConflict();
                    }
                } else {
                    doUpdateTask(false);
                }
            } else {
                doUpdateTask(true);
            }
        }

        public void updateConflict(boolean saveCloud) {
            if (saveCloud) {
                //保存至云端
                rssAcitonHistoryDao.deleteByActionType(RssActionHistory.ACTION_TYPE_SUBSCRIPION);
                actionHistryQueue.clear();
                doUpdateTask(true);
            } else {
                doUpdateTask(false);
            }
        }

        /**
         * Unlike the favorite task, this one is given the collections DAO and receives school id,
         * username and flag as three strings. Example: school 12 on a first sync gives ("12",
         * username, "true").
         */
        private void doUpdateTask(boolean saveCloud) {
            if (rssUpdateSubscriptionTask == null || rssUpdateSubscriptionTask.getStatus() == MyAsyncTask.Status.FINISHED) {
                int schoolId = SaveLoginInfo.getSchoolId(context);
                final String username = SaveLoginInfo.getUsername(context);
                if (username != null && ("guest".equals(username) || username.equals(""))) {
                    return;
                }
                boolean firsUpdate = firstUpdate(schoolId, username);
                rssUpdateSubscriptionTask = new RssCloudUpdateSubscriptionTask(context);
                rssUpdateSubscriptionTask.setAsyncTaskListener(new UpdateTaskListener(saveCloud));
                rssUpdateSubscriptionTask.setCollectionsDao(collectionDao);
                rssUpdateSubscriptionTask.execute(String.valueOf(schoolId), username, String.valueOf(firsUpdate? true:!saveCloud));
            }
        }

        private boolean firstUpdate(int schoolId, String username) {
            boolean firstUpdate = false;
            if (userSettingDao != null) {
                UserSettingInfo userSettingInfo = userSettingDao.get(username);
                if (userSettingInfo == null) {
                    userSettingInfo = new UserSettingInfo();
                    userSettingInfo.setRssFontLevel(1);
                    userSettingInfo.setRssUpdated(0);
                    userSettingInfo.setUsername(username);
                    userSettingInfo.setWifiOnly(0);
                }
                if (userSettingInfo.getRssUpdated() == 0) {
                    addLocalToCloud(schoolId, username);
                    userSettingInfo.setRssUpdated(1);
                    userSettingDao.insertOrUpdate(userSettingInfo);
                    firstUpdate = true;
                }
            }
            return firstUpdate;
        }

        /**
         * Every local collection is queued as a type 5 add with the current school id, except
         * sites whose id begins with the fixed_site_id_header string resource, which are skipped.
         */
        public void addLocalToCloud(int schoolId, String username) {
            if (collectionDao == null) {
                return;
            }

            List<RssCollectionsInfo> collections = collectionDao.getByOwner(schoolId, username);
            if (collections != null) {
                for (RssCollectionsInfo info: collections) {
                    if (info.getSiteId().startsWith(getString(R.string.fixed_site_id_header))) continue;
                	//采集对于的后台同步历史记录
                    RssActionHistory actionHistory = new RssActionHistory();
                    actionHistory.setAction(RssActionHistory.ACTION_ADD);
                    // Each entry gets its own id from getId, which the result listener later uses
                    // to delete its history row.
                    actionHistory.setId(getId());
                    actionHistory.setCataId(info.getCataId());
                    actionHistory.setUuid(info.getSiteId());
                    actionHistory.setType(5);
                    actionHistory.setSchoolId(schoolId);
                    actionHistory.setOwner(username);
                    actionHistory.setBookname(info.getSiteName());
                    actionHistory.setActionType(RssActionHistory.ACTION_TYPE_SUBSCRIPION);
                    actionHistryQueue.add(actionHistory);
                    rssAcitonHistoryDao.insert(actionHistory);
                }
            }
        }

        /**
         * The type picks which fields are set: 5, 17 and 16 store cataId and uuid; 10 and 0 store
         * uuid only; all other types store the value in dxid. doVisitNetTask reads the fields back
         * by the same type groups.
         */
        public void add(String cataId,String uuid,String name,int type) {
            final String username = SaveLoginInfo.getUsername(context);
            if ("guest".equals(username) || username.equals("")) {
                return;
            }
            RssActionHistory actionHistory = new RssActionHistory();
            actionHistory.setAction(RssActionHistory.ACTION_ADD);
            actionHistory.setId(getId());
            if (type == 5 || type == 17 || type == 16) {
                actionHistory.setCataId(cataId);
                actionHistory.setUuid(uuid);
                actionHistory.setType(type);
            } else if (type == 10 || type == 0) {
                actionHistory.setUuid(uuid);
                actionHistory.setType(type);
            } else {
                actionHistory.setDxid(uuid);
                actionHistory.setType(type);
            }
            actionHistory.setActionType(RssActionHistory.ACTION_TYPE_SUBSCRIPION);
            actionHistory.setOwner(username);
            // 加入历史记录
            actionHistryQueue.add(actionHistory);
            rssAcitonHistoryDao.insert(actionHistory);
            doVisitNetTask();
        }

        /**
         * Mirrors add for deletes; no cataId is recorded because the delete requests use only the
         * type and the id.
         */
        public void delete(String uuid,int type) {
            final String username = SaveLoginInfo.getUsername(context);
            if ("guest".equals(username) || username.equals("")) {
                return;
            }
            Log.i(TAG, "delete " + uuid);
            RssActionHistory actionHistory = new RssActionHistory();
            actionHistory.setAction(RssActionHistory.ACTION_DEL);
            if (type == 5 || type == 17 || type == 16) {
                actionHistory.setUuid(uuid);
                actionHistory.setType(type);
            } else if (type == 10 || type == 0) {
                actionHistory.setUuid(uuid);
                actionHistory.setType(type);
            } else {
                actionHistory.setDxid(uuid);
                actionHistory.setType(type);
            }
            actionHistory.setId(getId());
            actionHistory.setOwner(username);
            actionHistory.setActionType(RssActionHistory.ACTION_TYPE_SUBSCRIPION);
            actionHistryQueue.add(actionHistory);
            rssAcitonHistoryDao.insert(actionHistory);
            doVisitNetTask();
        }


        /**
         * Turns one polled entry into a request by filling a WebInterfaces template. A task is
         * created for every polled entry, but execute runs only when the needed id is present;
         * without it no request is sent, the listener never fires and the entry remains only in
         * the history table.
         */
        private void doVisitNetTask() {
            RssActionHistory actionHistory = actionHistryQueue.poll();
            if (actionHistory != null && (rssUpdateSubscriptionTask == null || rssUpdateSubscriptionTask.getStatus() == MyAsyncTask.Status.FINISHED)) {
                rssVisitTask = new VisitNetForResultTask();
                rssVisitTask.setAsyncTaskListener(new VisitNetTaskListener(actionHistory));
                int type = actionHistory.getType();
                if (actionHistory.getAction() == RssActionHistory.ACTION_ADD) {
                    if (type == 5 || type == 17 || type == 16) {
                        String cataId = actionHistory.getCataId();
                        // A missing cataId is sent as an empty string rather than skipping the
                        // request; only the uuid is required.
                        if (cataId == null) {
                            cataId = "";
                        }
                        String uuid = actionHistory.getUuid();
                        if (uuid != null) {
                            rssVisitTask.execute(String.format(WebInterfaces.RSS_CLOUD_ADD_SUBSCRIPTION,
                                    RssSubscriptionType.getTypeStr(type), cataId, uuid));
                        }
                    } else if (type == 10 || type == 0) {
                        String id = actionHistory.getUuid();
                        // Types 10 and 0 use the bind endpoint, which needs the product id, the
                        // current school id and the username, read at send time rather than from
                        // the entry.
                        int schoolId = SaveLoginInfo.getSchoolId(context);
                        String username = SaveLoginInfo.getUsername(context);
                        String encodedUsername;
                        try {
                            // URLEncoder form-encodes the name, so "a b" becomes "a+b"; UTF-8 is a
                            // charset every Java runtime supports, so the catch, which falls back
                            // to the raw name, is not expected to run.
                            encodedUsername = URLEncoder.encode(username, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            encodedUsername = username;
                            e.printStackTrace();
                        }
                        if (id != null) {
                            rssVisitTask.execute(String.format(WebInterfaces.BIND_APP,
                                    ProductConfig.productId, schoolId, id, encodedUsername));
                        }
                    } else {
                        // For other types the type string comes from RssSubscriptionType; if that
                        // mapping or the dxid is null, no request is sent.
                        String typeStr = RssSubscriptionType.getTypeStr(type);
                        String dxid = actionHistory.getDxid();
                        if (typeStr != null && dxid != null) {
                            rssVisitTask.execute(String.format(WebInterfaces.NORMAL_CLOUD_ADD_SUBSCRIPTION, typeStr, dxid));
                        }
                    }
                } else if (actionHistory.getAction() == RssActionHistory.ACTION_DEL) {
                    // Delete requests carry only the type string and the uuid.
                    if (type == 5 || type == 17 || type == 16) {
                        String uuid = actionHistory.getUuid();
                        if (uuid != null) {
                            rssVisitTask.execute(String.format(WebInterfaces.RSS_CLOUD_DEL_SUBSCRIPTION,
                                    RssSubscriptionType.getTypeStr(type), uuid));
                        }
                    } else if (type == 10 || type == 0) {
                        // Same bind data as the add branch, sent to the unbind endpoint.
                        String id = actionHistory.getUuid();
                        int schoolId = SaveLoginInfo.getSchoolId(context);
                        String username = SaveLoginInfo.getUsername(context);
                        String encodedUsername;
                        try {
                            encodedUsername = URLEncoder.encode(username, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            encodedUsername = username;
                            e.printStackTrace();
                        }
                        if (id != null) {
                            rssVisitTask.execute(String.format(WebInterfaces.UNBIND_APP,
                                    ProductConfig.productId, schoolId, id, encodedUsername));
                        }
                    } else {
                        String typeStr = RssSubscriptionType.getTypeStr(type);
                        String dxid = actionHistory.getDxid();
                        if (typeStr != null && dxid != null) {
                            rssVisitTask.execute(String.format(WebInterfaces.NORMAL_CLOUD_DEL_SUBSCRIPTION, typeStr, dxid));
                        }
                    }
                }
            }
        }


        class VisitNetTaskListener extends AsyncTaskListenerImpl {

            private RssActionHistory actionHistory;

            private VisitNetTaskListener(RssActionHistory actionHistory) {
                this.actionHistory = actionHistory;
            }

            @Override
            public void onPostExecute(Object obj) {
                // Same result codes as the favorite listener, and case 1 again falls through to
                // delete the history row.
                int result = (Integer) obj;
                switch (result) {
                case 1:
                    Log.i(TAG, " cloud sync add success!");
                case 3:
                    Log.i(TAG, " cloud sync add failed, already exist!");
                    // 如果资源已存在，则删除历史记录
                    rssAcitonHistoryDao.delete(actionHistory.getId());
                    break;
                case 2:
                    Log.i(TAG, " cloud sync add failed, unlogin!");
                    // 如果用户未登录，则不做任何操作，保存同步历史记录
                    break;
                case 0:
                    // 同步失败，需重新尝试同步
                    actionHistryQueue.add(actionHistory);
                    Log.i(TAG, " cloud sync add failed!");
                    break;
                default:
                    break;
                }
            }

        }

        /**
         * Runs when the subscription sync task finishes, with a Boolean telling whether anything
         * changed.
         */
        class UpdateTaskListener extends AsyncTaskListenerImpl {

        	private boolean saveCloud = true;

        	private UpdateTaskListener(boolean saveCloud) {
        		this.saveCloud = saveCloud;
        	}

            @Override
            public void onPostExecute(Object obj) {
                boolean hasChanged = (Boolean) obj;
                // When local changes were kept (saveCloud false), queued deletes are also applied
                // to the local collections table, keyed by uuid or, for entries recorded by dxid,
                // by dxid, with the current school id and the entry's owner; queued adds change
                // nothing locally.
                if (saveCloud == false) {
                    for (RssActionHistory history : actionHistryQueue) {
                        if (history.getAction() == RssActionHistory.ACTION_DEL) {
                            // 删除本地订阅(报纸等按 dxid 记下)
                            collectionDao.delete(history.getUuid() != null ? history.getUuid() : history.getDxid(),
                                    SaveLoginInfo.getSchoolId(context), history.getOwner());
                        } else if (history.getAction() == RssActionHistory.ACTION_ADD) {
                            // 不做任何事情
                        }
                    }
                }
                // Clearing the finished task lets the guard in doVisitNetTask pass, so each entry
                // drained below is turned into a request instead of being polled and dropped.
                rssUpdateSubscriptionTask = null;
                // The loop ends once every entry has been polled; retries queued by result code 0
                // arrive later and wait for the next call.
                while (!actionHistryQueue.isEmpty()) {
                    doVisitNetTask();
                }
                if (mRssCloudListeners != null && hasChanged) {
                    for (RssCloudListener l : mRssCloudListeners) {
                        l.onUpdateDone();
                    }
                }
            }
        }
    }
}
