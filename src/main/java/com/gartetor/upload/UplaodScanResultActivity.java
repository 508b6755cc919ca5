/*
 * Extends the scan result screen so that picking a scanned file opens the upload form. Book files
 * are sorted by extension, and their metadata is read from the EPUB parser, the PDF file name or
 * the PDZ reader, or is just the file name. Audio files are looked up by path, with the file's
 * path and name used when no record is found. A broadcast receiver and the form's result both set
 * a flag, and finish() sets RESULT_OK only when that flag is true.
 */
package com.gartetor.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.elnoren.bookshelf.imports.AudioItem;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.bookshelf.imports.PdzReader;
import com.elnoren.bookshelf.imports.ScanBookResultActivity;
import com.elnoren.bookshelf.imports.UploadAudioFileFilter;
import com.elnoren.document.Book;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.util.EpubParser;
import com.gartetor.upload.book.BookUploadListenerDefault;
import com.belvoro.R;

import java.io.File;

public class UplaodScanResultActivity extends ScanBookResultActivity {

    /**
     * Request code for the form and, through the form, the detail screen; each screen checks it in
     * onActivityResult.
     */
    public static final int UPLOAD_REQUEST = 0xff01;
    private UploadReceiver uploadReceiver;
    private boolean hasTakFinished;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadReceiver = new UploadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BookUploadListenerDefault.UploadBroadcastAction);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // screen.
        registerReceiver(uploadReceiver, filter);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UPLOAD_REQUEST && resultCode == RESULT_OK) {
            if (data != null) {
                // The returned extra replaces the flag, so a false reply after a broadcast resets
                // it to false.
                hasTakFinished = data.getBooleanExtra("uploadFinished", false);
            }
        }
    }

    /**
     * For books, a type outside the four handled ones or a null metadata result leaves bookInfo
     * null, and no form opens.
     */
    protected void OnUploadFileOnclick(ImportFileInfo file) {
        if (scanType == UploadFileInfo.bookType) {
            int bookType = getBookType(file);
            Book bookInfo = null;
            // 1: epub, 2: pdf, 5: pdzx, 4: 仅取文件名
            if (bookType == 1) {
                bookInfo = getEpubBookInfo(file);
            } else if (bookType == 2) {
                bookInfo = getPdfBookInfo(file);
            } else if (bookType == 5) {
                bookInfo = getPdzxBookInfo(file);
            } else if (bookType == 4) {
                bookInfo = new Book();
                bookInfo.title = file.getName();
            }
            if (bookInfo != null) {
                // No "type" extra is put here, so the form falls back to the book type.
                Intent intent = new Intent(this, FileUploadFormActivity.class);
                intent.putExtra("title", bookInfo.title);
                intent.putExtra("autor", bookInfo.author);
                intent.putExtra("path", file.getAbsolutePath());
                startActivityForResult(intent, UPLOAD_REQUEST);
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.scale_out_left);
            }
        } else if (scanType == UploadFileInfo.audioType) {
            AudioItem music = UploadAudioFileFilter.getAudioInfoByPath(this, file.getAbsolutePath());
            Intent intent = new Intent(this, FileUploadFormActivity.class);
            // When no audio record is found, the file's absolute path and name are used as URL and
            // title.
            if (music == null) {
                music = new AudioItem();
                music.setUrl(file.getAbsolutePath());
                music.setTitle(file.getName());
            }
            intent.putExtra("audio", music);
            intent.putExtra("type", UploadFileInfo.audioType);
            startActivityForResult(intent, UPLOAD_REQUEST);
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.scale_out_left);
        }
    }

    /**
     * Returns -1 for directories and for names with no dot; otherwise the extension with its dot
     * goes to Book.getBookType, for example ".epub" from "a.epub".
     */
    private int getBookType(File file) {
        int i = -1;
        if (file.isFile()) {
            String fileName = file.getName();
            int index = fileName.lastIndexOf('.');
            if (index > -1) {
                String ext = fileName.substring(index);
                i = Book.getBookType(ext);
            }
        }
        return i;
    }

    private Book getPdzxBookInfo(File pdzxFile) {
        PdzReader pdzReader = new PdzReader();
        return pdzReader.getMetaData(pdzxFile.getAbsolutePath());
    }

    private Book getPdfBookInfo(File pdfFile) {
        Book bookInfo = new Book();
        String tmpFileName = pdfFile.getName();
        // The id is the part of the name before the last ".pdf", matched case-insensitively:
        // "Report.PDF" gives "Report", while the title keeps the whole name.
        String bookId = tmpFileName.substring(0,
                tmpFileName.toLowerCase().lastIndexOf(".pdf"));
        bookInfo.setSsid(bookId);
        bookInfo.setSsid(bookInfo.getSsid());
        bookInfo.setBookPath(pdfFile.getAbsolutePath());
        bookInfo.setBookType(2);
        bookInfo.setTitle(tmpFileName);
        bookInfo.setCompleted(1);
        return bookInfo;
    }

    private Book getEpubBookInfo(File epubFile) {
        EpubParser epubParser = EpubParser.getInstance(this);
        Book epubBook = epubParser.getBookInfo(epubFile.getAbsolutePath(),
                "com/elnoren/document/Book");
        // Only title, author, subject, publisher and publish date are copied from the parsed book;
        // type, path and completed are set here.
        Book bookInfo = new Book();
        setBookInfo(bookInfo, epubBook);
        bookInfo.setBookType(1);
        bookInfo.setBookPath(epubFile.getAbsolutePath());
        bookInfo.setCompleted(1);
        return bookInfo;
    }

    private void setBookInfo(Book book, Book epubBook) {
        book.setTitle(epubBook.title);
        book.setAuthor(epubBook.author);
        book.setSubject(epubBook.subject);
        book.setPublisher(epubBook.publisher);
        book.setPublishdate(epubBook.publishdate);
    }

    class UploadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BookUploadListenerDefault.UploadBroadcastAction)) {
                // Any broadcast with this action sets the flag, since the filter matches on the
                // action alone.
                hasTakFinished = true;
            }
        }

    }

    /**
     * The flag decides whether RESULT_OK is set before the screen closes.
     */
    public void finish() {
        if(hasTakFinished){
            setResult(RESULT_OK);
        }
        super.finish();
    }

    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(uploadReceiver);
    }
}
