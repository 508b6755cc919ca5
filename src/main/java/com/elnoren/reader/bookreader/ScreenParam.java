/*
 * At construction, computes the physical screen diagonal in inches from the display metrics and
 * classes screens over 7 inches as large. It also holds epub page margins. EpubMarginParam is an
 * inner class that reads the enclosing instance's size, so the diagonal is set before the margins
 * are built.
 */
package com.elnoren.reader.bookreader;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenParam
{
    public static final int ICHES_SMALL = 0;
    public static final int ICHES_LARGE = 1;

    private final double _screenInche;
    private EpubMarginParam epubMrginParam;
    
    public ScreenParam(Activity context)
    {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        // Pixels divided by densityDpi give inches. For example, 1080x1920 at 480 dpi gives 2.25
        // and 4, so the diagonal is about 4.59.
        double x = Math.pow((double) dm.widthPixels / dm.densityDpi, 2);
        double y = Math.pow((double) dm.heightPixels / dm.densityDpi, 2);
        _screenInche = Math.sqrt(x + y);// 屏幕尺寸
        epubMrginParam = new EpubMarginParam();
    }

    public boolean isLargeInche()
    {
        return (_screenInche > 7);
    }
    
    public double getScreenInche()
    {
        return _screenInche;
    }
    
    public int getScreenStyle()
    {
        return isLargeInche() ? ICHES_LARGE : ICHES_SMALL;
    }

    public EpubMarginParam getEpubMrginParam()
    {
        return epubMrginParam;
    }

    public void setEpubMrginParam(EpubMarginParam epubMrginParam)
    {
        this.epubMrginParam = epubMrginParam;
    }

    /**
     * Margin values are fixed at construction, and the branch is chosen by the outer ScreenParam's
     * isLargeInche.
     */
    public class EpubMarginParam
    {
        public final int left;
        public final int top;
        public final int right;
        public final int bottom;
        public EpubMarginParam()
        {
            if (!isLargeInche()) // 小屏
            {
                left = 20;
                top = 45;
                right = 20;
                bottom = 36;
            } else
            {
                left = 20;
                top = 45;
                right = 20;
                bottom = 36;
            }
        }
    }
    
}
