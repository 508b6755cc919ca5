/*
 * Fills in missing MD5 checksums in the background: each shelf book with an empty MD5 has its file
 * hashed, and the result is stored through bookDao under its ssid. The DAOs are field-injected, so
 * the task must be created through the injector.
 */
package com.elnoren.bookshelf.imports;

import android.text.TextUtils;

import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.util.Util;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.SecurityUtils;
import com.google.inject.Inject;

import java.io.File;
import java.util.List;

public class UpdateBookMD5Task extends MyAsyncTask<Void, Void, Void> {
	@Inject
	private IShelfDao shelfDao;
	
	@Inject
	private IBookDao bookDao;

	@Inject
	public UpdateBookMD5Task() {
	}

	@Override
	protected Void doInBackground(Void... params) {
		List<Book> books = shelfDao.getAllshelfbooks();
		for (Book book : books) {
			if (!TextUtils.isEmpty(book.getMd5())) {
				continue;
			}
			File file = Util.getBookFile(book);
			try {
				String md5 = SecurityUtils.getFileMD5CheckNum(file);
				bookDao.updateMd5(book.getSsid(), md5);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
