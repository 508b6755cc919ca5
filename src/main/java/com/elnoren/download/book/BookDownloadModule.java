/*
 * Guice module that binds BookDownloadProvider for injection.
 */
package com.elnoren.download.book;

import com.google.inject.AbstractModule;

public class BookDownloadModule extends AbstractModule {

	@Override
	protected void configure() {
		bind(BookDownloadProvider.class);
	}

}
