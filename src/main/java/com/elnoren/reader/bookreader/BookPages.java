/*
 * Keeps one shared cache of rendered book pages, keyed by PageInfo (a page type plus a page
 * number), around a movable current page. offsetPos(int) turns a relative step into a PageInfo and
 * crosses into neighbouring page types using the per-type page counts. offsetPos(PageInfo) turns a
 * cached key back into a distance from the current page. Every put ends in checkCaches, which
 * evicts entries outside the window set by computeCachePageSize and feeds the largest bitmap size
 * back into that window. getInstance must run first, and setBookReaderInfo before any offset
 * lookup, because offsetPos reads mBookReaderInfo.
 */
package com.elnoren.reader.bookreader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.elnoren.reader.document.PageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class perform management of all the pages cached during the book reading
 * process. It is implemented in singleton way.
 * 
 * @see {@link PageInfo}, {@link BookPageInfo} and {@link BookReaderInfo}
 */
public class BookPages {
    /**
     * Estimated bytes of one page image, 20 MiB until measured; computeCachePageSize uses it as
     * the unit for how many neighbours fit in memory.
     */
    private static long SINGLE_IMAGE_SIZE = 20 * 1024 * 1024;
    /**
     * Needed by computeCachePageSize to reach ActivityManager.
     */
    private static Context sContext;
    private static BookPages sBookPages = null;

    private BookReaderInfo mBookReaderInfo;
    /**
     * Cached pages; eviction always goes through setClean, a wait on isDrawing, then recycle, so a
     * page is not freed while being drawn.
     */
    private HashMap<PageInfo, BookPageInfo> bookInfos = new HashMap<PageInfo, BookPageInfo>(
            5);
    /**
     * Position every offset is measured from; it starts at page type 6, page 1.
     */
    private PageInfo curPageInfo = new PageInfo(6, 1);
    /**
     * Maximum number of pages to be cached.
     */
    private int CACHE_PREV_PAGES_COUNT = 0;
    /**
     * Maximum number of pages to be cached.
     */
    private int CACHE_NEXT_PAGES_COUNT = 0;

    // HashMap<PageType, PageNo>, which records number of pages of each type.
    private HashMap<Integer, Integer> mPageTotalPagesInfo;
    /**
     * Stays false until the first resetSingleImageSize, so that first call applies its size even
     * when it equals the default.
     */
    private boolean mSingleImageSize4Image = false;

    /**
     * Constructor.
     * 
     * @param context
     *            Application context.
     */
    private BookPages(Context context) {
        // Taken before computeCachePageSize, which reads sContext; keeping the application context
        // avoids holding the caller's own context in a long-lived instance.
        sContext = context.getApplicationContext();
        computeCachePageSize();
    }

    /**
     * Get pre-cached pages.
     * 
     * @return Pre-cached pages.
     */
    public int getCachePrePageCount() {
        return CACHE_PREV_PAGES_COUNT;
    }

    /**
     * Get post-cached pages.
     * 
     * @return Post-cached pages.
     */
    public int getCacheAfterPageCount() {
        return CACHE_NEXT_PAGES_COUNT;
    }

    /**
     * After the first call, this recomputes the window only when the measured size differs, so
     * repeated checkCaches with the same bitmap size cost nothing.
     */
    public void resetSingleImageSize(long size) {
        if (!mSingleImageSize4Image) {
            mSingleImageSize4Image = true;
            setSingleImageSize(size);
        } else if (size != SINGLE_IMAGE_SIZE) {
            setSingleImageSize(size);
        }
    }

    /**
     * Set estimated total image size in memory and compute max number of cached
     * pages.
     * 
     * @param size
     *            image size
     */
    private void setSingleImageSize(long size) {
        // Static, so the measured size outlives any one book; clearkCaches then drops entries the
        // new, possibly smaller, window no longer covers.
        SINGLE_IMAGE_SIZE = size;
        computeCachePageSize();
        clearkCaches();
    }

