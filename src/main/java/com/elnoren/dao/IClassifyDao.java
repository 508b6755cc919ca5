package com.elnoren.dao;

import com.elnoren.document.Classify;

import java.util.List;

public interface IClassifyDao {
	/**
	 * 获得所有的分类
	 * @return
	 */
	List<Classify> getCatalogs();
	/**
	 * 根据类型获得当前分类的所有分类
	 * @param type 类型
	 * @return 分类列表
	 */
	List<Classify> getCatalogs(int type);
	/**
	 * 根据UUID获得Classify
	 * 
	 * @param uuid
	 * @return
	 */
	Classify get(String uuid);

	/**
	 * 添加Classify
	 * 
	 * @param classify
	 * @return
	 */
	boolean insert(Classify classify);

	/**
	 * 更新Classify
	 * 
	 * @param uuid
	 * @param name
	 * @return
	 */
	boolean update(String uuid, String name);

	/**
	 * 删除一组Classify
	 * 
	 * @param uuid
	 *            多个UUID之间用逗号隔开
	 * @return
	 */
	boolean delete(String uuid);

	/**
	 * 查找UUID
	 * 
	 * @param name
	 *            分类名称
	 * @param type
	 *            查找的分类类型
	 * @return 对应的UUID
	 */
	String getUUID(String name, int type);

	/**
	 * 查找UUID
	 * 
	 * @param name
	 *            分类名称
	 * @return 对应的UUID
	 */
	String getUUID(String name);

	/**
	 * 判断当前分类名称是否存在
	 * @param classify 
	 * @return
	 */
	boolean isExist(Classify classify);

	/**
	 * 根据名称判断是否存在相同的分类
	 * 
	 * @param name
	 *            分类名称
	 * @return
	 */
	boolean isExist(String name);

	/**
	 * 当分类名称不存在时，插入一个新分类
	 * 
	 * @param classify 
	 * @return
	 */
	boolean insertIfNotExist(Classify classify);
	
}
