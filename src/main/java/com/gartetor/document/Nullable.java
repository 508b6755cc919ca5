/*
 * Declares a single check, isNull, that each implementing type answers for itself.
 */
package com.gartetor.document;

public interface Nullable {

	public boolean isNull();
	
}
