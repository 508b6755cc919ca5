package com.elnoren.core.dao;

/**
 * RowMapper的默认基类，子类实现mapRow把当前行映射为对象
 */
public abstract class DefaultRowMapper<T> implements RowMapper<T> {
}