    /**
     * Get estimated total image size in memory.
     */
    public long getSingleImageSize() {
        return SINGLE_IMAGE_SIZE;
    }

    /**
     * Compute max number of cached pages.
     */
    public void computeCachePageSize() {
        // Asks the system for free device memory, to compare with the room this process's heap can
        // still grow into.
        ActivityManager myActivityManager = (ActivityManager) sContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        myActivityManager.getMemoryInfo(memoryInfo);
        long availMemory = memoryInfo.availMem;

        // Estimated total available memory size for the app.
        long appAvailMemory = 0;

        // Heap headroom is maxMemory minus totalMemory; freeMemory is unused space inside the heap
        // already taken.
        long maxMemory = Runtime.getRuntime().maxMemory();
        long totalMeory = Runtime.getRuntime().totalMemory();
        long freeMemory = Runtime.getRuntime().freeMemory();

        // Uses whichever is smaller, system memory or heap headroom, plus free heap; e.g. max 256
        // MiB, total 64, free 16, availMem 500 gives 16 + 192 = 208 MiB.
        if (availMemory < maxMemory - totalMeory) {
            appAvailMemory = freeMemory + availMemory;
        } else {
            appAvailMemory = freeMemory + (maxMemory - totalMeory);
        }

        // Only three outcomes result: at least 6 images gives one page each side, 5 gives only a
        // next page, and less caches just the current page; with 20 MiB images, 208 MiB passes the
        // first test at 160.
        if (appAvailMemory >= 8 * SINGLE_IMAGE_SIZE) {
            CACHE_PREV_PAGES_COUNT = 1;
            CACHE_NEXT_PAGES_COUNT = 1;
        } else if (appAvailMemory >= 7 * SINGLE_IMAGE_SIZE) {
            CACHE_PREV_PAGES_COUNT = 1;
            CACHE_NEXT_PAGES_COUNT = 1;
        } else if (appAvailMemory >= 6 * SINGLE_IMAGE_SIZE) {
            CACHE_PREV_PAGES_COUNT = 1;
            CACHE_NEXT_PAGES_COUNT = 1;
        } else if (appAvailMemory >= 5 * SINGLE_IMAGE_SIZE) {
            CACHE_PREV_PAGES_COUNT = 0;
            CACHE_NEXT_PAGES_COUNT = 1;
        } else if (appAvailMemory >= 4 * SINGLE_IMAGE_SIZE) {
            CACHE_PREV_PAGES_COUNT = 0;
            CACHE_NEXT_PAGES_COUNT = 0;
        } else if (appAvailMemory >= 3 * SINGLE_IMAGE_SIZE) {
            CACHE_PREV_PAGES_COUNT = 0;
            CACHE_NEXT_PAGES_COUNT = 0;
        } else if (appAvailMemory >= 2 * SINGLE_IMAGE_SIZE) {
            CACHE_PREV_PAGES_COUNT = 0;
            CACHE_NEXT_PAGES_COUNT = 0;
        } else if (appAvailMemory >= 1 * SINGLE_IMAGE_SIZE) {
            CACHE_PREV_PAGES_COUNT = 0;
            CACHE_NEXT_PAGES_COUNT = 0;
        } else {
            CACHE_PREV_PAGES_COUNT = 0;
            CACHE_NEXT_PAGES_COUNT = 0;
        }
    }

    /**
     * Singleton method to get instance of BookPages class.
     * 
     * @param context
     *            context of the application.
     * @return Instance of {@link BookPages}.
     */
    public static BookPages getInstance(Context context) {
        // Locks the class so that concurrent first calls build only one instance; later calls
        // ignore their context.
        synchronized (BookPages.class) {
            if (sBookPages == null) {
                sBookPages = new BookPages(context);
            }
        }
        return sBookPages;
    }

