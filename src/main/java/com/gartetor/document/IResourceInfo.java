/*
 * Marker interface that adds nothing beyond Parcelable, so implementers only implement Parcelable.
 */
package com.gartetor.document;

import android.os.Parcelable;

public interface IResourceInfo extends Parcelable{

}
