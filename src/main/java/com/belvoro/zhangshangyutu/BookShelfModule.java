/*
 * Sets up Guice bindings for the bookshelf. Interfaces map to their DAO and SQLite
 * implementations, and adapters and the fragment get bindings on their own classes. A
 * search-history list, the home folder, a cover cache and a thread pool are shared instances.
 * Book-view event adapters come from EventAdapterProvider, once per Context.
 */
package com.belvoro.zhangshangyutu;

import android.content.Context;

import com.elnoren.CoverBitmapCache;
import com.elnoren.bookshelf.BookAdapter;
import com.elnoren.bookshelf.BookOperation;
import com.elnoren.bookshelf.RecentAdapter;
import com.elnoren.bookshelf.dao.ClassifyDao;
import com.elnoren.bookshelf.dao.RecentBookDao;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IClassifyDao;
import com.elnoren.dao.IRecentBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.util.ConstantModule;
import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Names;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import roboguice.inject.ContextSingleton;

public class BookShelfModule extends AbstractModule {

    @Override
    protected void configure() {
        // Binding a class with no target registers it to be built from its own injectable
        // constructor.
        bind(BookAdapter.class);
        bind(RecentAdapter.class);
        bind(IClassifyDao.class).to(ClassifyDao.class);
        bind(IRecentBookDao.class).to(RecentBookDao.class);

        bind(BookShelfFragment.class);
        // ContextSingleton scope runs the provider once per Context, so every injection within
        // that Context shares one adapter.
        bind(BookOperation.BookViewEventAdapter.class).toProvider(EventAdapterProvider.class).in(ContextSingleton.class);
        // One mutable list, empty at start, is shared by every injection point that asks for a raw
        // List named cloudSearchHistory.
        bind(List.class).annotatedWith(Names.named("cloudSearchHistory")).toInstance(new ArrayList<String>());
        bind(IShelfDao.class).to(SqliteShelfDao.class);
        bind(IBookDao.class).to(SqliteBookDao.class);
        bind(File.class).annotatedWith(Names.named("homeFolder")).toInstance(ConstantModule.homeFolder);
        bind(CoverBitmapCache.class).toInstance(new CoverBitmapCache(50));
        // This single cached thread pool is shared by all injections; it creates threads on demand
        // and reuses idle ones.
        bind(Executor.class).toInstance(Executors.newCachedThreadPool());
    }

    /** 书籍视图的事件交给显示它的书架：书架界面本身(BookShelf)，或当前界面的 BookShelfFragment */
    static class EventAdapterProvider implements Provider<BookOperation.BookViewEventAdapter> {
        @Inject Context context;
        @Inject Provider<BookShelfFragment> fragment;

        /**
         * Uses the injected Context when it implements the adapter, so the fragment provider is
         * called only otherwise.
         */
        public BookOperation.BookViewEventAdapter get() {
            return context instanceof BookOperation.BookViewEventAdapter
                    ? (BookOperation.BookViewEventAdapter) context : fragment.get();
        }
    }
}
