package com.elnoren.dao;

import com.elnoren.core.dao.RowMapper;
import com.elnoren.document.Book;

import java.util.List;

/**
 * 用来处理最近阅读的相关操作
 */
public interface IRecentBookDao {

	/**
	 * 添加或者更新数据
	 * 
	 * @param book
	 * @return
	 */
	boolean insertOrUpdate(Book book);

	/**
	 * 删除所有最近阅读记录
	 * 
	 * @return
	 */
	boolean deleteAllRecentBook();

	/**
	 * 获取所有的recent信息
	 * 
	 * @return
	 */
	List<Book> getAllRecentBook(RowMapper<Book> mapper);

	/**
	 * 通过类别从本地recent表获取数据
	 * 
	 * @return
	 */
	List<Book> getLocalRecentBooks(RowMapper<Book> mapper);

	/**
	 * 根据数量，从最近阅读列表中加载若干个数据
	 * 
	 * @param preLoadNums
	 * @return
	 */
	List<Book> getRecentBooks(int preLoadNums, RowMapper<Book> mapper);

	/**
	 * 删除某条记录
	 * 
	 * @param ssid
	 * @return
	 */
	boolean delete(String ssid);
	
	/**
	 * 根据SSID获取一条记录
	 * @param ssid
	 * @return
	 */
	Book get(String ssid, RowMapper<Book> mapper);
	
	boolean updatePageNum(String ssid, int pageNum);
}
