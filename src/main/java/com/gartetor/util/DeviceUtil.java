/*
 * Collects device facts as lists of name/value pairs, grouped as network, OS, hardware and
 * display, plus the device's first usable IP address. Each getter builds a fresh ArrayList, so
 * callers can merge or change the lists freely. getLocalIpAddress stands alone and returns either
 * an address string or null.
 */
package com.gartetor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeviceUtil {
	
	/**
	 * NetworkOperatorName and NetworkType are always added; NetworkType is the TelephonyManager
	 * integer code written as text.
	 */
	public static List<NameValuePair> getNetworkParams(Context context){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		params.add(new BasicNameValuePair("NetworkOperatorName", tm.getNetworkOperatorName()));
		params.add(new BasicNameValuePair("NetworkType", String.valueOf(tm.getNetworkType())));
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwi = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null and NetworkTypeName is left
		// out, so the list holds two pairs instead of three.
		if(nwi != null){
			params.add(new BasicNameValuePair("NetworkTypeName", nwi.getTypeName()));
		}
		return params;
	}
	
	public static List<NameValuePair> getOSParams(Context context){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("osVersion", Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("sdk", String.valueOf(Build.VERSION.SDK_INT)));
		return params;
	}
	
	public static List<NameValuePair> getHardwareParams(Context context){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cpuAbi", Build.CPU_ABI));
		params.add(new BasicNameValuePair("cpuAbi2", Build.CPU_ABI2));
		params.add(new BasicNameValuePair("model", Build.MODEL));
		
		return params;
	}
	
	/**
	 * The values come from the resources' current DisplayMetrics; floats such as density are
	 * written with String.valueOf, so 2.0 becomes "2.0".
	 */
	public static List<NameValuePair> getDisplayParams(Context context){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		params.add(new BasicNameValuePair("density", String.valueOf(dm.density)));
		params.add(new BasicNameValuePair("densityDpi", String.valueOf(dm.densityDpi)));
		params.add(new BasicNameValuePair("scaledDensity", String.valueOf(dm.scaledDensity)));
		params.add(new BasicNameValuePair("heightPixels", String.valueOf(dm.heightPixels)));
		params.add(new BasicNameValuePair("widthPixels", String.valueOf(dm.widthPixels)));
		params.add(new BasicNameValuePair("xdpi", String.valueOf(dm.xdpi)));
		params.add(new BasicNameValuePair("ydpi", String.valueOf(dm.ydpi)));
		return params;
	}
	
	//获取本机设备IP地址
	public static String getLocalIpAddress() {
	    try {
	        // Walks every interface and every address in enumeration order and returns the first
	        // one that is neither loopback nor link-local; that may be an IPv4 or an IPv6 address,
	        // whichever comes first.
	        for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = (NetworkInterface) en.nextElement();
	            for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
	                    return inetAddress.getHostAddress().toString();
	                }
	            }
	        }
	    } catch (SocketException ex) {
	        Log.e("WifiPreference IpAddress", ex.toString());
	    }
	    // Reached when no address qualifies or listing the interfaces threw a SocketException,
	    // which is logged.
	    return null;
	}
}
