/*
 * Shows the messages of one category in a pull-to-refresh list, combining a local database cache
 * with pages fetched from the server. The category comes from the fragment arguments. If it needs
 * login and the user is logged out, a login prompt is shown instead; otherwise the list is filled
 * from the local store and a refresh is started. Pull-to-refresh and load-more run loadMessageList
 * on a worker thread, which builds the request URL, parses the JSON reply into MessageProfile
 * objects and posts them to MessageListHandler on the main thread. The handler writes each message
 * to the database, records the refresh time, and either shows the fetched page or reloads
 * everything from the store, enabling load-more while fewer items are held than the server's
 * total. A tapped item is passed to OpenMessageDelegate while a mask layer covers the activity.
 */
package com.gartetor.messagecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetor.ApplicationConfig;
import com.gartetor.GarteTorRoboApplication;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.SchoolDistrictActivity;
import com.gartetor.ui.LoginActivity;
import com.gartetor.util.NetUtil;
import com.gartetor.widget.ExtListView;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.fragment.RoboFragment;

/**
 * 消息分类列表
 *
 */
public class MessageListFragment extends RoboFragment {

    public static final String TAG = MessageListFragment.class.getSimpleName();

    /**
     * 每页消息条数
     */
    private static final int MSG_PAGE_SIZE = 20;
    /**
     * Prefix of the per-category preference key; category id 3 gives
     * "message_center_last_refresh_time_category_id_3".
     */
    public static final String SP_KEY_LAST_REFRESH_TIME = "message_center_last_refresh_time";
    /**
     * Request code for the school-selection or login screen started by pleaseLoginFirst.
     */
    public static final int REQUEST_CODE_MESSAGE_CENTER_LOGIN = 0xFF01;
    /**
     * Read from the arguments in onActivityCreated and null before that, which is why onResume
     * checks it.
     */
    private MessageCategory mCategory;

    /**
     * Created in onActivityCreated, which runs on the main thread, so the worker thread's messages
     * are handled on that thread where views may be touched.
     */
    private Handler mHandler;

    /**
     * 根视图
     */
    private View mContainer;

    private View mUnLoginView;
    private Button mBtnLogin;

    /** 消息列表 */
    private ExtListView mElvMessage;

    /**
     * Backing list shared with mMessageListAdapter; every change is followed by
     * notifyDataSetChanged. Created in startLoading.
     */
    private List<MessageProfile> mMessageList;
    private MessageListAdapter mMessageListAdapter;

    /**
     * Set by onRefresh and cleared by the success handler; it tells the handler to replace the
     * list rather than append to it.
     */
    private boolean mIsRefresh;
    /**
     * One-based page number sent as cpage.
     */
    private int mCurrentLoadPage = 1;

    private MessageCenterDao mMessageCenterDao;

    /**
     * Id of the item currently being opened; a second click on the same id is ignored until it is
     * reset to 0.
     */
    private int mClickedItemId;

    /** 消息中心对应的根Activity */
    private Activity mActivity;


    /**
     * Injected by RoboGuice under the name "uniqueId"; sent as clientid in the request and handed
     * to the open delegate.
     */
    @Inject
    @Named("uniqueId")
    private String uniqueId;
    /**
     * First visible row, updated while scrolling and restored when the view is rebuilt.
     */
    private int mLastVisible;

    private OpenMessageDelegate openMessageDelegate;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for SaveLoginInfo lookups and string resources, including in the worker thread's
        // catch block.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mContainer = inflater.inflate(R.layout.fragment_message_list, container, false);
        return mContainer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHandler = new MessageListHandler();
        mMessageCenterDao = new MessageCenterDao(getActivity());

