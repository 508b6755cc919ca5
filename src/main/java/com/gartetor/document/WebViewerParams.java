/*
 * Carries the settings for opening a web page (what to load, how to load it, and which buttons and
 * tools the viewer shows) as a Parcelable, so it can travel between Android components.
 * writeToParcel and the Parcel constructor move every field in one fixed sequence, and CREATOR
 * ties that constructor to Parcel unmarshalling. The remaining methods are plain accessors with no
 * checks, so any int can be stored in a flag field.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class WebViewerParams implements Parcelable {

    /**
     * Values for loadType. A new object has loadType 0, so LOAD_TYPE_SELF is the default.
     */
    public static final int LOAD_TYPE_SELF = 0;
    public static final int LOAD_TYPE_NEW_PAGE = 1;
    public static final int LOAD_TYPE_BROWSER = 2;
    
    public static final int STATE_UNUSE_CLIENT_TOOL = 0;
    public static final int STATE_USE_CLIENT_TOOL = 1;
    
    public static final int STATE_UNSHOW_WEB_HOME_BTN = 0;
    public static final int STATE_SHOW_WEB_HOME_BTN = 1;
    
    /**
     * Unlike the two pairs above, the front-page pairs use 0 for show and 1 for hide. A fresh
     * object, with both fields at 0, therefore shows both buttons.
     */
    public static final int STATE_SHOW_WEB_HOME_BTN_ON_FRONT_PAGE = 0;//显示回到网页首页按钮
    public static final int STATE_UNSHOW_WEB_HOME_BTN_ON_FRONT_PAGE = 1;//不显示回到网页首页按钮
    
    public static final int STATE_SHOW_BACK_BTN_ON_FRONT_PAGE = 0;//显示回退按钮
    public static final int STATE_UNSHOW_BACK_BTN_ON_FRONT_PAGE = 1;//不显示回退按钮
    
    /**
     * Most string fields start as empty strings, but action, homeAction and homeBroadcastAction
     * start as null.
     */
    private String title = "";
    private String url = "";
    private int loadType; // 0:myself, 1:newPage, 2:browser
    private int checkLogin;
    private String imgUrl = "";
    private String content = "";
    private String html = "";
    private int useClientTool; // 0:unshow 1:show default:0
    private int showWebHomeBtn; // 0:unshow 1:show default:0
    private boolean scalability = true; //是否允许网页放大缩小
	private String action;
	private int favoritesType;
	
	private int showBackBtnOnFrontPage;//是否显示回退按钮，0:显示回退按钮  1:不显示回退按钮
	private int showWebHomeBtnOnFrontPage;//是否显示回到网页首页按钮，默认显示回到网页首页按钮 1:不显示回到网页首页按钮 0:显示回到网页首页按钮默认0
	
    private String homeAction;
    private String homeBroadcastAction;
    
    public WebViewerParams() {
        super();
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them. That order is not the
     * declaration order, since imgUrl and content come before loadType, and any mismatch shifts
     * every later value onto the wrong field. Reading replaces the field defaults, so a null
     * string that was written comes back as null rather than an empty string.
     */
    public WebViewerParams(Parcel source) {
        super();
        
        title = source.readString();
        url = source.readString();
        imgUrl = source.readString();
        content = source.readString();
        loadType = source.readInt();
        checkLogin = source.readInt();
        html = source.readString();
        useClientTool = source.readInt();
        showWebHomeBtn = source.readInt();
        // scalability travels as one byte, 1 for true and 0 for false. Any nonzero byte reads back
        // as true.
        scalability = source.readByte() == 0 ? false : true;
        action = source.readString();
        favoritesType = source.readInt();
        showBackBtnOnFrontPage = source.readInt();
        showWebHomeBtnOnFrontPage = source.readInt();
        
        homeAction = source.readString();
        homeBroadcastAction = source.readString();
    }

    /**
     * Required by Parcelable. Android calls createFromParcel to rebuild an instance from the
     * sequence above, and newArray to allocate typed arrays of this class.
     */
    public static final Creator<WebViewerParams> CREATOR = new Creator<WebViewerParams>() {

        @Override
        public WebViewerParams[] newArray(int size) {
            return new WebViewerParams[size];
        }

        @Override
        public WebViewerParams createFromParcel(Parcel source) {
            return new WebViewerParams(source);
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(imgUrl);
        dest.writeString(content);
        dest.writeInt(loadType);
        dest.writeInt(checkLogin);
        dest.writeString(html);
        dest.writeInt(useClientTool);
        dest.writeInt(showWebHomeBtn);
        dest.writeByte((byte) (scalability ? 1 : 0));
        dest.writeString(action);
        dest.writeInt(favoritesType);
        dest.writeInt(showBackBtnOnFrontPage);
        dest.writeInt(showWebHomeBtnOnFrontPage);
        
        dest.writeString(homeAction);
        dest.writeString(homeBroadcastAction);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLoadType() {
        return loadType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public int getCheckLogin() {
        return checkLogin;
    }

    public void setCheckLogin(int checkLogin) {
        this.checkLogin = checkLogin;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public int getShowWebHomeBtn() {
        return showWebHomeBtn;
    }

    public void setShowWebHomeBtn(int showWebHomeBtn) {
        this.showWebHomeBtn = showWebHomeBtn;
    }

    public boolean isScalability() {
        return scalability;
    }

    public void setScalability(boolean scalability) {
        this.scalability = scalability;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

	public int getFavoritesType() {
		return favoritesType;
	}

	public void setFavoritesType(int favoritesType) {
		this.favoritesType = favoritesType;
	}

	public int getShowBackBtnOnFrontPage() {
		return showBackBtnOnFrontPage;
	}

	public void setShowBackBtnOnFrontPage(int showBackBtnOnFrontPage) {
		this.showBackBtnOnFrontPage = showBackBtnOnFrontPage;
	}

	public int getShowWebHomeBtnOnFrontPage() {
		return showWebHomeBtnOnFrontPage;
	}

	public void setShowWebHomeBtnOnFrontPage(int showWebHomeBtnOnFrontPage) {
		this.showWebHomeBtnOnFrontPage = showWebHomeBtnOnFrontPage;
	}

	public String getHomeAction() {
		return homeAction;
	}

	public void setHomeAction(String homeAction) {
		this.homeAction = homeAction;
	}

	public String getHomeBroadcastAction() {
		return homeBroadcastAction;
	}

	public void setHomeBroadcastAction(String homeBroadcastAction) {
		this.homeBroadcastAction = homeBroadcastAction;
	}
}
