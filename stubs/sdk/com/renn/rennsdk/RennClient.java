package com.renn.rennsdk;

import android.content.Context;

/** Stand-in for the Renren SDK's client (see RennExecutor). */
public class RennClient {

	private static RennClient instance;

	private final RennExecutor service = new RennExecutor();

	public static synchronized RennClient getInstance(Context context) {
		if (instance == null) {
			instance = new RennClient();
		}
		return instance;
	}

	public RennExecutor getRennService() {
		return service;
	}
}