    /**
     * Set metadata of the book to be read.
     * 
     * @param bookReaderInfo
     *            Metadata of the book.
     * @see BookReaderInfo
     */
    public void setBookReaderInfo(BookReaderInfo bookReaderInfo) {
        // offsetPos needs startPage and mTotalPage from here whenever the current type is 6 or no
        // type map exists.
        mBookReaderInfo = bookReaderInfo;
        // Shared by reference, so later changes to the book's map are seen by offset lookups.
        mPageTotalPagesInfo = bookReaderInfo.pageInfo;
    }

    /**
     * Holds the bookInfos lock for the whole pass, so other callers of checkCaches wait until
     * eviction and resizing finish.
     */
    public void checkCaches() {
        synchronized (bookInfos) {
            long size = 0;
            Iterator<PageInfo> it = bookInfos.keySet().iterator();
            // Keys are collected first and removed after iteration, because removing from a
            // HashMap while iterating its keySet throws ConcurrentModificationException.
            List<PageInfo> removeList = new ArrayList<PageInfo>();
            while (it.hasNext()) {
                PageInfo pi = it.next();
                int offset = offsetPos(pi);
                // Keeps offsets from -CACHE_PREV_PAGES_COUNT to CACHE_NEXT_PAGES_COUNT; with both
                // at 1, offsets -1, 0 and 1 stay.
                if (offset > CACHE_NEXT_PAGES_COUNT
                        || offset < -CACHE_PREV_PAGES_COUNT) {
                    removeList.add(pi);
                }
                // Size is measured on every entry, including those about to be evicted, and keeps
                // the largest rowBytes times height.
                BookPageInfo bookPageInfo = bookInfos.get(pi);
                if (bookPageInfo != null && bookPageInfo.mBitmap != null
                        && bookPageInfo.mBitmap.getRowBytes() > 0
                        && bookPageInfo.mBitmap.getHeight() > 0) {
                    long tSize;
                    tSize = bookPageInfo.mBitmap.getRowBytes()
                            * bookPageInfo.mBitmap.getHeight();
                    if (tSize > size) {
                        size = tSize;
                    }
                }
                // The output bitmap is a fallback, read only while no bitmap has yet given a size
                // and only if it is not recycled.
                if (size == 0 && bookPageInfo != null
                        && bookPageInfo.mPageOutData != null
                        && bookPageInfo.mPageOutData.bitmapData != null) {
                    Bitmap bmp = bookPageInfo.mPageOutData.bitmapData
                            .getBitmap();
                    if (bmp != null && !bmp.isRecycled()) {
                        long tSize;
                        tSize = bmp.getRowBytes() * bmp.getHeight();
                        if (tSize > size) {
                            size = tSize;
                        }
                    }
                }
            }
            // setClean is raised before waiting, and the entry is polled every 5 ms until
            // isDrawing turns false, then freed.
            for (PageInfo pi : removeList) {
                BookPageInfo bpi = bookInfos.get(pi);
                if (bpi != null) {
                    bpi.setClean(true);
                    while (bpi != null && bpi.isDrawing()) {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bpi != null) {
                        bpi.recycle();
                        if (bpi.mPageOutData != null
                                && bpi.mPageOutData.bitmapData != null) {
                            bpi.mPageOutData.bitmapData.clearData();
                        }
                    }
                    bookInfos.remove(pi);
                }
            }
            removeList.clear();
            // Requests garbage collection right after freeing bitmaps, before the window is
            // resized.
            System.gc();
            // A measured size of zero leaves the estimate as it is; otherwise the window may
            // shrink and clearkCaches runs while this lock is still held.
            if (size > 0) {
                resetSingleImageSize(size);
            }
        }
    }