        // The fragment must be created with arguments that hold a MessageCategory under
        // "category".
        mCategory = (MessageCategory) getArguments().getSerializable("category");
        initView();
        if (mCategory.getNeedLogin() == 1   // 需要登陆并且未登录，显示未登录信息和btn
                && SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.UNLOGIN) {
            // The prompt stays visible until loadMessageList hides it.
            mUnLoginView.setVisibility(View.VISIBLE);
        } else {
            // 界面首次显示，刷新数据
            if(mMessageListAdapter == null) {
                // A null adapter means first display: build the list and load data. Otherwise the
                // fragment kept its fields while its view was rebuilt, so the old adapter and
                // scroll position are reattached.
                startLoading();
            } else {
                mElvMessage.setAdapter(mMessageListAdapter);
                mElvMessage.setSelection(mLastVisible);
                if(mMessageList.size()>0) {
                    // Load-more stays enabled only while fewer items are held than the total
                    // stored on the first item; 20 of 45 enables it, and 45 of 45 disables it.
                    if (mMessageList.size() < mMessageList.get(0).getTotalCount()) {
                        mElvMessage.setPullLoadEnable(true);
                    } else {
                        mElvMessage.setPullLoadEnable(false);
                    }
                }
            }
        }

        // Rebuilt with each activity creation; its listener removes the mask once a message has
        // opened.
        openMessageDelegate = new OpenMessageDelegate(getMCActivity());
        openMessageDelegate.setUniqueId(uniqueId);
        openMessageDelegate.setOpenMessageListener(new OpenMessageDelegate.OpenMessageListener() {
            @Override
            public void onMessageOpend() {
                hideLoading();
            }
        });
    }

    /**
     * 初始化View
     */
    private void initView() {
        mUnLoginView = mContainer.findViewById(R.id.unloginView);
        mBtnLogin = (Button) mContainer.findViewById(R.id.btnLogin);
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pleaseLoginFirst();
            }
        });
        mElvMessage = (ExtListView) mContainer.findViewById(R.id.elvMessage);
        mElvMessage.setOnItemClickListener(new MessageItemClickListener());
        // Refresh is allowed at once, but load-more stays off until a result shows that more pages
        // exist.
        mElvMessage.setPullRefreshEnable(true);
        mElvMessage.setPullLoadEnable(false);
        mElvMessage.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mLastVisible = firstVisibleItem;
            }
        });
        mElvMessage.setListViewListener(new ExtListView.ExtListViewListener() {

            @Override
            public void onRefresh() {
                // Load-more is switched off during a refresh, and the page resets to 1, so the
                // first page is fetched again.
                mElvMessage.setPullLoadEnable(false);
                mIsRefresh = true;
                mCurrentLoadPage = 1;
                loadMessageList(mCurrentLoadPage);
            }

            @Override
            public void onLoadMore() {
                // Refresh is disabled until the handler's success branch turns it back on.
                mElvMessage.setPullRefreshEnable(false);
                if (mMessageList == null || mMessageList.isEmpty()) {
                    mCurrentLoadPage = 1;
                } else {
                    // The next page follows from the count already held, using integer division:
                    // 40 items gives 40/20+1 = 3, and 45 items gives 2+1 = 3.
                    mCurrentLoadPage = mMessageList.size() / MSG_PAGE_SIZE + 1;
                }
                loadMessageList(mCurrentLoadPage);
            }

            @Override
            public void updateRefreshTime(TextView tvTime) {
                // Called by the list view to label its header with the age of the last successful
                // refresh.
                String lastRefreshTimeStr = getLastRefreshTimeStr();
                tvTime.setText(lastRefreshTimeStr);
            }
        });
    }

    /**
     * 显示数据
     */
    private void startLoading() {
        // Builds a fresh list and adapter, shows cached messages at once, and then asks the list
        // view to begin its refresh so server data follows.
        mMessageList = new ArrayList<MessageProfile>();

        mMessageListAdapter = new MessageListAdapter(getActivity(), mMessageList);
        mElvMessage.setAdapter(mMessageListAdapter);
        loadLocalMsg();
        mElvMessage.startRelresh();
    }


    /**
     * @Title: loadLocalMsg
     * @Description: 加载本地消息列表
     * @return: void
     */
    private void loadLocalMsg() {
        // Cached rows are looked up by category id and user id; a logged-out user uses "" as the
        // id.
        String uid = getUid();
        List<MessageProfile> msgList = mMessageCenterDao.findAllMessageProfile(mCategory.getId(), uid);
        if (msgList != null && !msgList.isEmpty()) {
            for (MessageProfile msg : msgList) {
                // Each loaded profile gets the current category object attached.
                msg.setCategory(mCategory);
            }
            // The list is replaced only when the store returns rows; an empty or null result
            // leaves the shown list unchanged.
            mMessageList.clear();
            mMessageList.addAll(msgList);
            mMessageListAdapter.notifyDataSetChanged();
        }
        // After a local load the whole cached list is shown, so load-more is switched off.
        mElvMessage.setPullLoadEnable(false);
    }

    /**
     * @Title: getLastRefreshTimeStr
     * @Description: 获取上次刷新的时间
     * @return String 距离上次刷新的时间，如5分钟前
     */
    private String getLastRefreshTimeStr() {
        long lastRefreshTime = getLastRefreshTime();
        String lastRefreshTimeStr;
        // -1 is the default from getLastRefreshTime and means no refresh was ever saved for this
        // category.
        if (lastRefreshTime < 0) {
            lastRefreshTimeStr = "未加载";
        } else {
            final long SECOND = 1000;
            final long MINUTE = 60 * SECOND;
            final long HOUR = 60 * MINUTE;
            final long DAY = 24 * HOUR;
            long intervalTime = System.currentTimeMillis() - lastRefreshTime;
            // Ages are bucketed with truncating division. 150000 ms gives "2分钟前", 5400000 ms gives
            // "1小时前" and 90000000 ms gives "1天前". Anything under two minutes shows "刚刚".
            if (intervalTime < 2 * MINUTE) {
                lastRefreshTimeStr = "刚刚";
            } else if (intervalTime < HOUR) {
                int m = (int) (intervalTime / MINUTE);
                lastRefreshTimeStr = m + "分钟前";
            } else if (intervalTime < DAY) {
                int h = (int) (intervalTime / HOUR);
                lastRefreshTimeStr = h + "小时前";
            } else {
                int day = (int) (intervalTime / DAY);
                lastRefreshTimeStr = day + "天前";
            }
        }
        return lastRefreshTimeStr;
    }

    private class MessageListHandler extends Handler {

        public static final int WHAT_LOAD_MESSAGE_LIST_SUCCESS = 1;
        public static final int WHAT_LOAD_MESSAGE_LIST_FAILED = 2;

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Once the fragment is detached, results are dropped, because the views and
            // preferences below need an activity.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
            case WHAT_LOAD_MESSAGE_LIST_SUCCESS:
                // Both indicators stop whichever request finished, and refresh is allowed again.
                mElvMessage.stopRefresh();
                mElvMessage.stopLoadMore();
                mElvMessage.setPullRefreshEnable(true);

                List<MessageProfile> messageList = (List<MessageProfile>) msg.obj;
                if (messageList != null && !messageList.isEmpty()) {
                    // Each fetched message is inserted, or updated if a row with the same id and
                    // uid exists, so the local store always ends up holding every fetched message.
                    for (MessageProfile messageProfile : messageList) {
                        MessageProfile oldMessgeProfile = mMessageCenterDao.findMessageProfileById(
                                messageProfile.getId(), messageProfile.getUid());
                        if (oldMessgeProfile != null) {
                            mMessageCenterDao.updateMessageProfile(messageProfile);
                        } else {
                            mMessageCenterDao.insertMessageProfile(messageProfile);
                        }
                    }
                }

                // Records the time for the list header.
                if (mIsRefresh) {
                    // 记录下刷新时间,以便在用户下拉界面时，及时刷新显示刷新时间
                    saveRefreshTime(System.currentTimeMillis());
                    mIsRefresh = false;
                    if (messageList != null && !messageList.isEmpty()) {
                        // If the first page is smaller than the total (20 fetched of 45), only
                        // this page is shown and load-more is enabled. Otherwise everything fits,
                        // so the full store, now holding the upserted rows, is shown. An empty
                        // refresh result leaves the list as it was.
                        if (messageList.size() < messageList.get(0).getTotalCount()) {
                            mMessageList.clear();
                            mMessageList.addAll(messageList);
                            mMessageListAdapter.notifyDataSetChanged();
                            mElvMessage.setPullLoadEnable(true);
                        } else {
                            mElvMessage.setPullLoadEnable(false);
                            loadLocalMsg();
                        }
                    }
                } else {
                    if (messageList != null && !messageList.isEmpty()) {
                        // Appends only while the combined count stays below the total: 20 held
                        // plus 20 fetched is 40 of 45, so load-more stays on. With 40 held plus 5
                        // fetched the sum reaches 45, so the list is reloaded from the store
                        // instead.
                        int totalSize = mMessageList.size() + messageList.size();
                        if (mMessageList.size() > 0
                                && totalSize < mMessageList.get(0).getTotalCount()) {
                            mMessageList.addAll(messageList);
                            mMessageListAdapter.notifyDataSetChanged();
                            mElvMessage.setPullLoadEnable(true);
                        } else {
                            mElvMessage.setPullLoadEnable(false);
                            loadLocalMsg();
                        }
                    } else {
                        // A success with no data (total count 0, so obj is null) also falls back
                        // to the local store.
                        mElvMessage.setPullLoadEnable(false);
                        loadLocalMsg();
                    }
                }
                break;
            case WHAT_LOAD_MESSAGE_LIST_FAILED:
                mElvMessage.stopRefresh();
                mElvMessage.stopLoadMore();
                // obj carries the error text chosen by the worker thread.
                if (msg.obj != null) {
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }

    }

    /**
     * @Title: loadMessageList
     * @Description: 加载消息列表
     * @return: void
     */
    private void loadMessageList(final int page) {
        // Hides the login prompt before fetching.
        mContainer.findViewById(R.id.unloginView).setVisibility(View.GONE);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // A null URL means the first launch time is not yet recorded; this is reported
                    // as a load failure.
                    String url = getMessageListUrl(mCategory.getId(), page);
                    if (url == null || url.trim().equals("")) {
                        mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_FAILED, getActivity()
                        .getString(R.string.loading_failed)).sendToTarget();
                        return;
                    }
                    String result = NetUtil.getString(url);
                    if (result == null || result.trim().equals("")) {
                        mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_FAILED, getActivity()
                                .getString(R.string.loading_failed)).sendToTarget();
                        return;
                    }
                    JSONObject joResult = new JSONObject(result);
                    // A missing or zero "result" counts as failure, and the server's errorMsg is
                    // shown when it is present.
                    int state = joResult.optInt("result", 0);
                    if (state == 0) {
                        String errorMsg = joResult.optString("errorMsg", getActivity().getString(R.string.loading_failed));
                        mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_FAILED, errorMsg).sendToTarget();
                        return;
                    } else {
                        JSONObject joMsg = joResult.optJSONObject("msg");
                        // totalCount comes from the "msg" object and is copied into every profile
                        // below, because the handler reads the total from the first element.
                        int totalCount = joMsg.optInt("totalCount", 0); //消息总数
                        if (totalCount > 0) {
                            JSONArray jaMessage = joMsg.optJSONArray("results");

                            List<MessageProfile> msgList = new ArrayList<MessageProfile>();
                            for (int i = 0; i < jaMessage.length(); i++) {
                                JSONObject joMessage = jaMessage.optJSONObject(i);
                                if (joMessage != null) {
                                    MessageProfile msg = new MessageProfile();
                                    msg.setCategory(mCategory);
                                    String uid = getUid();
                                    // Each message is stamped with the current uid so that the
                                    // handler's lookup by id and uid matches cached rows.
                                    msg.setUid(uid);

                                    msg.setId(joMessage.optInt("id"));
                                    msg.setCataid(joMessage.optInt("cataid"));
                                    msg.setTypeid(joMessage.optInt("typeid"));
                                    msg.setTypename(joMessage.optString("typename"));
                                    msg.setTitle(joMessage.optString("title"));
                                    msg.setSender(joMessage.optString("sender"));
                                    msg.setSendername(joMessage.optString("sendername"));
                                    msg.setSendtime(joMessage.optLong("sendtime"));
                                    msg.setEndtime(joMessage.optLong("endtime"));
                                    msg.setUpdatetime(joMessage.optLong("updatetime"));
                                    msg.setDescription(joMessage.optString("description"));
                                    msg.setBody(joMessage.optString("body"));
                                    msg.setLogoimg(joMessage.optString("logoimg"));
                                    msg.setInvaild(joMessage.optInt("invaild"));
                                    msg.setUnread(joMessage.optInt("unread"));
                                    msg.setTotalCount(totalCount);
                                    msgList.add(msg);
                                }
                            }
                            mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_SUCCESS, msgList).sendToTarget();
                        } else {
                            // A zero total is still a success but carries no list, so the handler
                            // takes its empty-result branch.
                            mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_SUCCESS).sendToTarget();
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a JSON parse error, becomes a failure message built
                    // from the stored mActivity.
                    e.printStackTrace();
                    mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_FAILED,
                            mActivity.getString(R.string.loading_failed)).sendToTarget();
                }
            }
        }).start();
    }

    private MessageCenterActivity getMCActivity() {
        // Returns null when the fragment is not attached, which showLoading and hideLoading check.
        return ((MessageCenterActivity) getActivity());
    }

    /**
     * @Title: getMessageListUrl
     * @Description: 获取消息列表地址
     * @param categoryId 消息分类id
     * @param page 消息列表页码
     * @return String 消息列表地址
     */
    private String getMessageListUrl(int categoryId, int page) throws Exception{
        long firstLaunchTime = ((GarteTorRoboApplication) getActivity().getApplication()).getFirstLaunchTime();
        // A non-positive first launch time stops the request by returning null.
        if (firstLaunchTime <= 0) {
            return null;
        }

        // Non-positive area or school ids are sent as empty parameters.
        String areaId = SaveLoginInfo.getAreaId(mActivity) <= 0 ? "" : (SaveLoginInfo.getAreaId(mActivity) + "");
        String unitId = SaveLoginInfo.getSchoolId(mActivity) <= 0 ? "" : (SaveLoginInfo.getSchoolId(mActivity) + "");
        String uId = getUid();

        // The placeholders are filled in order. For example, category 3 on page 2 sends cataid=3,
        // cpage=2 and pageSize=20, with time set to the first launch time.
        String reqUrl = String.format(Locale.getDefault(),
                "http://messages.example/apis/message/messageList.jspx?cataid=%d&clientid=%s&areaid=%s&unitid=%s&uid=%s&time=%s&cpage=%d&pageSize=%d&clientType=android",
                new Object[] {
                categoryId, uniqueId, areaId, unitId, uId, firstLaunchTime, page, MSG_PAGE_SIZE
        });
        return reqUrl;
    }

    class MessageItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows that do not hold a MessageProfile are ignored.
            if (!MessageProfile.class.isInstance(parent.getItemAtPosition(position))) {
                return;
            }
            MessageProfile item = (MessageProfile) parent.getItemAtPosition(position);
            int itemId = item.getId();
            // A repeated click on an item whose open is still being dispatched is ignored.
            if(itemId != mClickedItemId) {
                mClickedItemId = item.getId();
            }else {
                return;
            }
            int typeId = item.getTypeid();
            // Only type ids 1 to 8 are opened; any other type resets the guard and shows a toast
            // containing the type id.
            switch (typeId) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                showLoading();
                openMessageDelegate.openMessage(item);
                // The guard is cleared right after dispatch, so the same item can be opened again
                // later.
                mClickedItemId = 0;
                break;
            default:
                mClickedItemId = 0;
                Toast.makeText(getActivity(), "亲，此类信息(TYPE_ID = " + typeId + ")暂且无法打开", Toast.LENGTH_SHORT)
                .show();
                break;
            }
            // Redraws the rows after each handled click.
            mMessageListAdapter.notifyDataSetChanged();
        }

    }
    /**
     * @Title: saveRefreshTime
     * @Description: 保存刷新时间
     * @return: void
     */

    private void saveRefreshTime(long time) {
        // Times are stored in the private "gartetor" preference file under a key per category;
        // commit writes synchronously.
        SharedPreferences sp = getActivity().getSharedPreferences("gartetor", Context.MODE_PRIVATE);
        String key = SP_KEY_LAST_REFRESH_TIME + "_category_id_" + mCategory.getId();
        sp.edit().putLong(key, time).commit();
    }

    /**
     * @Title: getLastRefreshTime
     * @Description: 获取最后刷新时间
     * @return: long 最后刷新时间
     */
    private long getLastRefreshTime() {
        SharedPreferences sp = getActivity().getSharedPreferences("gartetor", Context.MODE_PRIVATE);
        String key = SP_KEY_LAST_REFRESH_TIME + "_category_id_" + mCategory.getId();
        return sp.getLong(key, -1);
    }

    /**
     *  登陆
     */
    public void pleaseLoginFirst() {
        Intent intent = new Intent();
        // A school id of -1 means no school has been chosen yet, so school selection comes before
        // login. In both branches a configured action takes precedence over the built-in activity
        // class.
        if (SaveLoginInfo.getSchoolId(mActivity) == -1) {
            if (ApplicationConfig.SelectSchoolAction != null) {
                intent.setAction(ApplicationConfig.SelectSchoolAction);
            } else {
                intent.setClass(mActivity, SchoolDistrictActivity.class);
            }
        } else {
            if (ApplicationConfig.LoginAction != null) {
                intent.setAction(ApplicationConfig.LoginAction);
            } else {
                intent.setClass(mActivity, LoginActivity.class);
            }
        }
        // Started for a result with REQUEST_CODE_MESSAGE_CENTER_LOGIN.
        startActivityForResult(intent, REQUEST_CODE_MESSAGE_CENTER_LOGIN);

    }

    @Override
    public void onResume() {
        super.onResume();
        // mCategory is set only after onActivityCreated. After returning from login the mode is no
        // longer UNLOGIN, so the list is built here if it has not been built yet.
        if(mCategory != null) {
            if (mCategory.getNeedLogin() == 1 // 需要登陆并且未登录，显示未登录信息和btn
                    && SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.UNLOGIN) {
                mUnLoginView.setVisibility(View.VISIBLE);
            } else {
                // 界面首次显示，刷新数据
                if (mMessageListAdapter == null) {
                    startLoading();
                }
            }
        }
    }

    /**
     * 显示加载中
     */
    private void showLoading() {
        // Covers the activity while a message opens; hideLoading removes the cover when the
        // delegate reports that the message has opened.
        MessageCenterActivity mcActivity = getMCActivity();
        if(mcActivity!=null) {
            mcActivity.popUpMaskLayer();
        }
    }

    /**
     * 隐藏加载中
     */
    private void hideLoading() {
        MessageCenterActivity mcActivity = getMCActivity();
        if(mcActivity!=null) {
            mcActivity.dismissMaskLayer();
        }
    }

    /**
     * 获取当前已登录用户的uid，若未登录，则返回空字符串
     */
    private String getUid() {
        // A null uid from SaveLoginInfo becomes "", so URLs and database lookups never receive
        // null.
        return SaveLoginInfo.getUid(mActivity) == null ? "" : SaveLoginInfo.getUid(mActivity);
    }

}
