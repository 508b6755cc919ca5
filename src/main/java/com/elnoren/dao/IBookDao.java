package com.elnoren.dao;

import android.content.Context;

import com.elnoren.core.dao.RowMapper;
import com.elnoren.document.Book;

import java.util.List;

public interface IBookDao {
	
	boolean insertIfNotExist(Book book, Context context);
	
	boolean insertIfNotExist(Book book);

	/**
	 * 根据ssid删除一条记录
	 * 
	 * @param ssid
	 * @return 删除成功，返回true，不存在或失败，返回false
	 */
	boolean delete(String ssid);

	/**
	 * 删除表中所有的信息
	 * 
	 * @return
	 */
	boolean deleteAllBooks();

	/**
	 * 更新一条记录
	 * 
	 * @param book
	 * @return
	 */
	boolean update(Book book);

	/**
	 * 根据 ID获取数据
	 * @param ssid 标识键
	 * @param mapper 实体转换接口
	 * @return 实体对象
	 */
	Book get(String ssid, RowMapper<Book> mapper);

	Book getBook(String ssid);

	boolean exist(String ssid);

	/**
	 * 根据md5检测是否存在
	 * 
	 * @param md5
	 * @return
	 */
	boolean existMd5(String md5);

	/**
	 * 根据路径检测是否存在
	 * 
	 * @param path
	 * @return
	 */
	boolean existPath(String path);

	/**
	 * 根据md5查找数据库中的相同记录
	 * 
	 * @param md5
	 * @return
	 */
	List<Book> getByMd5(String md5);

	/**
	 * 更新md5
	 * 
	 * @param ssid
	 * @param md5
	 * @return
	 */
	boolean updateMd5(String ssid, String md5);

}
