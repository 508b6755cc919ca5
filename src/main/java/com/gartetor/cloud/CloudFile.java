/*
 * Mutable description of one cloud item that can be sent between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor move the twelve fields in one fixed
 * order, with booleans written as 1 or 0. CREATOR rebuilds instances. Equality looks only at id,
 * name and the directory flag, so two copies of the same item with different address, size or open
 * state compare equal.
 */
package com.gartetor.cloud;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 云盘中的一个网盘、目录或文件
 */
public class CloudFile implements Parcelable {

	private String id;
	private String name;
	private String url;
	private String suffix;
	private String description;
	private String cover;
	private boolean directory;
	private boolean root;
	private boolean open;
	private String size;
	private String md5;
	private String owner;

	public CloudFile() {
	}

	/**
	 * Must read in exactly the order writeToParcel writes; any value other than 1 reads as false.
	 */
	private CloudFile(Parcel in) {
		id = in.readString();
		name = in.readString();
		url = in.readString();
		suffix = in.readString();
		description = in.readString();
		cover = in.readString();
		directory = in.readInt() == 1;
		root = in.readInt() == 1;
		open = in.readInt() == 1;
		size = in.readString();
		md5 = in.readString();
		owner = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(url);
		dest.writeString(suffix);
		dest.writeString(description);
		dest.writeString(cover);
		dest.writeInt(directory ? 1 : 0);
		dest.writeInt(root ? 1 : 0);
		dest.writeInt(open ? 1 : 0);
		dest.writeString(size);
		dest.writeString(md5);
		dest.writeString(owner);
	}

	public static final Parcelable.Creator<CloudFile> CREATOR = new Parcelable.Creator<CloudFile>() {

		public CloudFile createFromParcel(Parcel source) {
			return new CloudFile(source);
		}

		public CloudFile[] newArray(int size) {
			return new CloudFile[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CloudFile)) {
			return false;
		}
		CloudFile other = (CloudFile) o;
		// Example: with id "7" and name "a", a directory and a file are not equal, though their
		// hash codes match, which hashCode allows.
		return same(id, other.id) && same(name, other.name) && directory == other.directory;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		// Built from id and name only, both of which are part of equals, so equal objects always
		// hash alike; changing id or name while the object sits in a hash set or map loses it
		// there.
		return (id == null ? 0 : id.hashCode()) * 31 + (name == null ? 0 : name.hashCode());
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	/**
	 * root has a setter and travels through the parcel, but no getter is declared here.
	 */
	public void setRoot(boolean root) {
		this.root = root;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
}