    /**
     * Same eviction as checkCaches without measuring sizes; it runs after the window changes.
     */
    private void clearkCaches() {
        Iterator<PageInfo> it = bookInfos.keySet().iterator();
        List<PageInfo> removeList = new ArrayList<PageInfo>();
        while (it.hasNext()) {
            PageInfo pi = it.next();
            int offset = offsetPos(pi);
            if (offset > CACHE_NEXT_PAGES_COUNT
                    || offset < -CACHE_PREV_PAGES_COUNT) {
                removeList.add(pi);
            }
        }
        for (PageInfo pi : removeList) {
            BookPageInfo bpi = bookInfos.get(pi);
            if (bpi != null) {
                bpi.setClean(true);
                while (bpi != null && bpi.isDrawing()) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (bpi != null) {
                    bpi.recycle();
                    if (bpi.mPageOutData != null
                            && bpi.mPageOutData.bitmapData != null) {
                        bpi.mPageOutData.bitmapData.clearData();
                    }
                    bookInfos.remove(pi);
                }
            }
        }
        System.gc();
    }

    /**
     * Passes the version to each cached page, which decides what to release; no entry is removed
     * from the map.
     */
    public void recycleOldBitmaps(long version) {
        Iterator<PageInfo> it = bookInfos.keySet().iterator();
        while (it.hasNext()) {
            PageInfo pi = it.next();
            BookPageInfo bpi = bookInfos.get(pi);
            if (bpi != null) {
                bpi.recycleOldBitmap(version);
            }
        }
    }

    /**
     * Frees every entry with the same clean-and-wait steps, then empties the map, including keys
     * whose value is null.
     */
    public void clearPages() {
        Iterator<PageInfo> it = bookInfos.keySet().iterator();
        while (it.hasNext()) {
            PageInfo pi = it.next();
            BookPageInfo bpi = bookInfos.get(pi);
            if (bpi != null) {
                bpi.setClean(true);
                while (bpi != null && bpi.isDrawing()) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (bpi != null) {
                    bpi.recycle();
                    if (bpi.mPageOutData != null
                            && bpi.mPageOutData.bitmapData != null) {
                        bpi.mPageOutData.bitmapData.clearData();
                    }
                }
            }
        }
        bookInfos.clear();
        System.gc();
    }

    /**
     * Only entries whose isDiscarded is false are freed and removed; discarded ones remain in the
     * map untouched.
     */
    public void clearPagesExceptDiscarded() {
        Iterator<PageInfo> it = bookInfos.keySet().iterator();
        List<PageInfo> rList = new ArrayList<PageInfo>();
        while (it.hasNext()) {
            PageInfo pi = it.next();
            BookPageInfo bpi = bookInfos.get(pi);
            if (bpi != null && !bpi.isDiscarded()) {
                bpi.setClean(true);
                while (bpi != null && bpi.isDrawing()) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (bpi != null) {
                    bpi.recycle();
                    if (bpi.mPageOutData != null
                            && bpi.mPageOutData.bitmapData != null) {
                        bpi.mPageOutData.bitmapData.clearData();
                    }
                    rList.add(pi);
                }
            }
        }
        for (PageInfo p : rList) {
            bookInfos.remove(p);
        }
        rList.clear();
        System.gc();
    }

    /**
     * Returns null both when the offset leads outside the book and when that page is not cached.
     */
    public BookPageInfo getByOffset(int offset) {
        PageInfo pi = offsetPos(offset);
        return pi == null ? null : bookInfos.get(pi);
    }

    /**
     * Lookup goes through PageInfo's equals and hashCode as a HashMap key.
     */
    public BookPageInfo getByPageInfo(PageInfo pageInfo) {
        return bookInfos.get(pageInfo);
    }

    /**
     * Always builds a key of page type 6, so pages of other types cannot be found this way.
     */
    public BookPageInfo getByPageNo(int pageNo) {
        PageInfo pi = new PageInfo(6, pageNo);
        return getByPageInfo(pi);
    }

    public PageInfo getCurPageInfo() {
        return curPageInfo;
    }

