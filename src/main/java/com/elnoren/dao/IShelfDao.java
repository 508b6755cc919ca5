package com.elnoren.dao;

import android.content.Context;

import com.elnoren.core.dao.RowMapper;
import com.elnoren.document.Book;

import java.util.List;

/**
 * 书架图书的公用接口
 * 
 */
public interface IShelfDao {
	/**
	 * 获取所有图书列表
	 * @return 书籍对象的列表
	 */
	List<Book> getAllshelfbooks();
	/**
	 * 插入一本书籍到数据库中
	 * @param book
	 * @return true or false
	 */
	boolean insert(Book book, Context context);
	boolean insert(Book book);
	/**删除图书
	 * @param ssid
	 * @return true or false
	 */
	boolean delete(String ssid, Context context);
	boolean delete(String bookId);
	
	/**
	 * 判断是否存在一本图书
	 * @param ssid
	 * @return
	 */
	boolean isExist(String ssid);
	
	boolean isExist(String ssid, Context context);
	
	/**
	 * 根据ID 获得一个Book对象
	 * @param bookid
	 * @return Book
	 */
	Book get(String bookid, RowMapper<Book> mapper);
	
	/**
	 * 从shelf表中删除所有的数据信息
	 * @return
	 */
	boolean deleteAllShelfBooks();
	
	/**
	 * 插入图书
	 * @param book
	 * @return
	 */
	boolean insertShelfAddBook(Book book);
	/**
	 * 更新
	 * @param ssid
	 */
	void updateCompletedFlag(String ssid);
	void updateLastestTime(String ssid);
	/**
	 * 标记图书状态
	 * @param ssid
	 * @param flag
	 */
	void updateCompletedFlag(String ssid, int flag);
	
	/**
	 * 更新protocol信息
	 * @param ssid
	 * @param address
	 * @return boolean
	 */
	boolean updateBookProtocol(String ssid, String address);
	/**
	 * 更改书籍的类型
	 * @param ssid
	 * @param classify
	 */
	void changeClassify(String ssid, String classify);
	
	/**
	 * 更新图书的顺序
	 * @param ssid
	 * @param order
	 */
	void updateOrder(String ssid, int order);
	/**
	 * 根据某一个类进行列表查询
	 * @param classify
	 * @return
	 */
	List<Book> getBooksByClassify(String classify, RowMapper<Book> mapper);
	
	/**
	 * 更新图书的类别
	 * @param ssid 
	 * @param classify
	 */
	void updateClassify(String ssid, String classify);
	/**
	 * 从改分类表中返回将所有的类别在这个列表里面的书籍列表
	 * @param classifies
	 * @return
	 */
	List<Book> getBooksInClassifies(String[] classifies, RowMapper<Book> mapper);
}
