/*
 * The line arrays are parallel and indexed by line. getText and getOffsetAt both work in chapter
 * offsets and convert them to pageText indices by subtracting startOffset.
 */
package com.elnoren.reader.document;

/**
 * epub/txt 一页中的文字位置：所在章节、页首页尾偏移，以及每行的起止偏移、基线与各字的左边界。
 * 用来记录阅读位置(页首记录)和把点击位置换算成书中位置(选取标注)。
 */
public class PageWordInfo {

	/** 章节(文件)编号 */
	public int fileId;

	public int startOffset;

	public int endOffset;

	/** 本页的文字(章节中 startOffset 到 endOffset 的部分) */
	public String pageText;

	/** 各行在章节中的起始偏移与结束偏移(不含) */
	public int[] lineStart;

	public int[] lineEnd;

	/** 各行的顶部、底部 */
	public float[] lineTop;

	public float[] lineBottom;

	/** 各行每个字的左边界，最后一项为行尾 */
	public float[][] charX;

	/** 页首的阅读记录 */
	public String getFirstWordRecord() {
		return fileId + "," + startOffset;
	}

	/** 章节中 start 到 end 之间、在本页上的文字 */
	public String getText(int start, int end) {
		if (pageText == null) {
			return "";
		}
		// Clamps the range to this page and accepts either order. With startOffset 100 and a
		// 50-char page, getText(140, 90) yields pageText 0 to 40.
		int s = Math.max(0, Math.min(start, end) - startOffset);
		int e = Math.min(pageText.length(), Math.max(start, end) - startOffset);
		return e > s ? pageText.substring(s, e).replace('\n', ' ').trim() : "";
	}

	/**
	 * 点击位置对应的字在章节中的偏移，不在文字上时返回 -1
	 */
	public int getOffsetAt(float x, float y) {
		if (lineStart == null) {
			return -1;
		}
		for (int i = 0; i < lineStart.length; i++) {
			if (y >= lineTop[i] && y < lineBottom[i]) {
				float[] xs = charX[i];
				// A line without per-character edges, or a tap left of the first edge, maps to the
				// start of the line.
				if (xs == null || xs.length < 2 || x < xs[0]) {
					return lineStart[i];
				}
				for (int k = 0; k < xs.length - 1; k++) {
					if (x < xs[k + 1]) {
						return lineStart[i] + k;
					}
				}
				return lineEnd[i] - 1;
			}
		}
		// A tap below the last line selects that line's last character. Any other position off the
		// text gives -1.
		if (lineStart.length > 0 && y >= lineBottom[lineStart.length - 1]) {
			return lineEnd[lineStart.length - 1] - 1;
		}
		return -1;
	}
}