    /**
     * Move pos and return current page info.
     * 
     * @param offset
     *            0 for current, -1 for previous, 1 for next.
     * @return Current page info.
     */
    public PageInfo moveCurPageNo(int offset) {
        // An out-of-range offset returns null and leaves the current page unchanged.
        PageInfo pi = offsetPos(offset);
        if (pi != null) {
            curPageInfo = pi;
        }
        return pi;
    }

    public void putCurPage(BookPageInfo bookPageInfo) {
        putPageByOffset(0, bookPageInfo);
    }

    public void putNextPage(BookPageInfo bookPageInfo) {
        putPageByOffset(1, bookPageInfo);
    }

    /**
     * Unlike putPageByOffset, entries with the same page number under another type are kept.
     */
    public void put(PageInfo pageInfo, BookPageInfo bookPageInfo) {
        bookInfos.put(pageInfo, bookPageInfo);
        checkCaches();
    }

    /**
     * Null pages and offsets that leave the book are ignored.
     */
    public void putPageByOffset(int offset, BookPageInfo bookPageInfo) {
        if (bookPageInfo == null)
            return;
        PageInfo pi = offsetPos(offset);
        if (pi == null)
            return;

        // Every entry with the target page number is dropped, whatever its type, and recycled
        // without the wait on isDrawing.
        Iterator<PageInfo> it = bookInfos.keySet().iterator();
        List<PageInfo> rkeys = new ArrayList<PageInfo>();
        while (it.hasNext()) {
            PageInfo p = it.next();
            if (p.pageNo == pi.pageNo) {
                rkeys.add(p);
            }
        }

        for (PageInfo p : rkeys) {
            BookPageInfo bpi = bookInfos.get(p);
            if (bpi != null) {
                bpi.recycle();
            }
            bookInfos.remove(p);
        }

        System.gc();
        // checkCaches may evict this new entry at once; with CACHE_NEXT_PAGES_COUNT at 0, a page
        // put at offset 1 is removed right away.
        bookInfos.put(pi, bookPageInfo);
        checkCaches();
    }

    /**
     * Starts with the current type and pageNo plus offset, then moves into an earlier or later
     * type when that number falls outside the current type.
     */
    public PageInfo offsetPos(int offset) {
        PageInfo pageInfo = new PageInfo(curPageInfo.pageType, curPageInfo.pageNo
                + offset);
        // Page type 6 numbers its pages from the book's startPage; every other type starts at 1.
        int curStartPage = 0;
        if (curPageInfo.pageType == 6) {
            curStartPage = mBookReaderInfo.startPage;
        } else {
            curStartPage = 1;
        }
        // With no per-type counts, only the lower bound and mTotalPage are checked below.
        if (mPageTotalPagesInfo != null && mPageTotalPagesInfo.size() >= 1) {
            if (pageInfo.pageNo < curStartPage) {
                // Go to previous type.
                for (int pageType = pageInfo.pageType - 1; pageType > 0; pageType--) {
                    // Walks types downward; e.g. type 3 page 1 with offset -1 gives 0, and a type
                    // 2 of 5 pages turns that into 0 - 1 + 1 + 5 = 5, type 2 page 5.
                    Integer iPages = mPageTotalPagesInfo.get(pageType);
                    if (iPages != null) {
                        int pages = iPages;
                        if (pages > 0) {
                            pageInfo.pageNo += -curStartPage + 1 + pages;
                        }
                        if (pageInfo.pageNo > 0) {
                            pageInfo.pageType = pageType;
                            return pageInfo;
                        }
                    }
                }
                // No earlier type gives a positive number, so the step goes before the book's
                // first page.
                pageInfo = null;
            } else if (pageInfo.pageNo > mPageTotalPagesInfo
                    .get(pageInfo.pageType)) {
                // Go to next type.
                for (int pageType = pageInfo.pageType + 1; pageType <= mPageTotalPagesInfo.size(); pageType++) {
                    // Subtracts the count of the type being left, held under pageType - 1, then
                    // shifts by the new type's start; type 1 of 10 pages, page 10, offset +1 gives
                    // 11 + 1 - 1 - 10 = 1 in type 2.
                    Integer iPages = mPageTotalPagesInfo.get(pageType - 1);
                    int startPage;
                    // Types are walked from the next one up to the map's size, so this expects
                    // types keyed in sequence from 1.
                    if (pageType == 6) {
                        startPage = mBookReaderInfo.startPage;
                    } else {
                        startPage = 1;
                    }
                    if (iPages != null) {
                        int pages = iPages;
                        if (pages > 0) {
                            pageInfo.pageNo = pageInfo.pageNo + startPage - 1
                                    - pages;
                        }
                        // Accepts when the number is within the new type's last page, its count
                        // plus startPage minus 1.
                        if (pageInfo.pageNo <= mPageTotalPagesInfo.get(pageType)
                                + startPage - 1) {
                            pageInfo.pageType = pageType;
                            return pageInfo;
                        }
                    }
                }
                // Walking past the last type means the step goes beyond the book.
                pageInfo = null;
            }
        } else if (pageInfo.pageNo < curStartPage) {
            // Without a type map, steps below the start page give null.
            pageInfo = null;
        } else if (mBookReaderInfo.mTotalPage > 0
                && pageInfo.pageNo > mBookReaderInfo.mTotalPage) {
            // An mTotalPage of zero or less leaves no upper bound.
            pageInfo = null;
        }

        return pageInfo;
    }

