/*
 * Draws a page's header text centred near the top of a Canvas and its footer text centred near the
 * bottom. Sizes and margins are in dp and converted with DisplayUtil.dp2px, and colours switch for
 * night mode. The overloads without width or height take them from the canvas. The footer method
 * also returns the footer text's bounds, padded by 2dp, or null when there is no footer.
 */
package com.elnoren.reader.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.gartetor.util.DisplayUtil;
import com.elnoren.core.util.StringUtil;

public class BitmapDrawUtil {
	/**
	 * Margins and font sizes are in dp, converted to pixels on each draw.
	 */
	private static int headerMarginTop = 20;
	private static int footerMarginBottom = 0;

	private static int headerFontSize = 15;
	private static int footerFontSize = 14;

	/**
	 * Day and night text colours; the night header and footer share one grey.
	 */
	private static int headerFontColor = Color.rgb(111, 110, 106);
	private static int footerFontColor = Color.BLACK;

	private static int headerFontColorNight = Color.rgb(87, 87, 87);
	private static int footerFontColorNight = Color.rgb(87, 87, 87);

	public static void drawPageHeadAndFoot(Context context, Canvas bitmap, String headerStr, String footerStr, boolean isNightMode) {
		drawPageHeadAndFoot(context, bitmap, bitmap.getWidth(), bitmap.getHeight(), headerStr, footerStr, isNightMode);
	}

	public static void drawPageHeadAndFoot(Context context, Canvas bitmap, int width, int height, String headerStr, String footerStr, boolean isNightMode) {
		drawPageHeader(context, bitmap, width, headerStr, isNightMode);
		drawPageFooter(context, bitmap, width, height, footerStr, isNightMode);
	}

	/**
	 * 绘制书页的页眉
	 * 
	 * @param context
	 * @param bitmap
	 * @param headerStr
	 * @param isNightMode
	 */
	public static void drawPageHeader(Context context, Canvas bitmap, String headerStr, boolean isNightMode) {
		drawPageHeader(context, bitmap, bitmap.getWidth(), headerStr, isNightMode);
	}

	public static void drawPageHeader(Context context, Canvas bitmap, int width, String headerStr, boolean isNightMode) {
		// Empty header text draws nothing.
		if (StringUtil.isEmpty(headerStr)) {
			return;
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(DisplayUtil.dp2px(context, headerFontSize));
		if (isNightMode) {
			paint.setColor(headerFontColorNight);
		} else {
			paint.setColor(headerFontColor);
		}

		paint.setTextAlign(Align.CENTER);
		paint.setTypeface(Typeface.DEFAULT);

		int textH = measureTextHeight(paint);
		// drawText takes a baseline y. The baseline sits at the top margin plus half the text
		// height: with density 1 and textH 19, y = 20 + 9 = 29.
		int textY = DisplayUtil.dp2px(context, headerMarginTop) + textH / 2;
		bitmap.drawText(headerStr, width / 2, textY, paint);
	}

	/**
	 * 绘制书页的页码
	 * 
	 * @param context
	 * @param bitmap
	 * @param footerStr
	 * @param isNightMode
	 * 
	 * @return 数字的范围
	 */
	public static RectF drawPageFooter(Context context, Canvas bitmap, String footerStr, boolean isNightMode) {
		return drawPageFooter(context, bitmap, bitmap.getWidth(), bitmap.getHeight(), footerStr, isNightMode);
	}

	public static RectF drawPageFooter(Context context, Canvas bitmap, int width, int height, String footerStr, boolean isNightMode) {
		// Returns null when nothing is drawn, so callers must check before using the rectangle.
		if (StringUtil.isEmpty(footerStr)) {
			return null;
		}

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(DisplayUtil.dp2px(context, footerFontSize));
		if (isNightMode) {
			paint.setColor(footerFontColorNight);
		} else {
			paint.setColor(footerFontColor);
		}

		paint.setTextAlign(Align.CENTER);
		paint.setTypeface(Typeface.DEFAULT);

		int textH = measureTextHeight(paint);
		// With footerMarginBottom 0, the baseline is half a text height above the bottom: height
		// 800 and textH 19 give 800 - 0 - 9 = 791.
		int textY = height - DisplayUtil.dp2px(context, footerMarginBottom) - textH / 2;
		bitmap.drawText(footerStr, width / 2, textY, paint);

		// 计算页码大小
		int marginWidth = DisplayUtil.dp2px(context, 2.0f);

		float w = paint.measureText(footerStr);
		// The width is centred to match the CENTER alignment used by drawText.
		float left = (width - w) / 2;
		float right = (width + w) / 2;
		// ascent is negative, so top lies above the baseline; both vertical edges get the 2dp
		// padding.
		float top = textY + paint.getFontMetrics().ascent - marginWidth;
		float bottom = textY + paint.getFontMetrics().descent + marginWidth;

		// The padding is also added to left and right, giving a slightly larger area around the
		// page number.
		RectF rectf = new RectF(left - marginWidth, top, right + marginWidth, bottom);
		return rectf;
	}

	private static int measureTextHeight(Paint paint) {
		// Truncating descent minus ascent can drop a fraction, so 1 is added: ascent -14.5 and
		// descent 3.8 give 18.3, then 18 + 1 = 19.
		return ((int) (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)) + 1;
	}
}
