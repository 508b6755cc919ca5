package com.renn.rennsdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Renren SDK's request parameters (the SDK is not served by any public registry):
 * the fields of one call, by name.
 */
public abstract class RennParam {

	protected final Map<String, String> params = new LinkedHashMap<String, String>();

	/** What this call would send to Renren. */
	public Map<String, String> getParams() {
		return params;
	}
}
