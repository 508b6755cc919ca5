/*
 * Turns every shelf book that has a non-empty book path into an UploadFileInfo, copying title,
 * author, type, description and path. setShelfDao must be called before loadFiles. Each call
 * appends to the same list, so calling it twice lists books twice.
 */
package com.gartetor.cloud.upload;

import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FileUpload {
	
	private IShelfDao shelfDao;
	private List<UploadFileInfo> files = new ArrayList<UploadFileInfo>();
	
	public void loadFiles(){
		List<Book> books = shelfDao.getAllshelfbooks();
		for (Book book:books) {
			// Books without a stored path are skipped.
			if (!StringUtil.isEmpty(book.getBookPath())) {
				UploadFileInfo ufi = new UploadFileInfo();
				ufi.setTitle(book.getTitle());
				ufi.setAutor(book.getAuthor());
				ufi.setFileType(book.getBookType());
				ufi.setAbstracts(book.getDescription());
				ufi.setLocalPath(book.getBookPath());
				files.add(ufi);
			}
		}
	}
	
	public void setShelfDao(IShelfDao shelfDao) {
		this.shelfDao = shelfDao;
	}
	
	public List<UploadFileInfo> getUploadFiles(){
		// Hands out the internal list itself, so changes made by callers show up here too.
		return files;
	}
}
