/*
 * Settings class with no fields, holding nothing beyond its no-argument constructor.
 */
package com.elnoren.document;

/**
 * 资源云设置，由ReaderApplication创建并持有
 */
public class CloudSetsEx {

	public CloudSetsEx() {
	}
}
