/*
 * Guice module that binds three constants for injection: the HDD info and unique id values under
 * their names, and ssreader as roboguice's SharedPreferences file name.
 */
package com.gartetor;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import roboguice.inject.SharedPreferencesName;

/**
 * 
 * @Description 此类为使用roboguice框架提供依赖注入功能而添加的类。
 *
 */
public class FanzhoulibModule extends AbstractModule {

	@Override
	protected void configure() {
		bindConstant().annotatedWith(Names.named("HDDINFO"))
				.to(BaseRoboApplication.HDD_INFO);
		bindConstant().annotatedWith(SharedPreferencesName.class).to(
				"ssreader");
		bindConstant().annotatedWith(Names.named("uniqueId"))
				.to(BaseRoboApplication.UNIQUE_ID);
	}

}
