/*
 * Application subclass that creates one CloudSetsEx after base setup and exposes it publicly.
 */
package com.elnoren;

import com.elnoren.core.DroidApplication;
import com.elnoren.document.CloudSetsEx;

public class ReaderApplication extends DroidApplication {

	/** 资源云 */
	public CloudSetsEx cloudSets;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		/** 云资源 */
		cloudSets = new CloudSetsEx();
	}
}
