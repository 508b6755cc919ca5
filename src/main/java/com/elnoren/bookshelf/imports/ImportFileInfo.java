/*
 * Extends File with import state for the file list: whether the file is already on the shelf, and
 * a directory's child count and children.
 */
package com.elnoren.bookshelf.imports;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 导入时列出的文件或目录：是否已在书架、目录下的文件数，扫描结果中目录所含的书
 */
public class ImportFileInfo extends File {

	private static final long serialVersionUID = 1L;

	private boolean imported = false;
	private int childCount = 0;
	private ArrayList<ImportFileInfo> children = new ArrayList<ImportFileInfo>();

	public ImportFileInfo(String path) {
		super(path);
	}

	public boolean isImported() {
		return imported;
	}

	public void setImported(boolean imported) {
		this.imported = imported;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public void addChild(ImportFileInfo child) {
		children.add(child);
		// Keeps the count equal to the list size; setChildCount can instead record a count without
		// adding any children.
		childCount = children.size();
	}

	public List<ImportFileInfo> getChildren() {
		return children;
	}
}
