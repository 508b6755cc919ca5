/*
 * Keeps a book download's progress in a small binary index file named dl.index, inside a folder
 * named after the book id. getIndex reopens an existing file and rebuilds either a page-based or a
 * PDZ byte-range index from it, while createIndex starts a fresh one; both share the header layout
 * that flush writes. Once ifNotStartThenStart hands the object to the executor, run rewrites the
 * header about every five seconds until shutdown is set, then closes the file and can delete it.
 * The volatile shutdown field is both the stop request and the sign that no flush loop is running.
 */
package com.elnoren.download.book.old;

import android.util.Log;

import com.elnoren.core.util.HBRunnable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class DownloadIndex implements IndexInfo, HBRunnable {
    
    private static final String TAG = DownloadIndex.class.getSimpleName();

    public static final int DL_TYPE_PDZ = 0; // pdz下载

    public static final int DL_TYPE_PAGE = 1; // 单页下载

    /**
     * Byte offset where the strings start; the fixed header before it uses only 16 bytes (8 for
     * flag, 4 each for the exist and total counts), and the rest is padding.
     */
    static final int STATIC_INFO_LEN = 256;
    static final int DL_TYPE_MASK = 2;

    /**
     * 保存的文件位置和索引
     */
    File booksFolder;
    /**
     * 总数(页数或字节数)
     */
    int totalCount;
    /**
     * 已存在数(页数或字节数)
     */
    AtomicInteger existCount;
    /**
     * 是否要停止服务了
     */
    volatile boolean shutdown = true;
    /**
     * 停止时是否要删除索引文件 默认不删除
     */
    boolean clear = false;
    /**
     * 索引文件
     */
    File findex;

    /**
     * 索引文件读写流
     */
    RandomAccessFile indexRW;

    /**
     * Bit flags saved as the first long of the index file; the download type and the
     * range-acceptance bit are OR-ed into it.
     */
    long flag = 0;

    /**
     * Length of the range array, so with 1 both getIndex and allocateThreadTask keep at most one
     * range.
     */
    final private static int DEFAULT_NUM_THREAD = 1;

    /**
     * 书的标识
     */
    String bookProtocol;

    /**
     * 当前服务的线程池
     */
    ExecutorService executor;

    /**
     * 书的证书文件url
     */
    String certurl;
    
    /**
     * Returns null when the folder or the index file is missing, or when any header or string read
     * fails. When open is false, the stream is closed in finally before the caller receives the
     * object, so only the values copied into fields are usable; pass true to keep writing through
     * flush.
     */
    public static DownloadIndex getIndex(File booksFolder, String id, boolean open) {
        File folder = new File(booksFolder, id);
        if (!folder.exists()) {
            return null;
        }
        File findex = new File(folder, "dl.index");
        if (!findex.exists()) {
            return null;
        }
        RandomAccessFile indexRW = null;
        try {
            indexRW = new RandomAccessFile(findex, "rw");
        } catch (FileNotFoundException e) {
            return null;
        }

        try {
            // 读静态信息
            long flag;
            AtomicInteger exist;
            int total;
            try {
                flag = indexRW.readLong();
                exist = new AtomicInteger(indexRW.readInt());
                total = indexRW.readInt();
            } catch (IOException e) {
                return null;
            }
            try {
                indexRW.seek(STATIC_INFO_LEN);
            } catch (IOException e) {
                return null;
            }
            // 读protocol和certurl
            String bookProtocol, certurl;
            try {
                bookProtocol = indexRW.readUTF();
                certurl = indexRW.readUTF();
            } catch (IOException e) {
                return null;
            }

            DownloadIndex index = null;
            // Only the bit selected by DL_TYPE_MASK decides which subclass is built.
            int type = (int) flag & DL_TYPE_MASK;
            if (type == DL_TYPE_PDZ) {
                ThreadRangeInfo[] infos = new ThreadRangeInfo[DEFAULT_NUM_THREAD];
                int sizeofInfo = 0;
                // Reads (start, end) int pairs until end of file or until the array is full.
                // Example with one slot: the first pair is stored; on the second read sizeofInfo
                // rises to 2, storing at index 1 throws, sizeofInfo drops back to 1 and the loop
                // ends.
                while (true) {
                    ThreadRangeInfo info;
                    try {
                        info = new ThreadRangeInfo();
                        info.startPosition = new AtomicInteger(indexRW.readInt());
                        info.endPosition = indexRW.readInt();
                        sizeofInfo++;
                    } catch (Exception e) {
                        break;
                    }
                    try {
                        infos[sizeofInfo - 1] = info;
                    } catch (Exception e) {
                        sizeofInfo--;
                        break;
                    }
                }
                PdzDownloadIndex pks = new PdzDownloadIndex();
                pks.sizeofInfo = sizeofInfo;
                pks.infos = infos;
                index = pks;
            } else {
                index = new PageDownloadIndex();
            }
            // Fields are filled in directly because both subclasses are built with their default
            // constructors.
            index.bookProtocol = bookProtocol;
            index.certurl = certurl;
            index.flag = flag;
            index.existCount = exist;
            index.totalCount = total;
            index.findex = findex;
            index.booksFolder = booksFolder;
            index.indexRW = indexRW;
            return index;
        } finally {
            if (!open)
                try {
                    indexRW.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    abstract void createIndex(String id) throws IOException;
    /**
     * 执行一次硬盘同步写路数据
     */
    abstract void flush() throws IOException;

    @Override
    public void run() {
        // Each outer pass sleeps up to ten 500 ms steps, about five seconds, and checks shutdown
        // after each step, so a stop request is seen within half a second. The flush after the
        // inner loop still runs once more before the loop exits, which saves the latest counts. An
        // interrupt is only logged, and sleeping goes on.
        while (!shutdown) {
            int count = 0;
            while (count++ < 10) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                if (shutdown) {
                    break;
                }
            }
            try {
                if(indexRW != null)
                    flush();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        try {
            // Runs on the worker thread after the last flush, so the stream is closed only when no
            // further flush can follow.
            release(clear);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Needs setExecutor to have been called first. Clearing shutdown before submitting keeps a
     * second call from starting another loop.
     */
    void ifNotStartThenStart() {
        if (shutdown) {
            shutdown = false;
            executor.execute(this);
        }
    }

    void shutdown() {
        shutdown(false);
    }

    /**
     * The clear choice is recorded only while the loop is running; when already stopped, the call
     * leaves clear unchanged and releases nothing.
     */
    synchronized void shutdown(boolean clear) {
        // 正在运行，则标记停止
        if (!shutdown) {
            shutdown = true;
            this.clear = clear;
        }
    }

    /**
     * 释放资源，若delete为true，则删除索引文件
     * @param delete
     */
    void release(boolean delete) throws IOException {
        if (indexRW != null) {
            indexRW.close();
        }
        // Deleting drops all saved progress, so a later getIndex for the same id returns null.
        if (delete) {
            findex.delete();
        }
    }

    private static class ThreadRangeInfo {
        AtomicInteger startPosition;
        int endPosition;
    }

    public void setBooksFolder(File booksFolder) {
        this.booksFolder = booksFolder;
    }

    @Override
    public int getPriority() {
        return 5;
    }

    @Override
    public boolean isDaemon() {
        return true;
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public void setBookProtocol(String protocol) {
        // Null becomes an empty string because flush writes this value with writeUTF, which cannot
        // encode null.
        bookProtocol = protocol == null ? "" : protocol;
    }

    public void setBookCertUrl(String certurl) {
        // Same null handling as setBookProtocol, for the second string in the file.
        this.certurl = certurl == null ? "" : certurl;
    }
    
    @Override
    public String getBookProtocol() {
        return bookProtocol;
    }

    static class PageDownloadIndex extends DownloadIndex implements PageIndexInfo{

        @Override
        public int getType() {
            return DL_TYPE_PAGE;
        }

        @Override
        public int getTotalPages() {
            return totalCount;
        }

        @Override
        public int getExistPages() {
            // Reports 0 until createIndex or getIndex has set the counter.
            return existCount == null ? 0 : existCount.get();
        }

        /**
         * Needs booksFolder to be set. Closes any earlier stream, creates the folder and file if
         * needed, resets the counts to zero and writes the header at once so getIndex can read it
         * back.
         */
        void createIndex(String id) throws IOException {
            if (indexRW != null) {
                indexRW.close();
            }
            File folder = new File(booksFolder, String.valueOf(id));
            if (!folder.exists()) {
                folder.mkdirs();
            }
            findex = new File(folder, "dl.index");
            if (!findex.exists()) {
                findex.createNewFile();
            }
            indexRW = new RandomAccessFile(findex, "rw");
            
            existCount = new AtomicInteger();
            totalCount = 0;
            flag |= DL_TYPE_PAGE;
            flush();
        }
        /**
         * 执行一次硬盘同步写路数据
         */
        void flush() throws IOException {
            // The layout matches what getIndex reads: flag, exist and total at offset 0, then the
            // two strings at STATIC_INFO_LEN.
            indexRW.seek(0);
            indexRW.writeLong(flag);
            indexRW.writeInt(existCount.get());
            indexRW.writeInt(totalCount);
            indexRW.seek(STATIC_INFO_LEN);
            indexRW.writeUTF(bookProtocol);
            indexRW.writeUTF(certurl);
        }
    }

    static class PdzDownloadIndex extends DownloadIndex implements PdzIndexInfo {
        private int sizeofInfo;
        private ThreadRangeInfo[] infos = new ThreadRangeInfo[1];

        /**
         * Bit in flag recording that the server accepts byte ranges; isAcceptRange reads it back.
         */
        private static final long ACCEPT_RANG_MASK = 0x01;

        /**
         * Passes a length of zero and no range support, so no ranges are made and no header is
         * flushed here.
         */
        void createIndex(String id) throws IOException {
            allocateThreadTask(id, 0, false);
        }

        private void allocateThreadTask(String id, int totalBytesLen, boolean acceptRange) throws IOException {
            if (indexRW != null) {
                indexRW.close();
            }
            File folder = new File(booksFolder, id);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            findex = new File(folder, "dl.index");
            if (!findex.exists()) {
                findex.createNewFile();
            }
            indexRW = new RandomAccessFile(findex, "rw");
            existCount = new AtomicInteger();
            totalCount = totalBytesLen;
            if (acceptRange) {
                flag |= ACCEPT_RANG_MASK;
            }
            flag |= DL_TYPE_PDZ;
            if (acceptRange) {
                // Splits the bytes into inclusive ranges that follow one another. Example with one
                // thread and 1000 bytes: range is 1001, the end is clamped to 1000, giving the
                // single range 0 to 1000; move becomes 1001 and the loop stops.
                int range = totalBytesLen / DEFAULT_NUM_THREAD + 1;
                int move = 0;
                int endPosition = range;
                do {
                    if (endPosition > totalBytesLen) {
                        endPosition = totalBytesLen;
                    }
                    ThreadRangeInfo info = new ThreadRangeInfo();
                    info.startPosition = new AtomicInteger(move);
                    info.endPosition = endPosition;
                    infos[sizeofInfo++] = info;
                    move = endPosition + 1;
                    endPosition += range;
                } while (move < totalBytesLen);
                flush();
            }
        }

        @SuppressWarnings("unused")
        boolean isAcceptRange() {
            return (flag & ACCEPT_RANG_MASK) != 0;
        }

        /**
         * 执行一次硬盘同步写路数据
         */
        synchronized void flush() throws IOException {
            indexRW.seek(0);
            indexRW.writeLong(flag);
            indexRW.writeInt(existCount.get());
            indexRW.writeInt(totalCount);
            indexRW.seek(STATIC_INFO_LEN);
            indexRW.writeUTF(bookProtocol);
            indexRW.writeUTF(certurl);
            // The range pairs follow the strings in the order getIndex reads them, and each start
            // is written from its current atomic value.
            for (int i = 0; i < sizeofInfo; i++) {
                indexRW.writeInt(infos[i].startPosition.get());
                indexRW.writeInt(infos[i].endPosition);
            }
        }

        @Override
        public int getType() {
            // Returns 0, the value of DL_TYPE_PDZ.
            return 0;
        }

        @Override
        public int getExistBytes() {
            return existCount == null ? 0 : existCount.get();
        }

        @Override
        public int getTotalBytes() {
            return totalCount;
        }
    }

}
