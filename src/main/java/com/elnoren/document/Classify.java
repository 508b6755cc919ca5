/*
 * Serializable holder for one bookshelf category row: a uuid and a display name.
 */
package com.elnoren.document;

import java.io.Serializable;

/**
 * 书架分类：t_classifys 中的一行
 */
public class Classify implements Serializable {

	private static final long serialVersionUID = 1L;

	public String uuid;
	public String name;
}