    /**
     * Sums the pages of each type lying between the key's type and the current type, so pages of
     * different types get one linear distance.
     */
    public int offsetPos(PageInfo pi) {
        if (mPageTotalPagesInfo != null) {
            // Start from the key's own number, then subtract or add whole types, then subtract the
            // current page number.
            int offset = pi.pageNo;
            if (pi.pageType < curPageInfo.pageType) {
                // Earlier type: e.g. type 2 page 5 against current type 3 page 1, with type 2
                // holding 5 pages, gives 5 - 5 - 1 = -1.
                for (int pageType = pi.pageType; pageType < curPageInfo.pageType; pageType++) {
                    int startPage;
                    if (pageType == 6) {
                        startPage = mBookReaderInfo.startPage;
                    } else {
                        startPage = 1;
                    }
                    int pages = mPageTotalPagesInfo.get(pageType) + startPage
                            - 1;
                    if (pages > 0) {
                        offset -= pages;
                    }
                }
                offset -= curPageInfo.pageNo;
            } else {
                // Same or later type: e.g. type 2 page 1 against current type 1 page 10, with type
                // 1 holding 10 pages, gives 1 + 10 - 10 = 1; same type is plain subtraction.
                for (int pageType = pi.pageType - 1; pageType >= curPageInfo.pageType; pageType--) {
                    int startPage;
                    if (pageType == 6) {
                        startPage = mBookReaderInfo.startPage;
                    } else {
                        startPage = 1;
                    }
                    int pages = mPageTotalPagesInfo.get(pageType) + startPage
                            - 1;
                    if (pages > 0) {
                        offset += pages;
                    }
                }
                offset -= curPageInfo.pageNo;
            }
            return offset;
        } else {
            // Without type counts, distance is the plain difference in page numbers, ignoring
            // type.
            return pi.pageNo - curPageInfo.pageNo;
        }
    }

    /**
     * The entry survives checkCaches only while CACHE_PREV_PAGES_COUNT is at least 1.
     */
    public void putPrevPage(BookPageInfo bookPageInfo) {
        putPageByOffset(-1, bookPageInfo);
    }

    /**
     * Replaces the current page without evicting anything; the next checkCaches measures offsets
     * from this one.
     */
    public void setCurPageInfo(PageInfo curPageInfo) {
        this.curPageInfo = curPageInfo;
    }
}
