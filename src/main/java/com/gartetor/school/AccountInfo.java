/*
 * Holds one account's login credentials, login state, school and contact details, note fields and
 * text-encoding settings. It implements Parcelable, so the Parcel constructor must read fields in
 * exactly the order writeToParcel writes them. set merges another instance into this one, keeping
 * existing values wherever the source lacks one. getEncodeType fills in a UTF-8 default the first
 * time it finds the field empty.
 */
package com.gartetor.school;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.core.util.StringUtil;

public class AccountInfo implements Parcelable {
	
	/**
	 * Codes stored in state; nothing in this class checks that state holds one of them.
	 */
	public static final int STATE_UNLOGIN = 0;
	public static final int STATE_OFFLINE = 1;
	public static final int STATE_ONLINE = 2;
	public static final int STATE_OFFLINE_HASCOOKIE = 3;// 表示本地保存了缓存登录所需的cookie
	public static final int STATE_LOGING = 4;
	public static final int STATE_ERROR = 5;

	/**
	 * Codes for id, likewise not enforced here.
	 */
	public static final int ID_GARTETOR = 0;
	public static final int ID_JIAOWU = 1;
	public static final int ID_ERYA = 2;
	public static final int ID_FANYA = 3;

	private int id;
	private int state;
	private int schoolId;

	private String username;
	private String password;
	private String loginUrl;
	private String completeUrl;
	private String displayName;
	private String department;
	private String phone;
	private String email;

	private String noteInfo;
	private String noteUsername;
	private String notePassword;

	/**
	 * Left null by both explicit constructors; getEncodeType supplies the default.
	 */
	private String encodeType;
	private int encodeTimes;
	/**
	 * Android uses this to rebuild instances from a Parcel and to size typed arrays when
	 * unmarshalling.
	 */
	public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {  
		  
        @Override  
        public AccountInfo[] newArray(int size) {  
            return new AccountInfo[size];  
        }  
  
        @Override  
        public AccountInfo createFromParcel(Parcel source) {  
            return new AccountInfo(source);  
        }  
    }; 
    
    /**
     * Read order is not declaration order (schoolId sits between completeUrl and displayName,
     * department near the end); adding or moving a field here must be mirrored in writeToParcel or
     * every later field shifts.
     */
    public AccountInfo(Parcel source) {
        id = source.readInt(); 
        state = source.readInt();
        username = source.readString();  
        password = source.readString(); 
        loginUrl = source.readString();
        completeUrl = source.readString();
        schoolId = source.readInt();
        displayName = source.readString();
        phone = source.readString();
        email = source.readString();
        noteInfo = source.readString();
        noteUsername = source.readString();
        notePassword = source.readString();
        department = source.readString();
        encodeType = source.readString();
        encodeTimes = source.readInt();
    }  
	
	/**
	 * Leaves all ints at 0, which equals STATE_UNLOGIN and ID_GARTETOR, and all strings null.
	 */
	public AccountInfo() {
	}

	/**
	 * Parcel.writeString accepts null and readString returns it as null, so unset strings survive
	 * the round trip.
	 */
	public void writeToParcel(Parcel dest, int flags)  
    {   
        dest.writeInt(id);  
        dest.writeInt(state);  
        dest.writeString(username);  
        dest.writeString(password);  
        dest.writeString(loginUrl); 
        dest.writeString(completeUrl);  
        dest.writeInt(schoolId);
        dest.writeString(displayName);  
        dest.writeString(phone);  
        dest.writeString(email); 
        dest.writeString(noteInfo);  
        dest.writeString(noteUsername);  
        dest.writeString(notePassword);  
        dest.writeString(department); 
        dest.writeString(encodeType);  
        dest.writeInt(encodeTimes);
    }
	
	/**
	 * 0 because nothing written holds file descriptors.
	 */
	@Override  
    public int describeContents()  
    {  
        return 0;  
    }
	/**
	 * Fields not passed here (loginUrl, completeUrl, the note fields, encodeType, encodeTimes)
	 * stay null or 0.
	 */
	public AccountInfo(int id, int state, String username, String password,
			int schoolId, String displayName, String phone, String email,
			String department) {
		this.id = id;
		this.state = state;
		this.username = username;
		this.password = password;
		this.schoolId = schoolId;
		this.displayName = displayName;
		this.phone = phone;
		this.email = email;
		this.department = department;
	}
	
	

	/**
	 * id and state are always copied; strings only when non-null, so a null in info keeps this
	 * object's value while an empty string overwrites it. schoolId and encodeTimes are copied only
	 * when above 0, so 0 cannot reset them: with this.schoolId 7 and info's 0, it stays 7. A null
	 * info throws NullPointerException.
	 */
	public void set(AccountInfo info) {
		this.setId(info.getId());
		this.setState(info.getState());

		if (info.getSchoolId() > 0) {
			this.setSchoolId(info.getSchoolId());
		}
		if (info.getUsername() != null) {
			this.setUsername(info.getUsername());
		}
		if (info.getPassword() != null) {
			this.setPassword(info.getPassword());
		}
		if (info.getLoginUrl() != null) {
			this.setLoginUrl(info.getLoginUrl());
		}
		if (info.getCompleteUrl() != null) {
			this.setCompleteUrl(info.getCompleteUrl());
		}

		if (info.getDisplayName() != null) {
			this.setDisplayName(info.getDisplayName());
		}
		if (info.getDepartment() != null) {
			this.setDepartment(info.getDepartment());
		}
		if (info.getPhone() != null) {
			this.setPhone(info.getPhone());
		}
		if (info.getEmail() != null) {
			this.setEmail(info.getEmail());
		}

		if (info.getNoteInfo() != null) {
			this.setNoteInfo(info.getNoteInfo());
		}
		if (info.getNoteUsername() != null) {
			this.setNoteUsername(info.getNoteUsername());
		}
		if (info.getNotePassword() != null) {
			this.setNotePassword(info.getNotePassword());
		}
		if (info.getEncodeTimes()>0) {
			this.setEncodeTimes(info.getEncodeTimes());
		}
		// Copied through the getter, so an empty encodeType in info arrives here as UTF-8, and
		// info's own field is also set to UTF-8 as a side effect.
		this.setEncodeType(info.getEncodeType());
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String getCompleteUrl() {
		return completeUrl;
	}

	public void setCompleteUrl(String completeUrl) {
		this.completeUrl = completeUrl;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNoteInfo() {
		return noteInfo;
	}

	public void setNoteInfo(String noteInfo) {
		this.noteInfo = noteInfo;
	}

	public String getNoteUsername() {
		return noteUsername;
	}

	public void setNoteUsername(String noteUsername) {
		this.noteUsername = noteUsername;
	}

	public String getNotePassword() {
		return notePassword;
	}

	public void setNotePassword(String notePassword) {
		this.notePassword = notePassword;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	/**
	 * The default is written back into the field rather than only returned, so after this call
	 * writeToParcel and set carry UTF-8 too.
	 */
	public String getEncodeType() {
		if (StringUtil.isEmpty(encodeType)) {
			encodeType = "UTF-8";
		}
		
		return encodeType;
	}

	public void setEncodeType(String encodeType) {
		this.encodeType = encodeType;
	}

	public int getEncodeTimes() {
		return encodeTimes;
	}

	public void setEncodeTimes(int encodeTimes) {
		this.encodeTimes = encodeTimes;
	}
}
