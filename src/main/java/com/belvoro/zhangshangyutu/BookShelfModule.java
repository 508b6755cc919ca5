package com.belvoro.zhangshangyutu;

import com.elnoren.CoverBitmapCache;
import com.elnoren.bookshelf.BookAdapter;
import com.elnoren.bookshelf.BookOperation;
import com.elnoren.bookshelf.RecentAdapter;
import com.elnoren.bookshelf.dao.ClassifyDao;
import com.elnoren.bookshelf.dao.RecentBookDao;
import com.elnoren.bookshelf.dao.ShelfDao;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IClassifyDao;
import com.elnoren.dao.IRecentBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.util.ConstantModule;
import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContextSingleton;

public class BookShelfModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(BookAdapter.class);
        bind(RecentAdapter.class);
        bind(IClassifyDao.class).to(ClassifyDao.class);
        bind(IRecentBookDao.class).to(RecentBookDao.class);

        bind(BookShelfFragment.class);
        bind(BookOperation.BookViewEventAdapter.class).toProvider(BookShelfFragment.class).in(ContextSingleton.class);
        bind(List.class).annotatedWith(Names.named("cloudSearchHistory")).toInstance(new ArrayList<String>());
        bind(IShelfDao.class).to(ShelfDao.class);
        bind(IBookDao.class).to(SqliteBookDao.class);
        bind(File.class).annotatedWith(Names.named("homeFolder")).toInstance(ConstantModule.homeFolder);
        bind(CoverBitmapCache.class).toInstance(new CoverBitmapCache(50));
    }
}
