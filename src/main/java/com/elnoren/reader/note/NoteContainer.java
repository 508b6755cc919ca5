/*
 * Holds a page's annotation views, NoteLayer and TagLayer, and pools them for reuse. Layers are
 * created into the caches by addMarkCache and addTagCache and tracked in the in-use lists while
 * shown. They return to the caches through clear for the whole page, or through release when a
 * single layer deletes itself.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedList;
import java.util.Stack;

/**
 * 一页上的笔记层(划线、高亮、自由线、批注)的容器；用完的层放回缓存重用
 */
public class NoteContainer extends FrameLayout {

	public Stack<NoteLayer> mMarkCache = new Stack<NoteLayer>();

	public Stack<TagLayer> mTagCache = new Stack<TagLayer>();

	public LinkedList<NoteLayer> mMarkInUseList = new LinkedList<NoteLayer>();

	public LinkedList<TagLayer> mTagInUseList = new LinkedList<TagLayer>();

	public int pageNo;

	public int pageType;

	public NoteContainer(Context context) {
		super(context);
	}

	public void addMarkCache() {
		mMarkCache.push(new NoteLayer(getContext()));
	}

	public void addTagCache() {
		mTagCache.push(new TagLayer(getContext()));
	}

	/** 移除页上的全部笔记层，放回缓存 */
	public void clear() {
		for (NoteLayer l : mMarkInUseList) {
			removeView(l);
			mMarkCache.push(l);
		}
		// The in-use lists are cleared after the loops rather than inside them, because removing
		// during a for-each loop would throw ConcurrentModificationException.
		mMarkInUseList.clear();
		for (TagLayer t : mTagInUseList) {
			removeView(t);
			mTagCache.push(t);
		}
		mTagInUseList.clear();
	}

	/** 层被删除：从页上与使用列表中移除 */
	void release(View layer) {
		removeView(layer);
		if (layer instanceof NoteLayer) {
			mMarkInUseList.remove(layer);
			mMarkCache.push((NoteLayer) layer);
		} else if (layer instanceof TagLayer) {
			mTagInUseList.remove(layer);
			mTagCache.push((TagLayer) layer);
		}
	}

	public void setmPageWidth(int pageWidth) {
	}

	public void setmPageHeight(int pageHeight) {
	}
}
