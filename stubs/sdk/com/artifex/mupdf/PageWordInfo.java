/*
 * Stand-in for MuPDF's com.artifex.mupdf.PageWordInfo (the words of a PDF page with their boxes), which is not
 * served by any registry. The stand-in MuPDFCore fills it from PDFBox's text of the page.
 */
package com.artifex.mupdf;

import android.graphics.RectF;

public class PageWordInfo {

	public int page;

	public String[] words = new String[0];

	public RectF[] rects = new RectF[0];
}
