/*
 * Declares a contract for fetching a file by URL. getFile returns an Apache HttpUriRequest and
 * reports start, progress, finish or IOException through the callback, passing the caller's arg1
 * back with each event.
 */
package com.elnoren.core;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.http.client.methods.HttpUriRequest;

public interface RESTFileCache {

    interface RESTFileCallback {

        public void onStart(URI uri, Object arg1);

        // Downloading...
        public void onProcess(long current, long total, Object arg1);

        public void onFinish(File file, URI uri, Object arg1);

        public void onIOException(IOException ioexception, Object arg1);
    }

    /**
     * Holds per-file metadata fields; nothing shown here reads or writes them.
     */
    class RESTFile {

        public long dlsize;

        public String filehash;

        public long filesize;

        public long lastmodified;

        public String etag;

    }

    HttpUriRequest getFile(String url, Object arg1, RESTFileCallback callback);

}
