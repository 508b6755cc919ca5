/*
 * Talks to a cloud sync server over HttpURLConnection. It uploads a file or bookmark text as a
 * multipart POST, asks whether an upload is needed, and fetches notes, bookmark text, share lists
 * and share status with GET. Each request method opens its own connection with the same timeout,
 * chunked streaming, keep-alive and charset settings, then reads the server's verdict from a
 * "Result-Code" response header into a fresh CloudResult. Exceptions are caught inside each
 * method, so callers see failure only as CloudResult fields left at their constructor values.
 * getBookMarkContent turns rows of the SQLite "bookMark" table into the JSON text that
 * uploadBookMark sends.
 */
package com.elnoren.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.document.CloudResult;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CloudUtil {
    private static final String TAG = CloudUtil.class.getSimpleName();
    public static final String CHARSET_UTF8 = "UTF-8";
    public static final String HTTP_POST = "POST";
    public static final String HTTP_GET = "GET";
    /**
     * Applies only to establishing the connection, in milliseconds; no read timeout is set
     * anywhere here, so a server that accepts but never answers can block a call.
     */
    public static final int CONNECT_TIMEOUT = 50000;// 50 secs
    public static final String LINE_END = "\r\n";
    public static final String PREFIX = "--";
    /**
     * The same boundary must appear in the Content-Type header and in every delimiter line of the
     * body, or the server cannot split the parts.
     */
    public static final String BOUNDARY = "*****";
    public static final String CONTENT_TYPE = "multipart/form-data";

    /**
     * The url must already carry a query string, because the checksum is appended with "&" rather
     * than "?". The answer is whatever isNeedUpload reads from Result-Code, or 0 on any failure.
     */
    public int isNeedUploadFile(String url, String filepath) {
        String md5 = getFileMd5(filepath);
        url = url + "&file_md5=" + md5;
        return isNeedUpload(url);
    }

    /**
     * Same check as isNeedUploadFile, but the checksum is taken over the bookmark text itself
     * through Security.MakeAuthCodeV1 instead of over a file's contents.
     */
    public int isNeedUploadBookMark(String url, String bmContent) {
        Security scy = new Security();
        String md5 = scy.MakeAuthCodeV1(bmContent);
        url = url + "&file_md5=" + md5;
        return isNeedUpload(url);
    }

    /**
     * Streams the file at filepath as one multipart part named "uploadedfile". Success is recorded
     * only when the server answers Result-Code 1 together with a positive New-Revision; in every
     * other case, including exceptions, the CloudResult keeps its constructor values.
     */
    public CloudResult uploadFile(String serverURL, String filepath) {
        CloudResult cloudRslt = new CloudResult();
        HttpURLConnection connection = null;
        DataOutputStream os = null;
        String lineEnd = LINE_END;
        String twoHyphens = PREFIX;
        String boundary = BOUNDARY;
        try {
            FileInputStream fileInputStream = new FileInputStream(new File(filepath));
            URL url = new URL(serverURL);
            connection = (HttpURLConnection) url.openConnection();

            connection.setConnectTimeout(CONNECT_TIMEOUT);
            // only POST, cannot cached;
            connection.setChunkedStreamingMode(256 * 1024);// 256KB
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod(HTTP_POST);

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", CHARSET_UTF8);
            connection.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + boundary);
            // The body is framed as "--*****", the part headers, a blank line, the raw bytes, a
            // line break and the closing "--*****--"; the server parses this exact layout.
            os = new DataOutputStream(connection.getOutputStream());
            os.writeBytes(twoHyphens + boundary + lineEnd);
            os.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";"
                    + "filename=\"" + filepath + "\"" + lineEnd);
            os.writeBytes(lineEnd);
            // The chunk size follows available(), capped at 256 KB. A 600 KB file is sent as
            // chunks of 256, 256 and 88 KB. An empty file gives a size of 0, read returns 0 and
            // the loop is skipped, so only the framing is sent.
            int bytesAvailable = fileInputStream.available();
            int maxBufferSize = 256 * 1024;// 256KB
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];
            long fileSize = 0;
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                os.write(buffer, 0, bufferSize);
                fileSize += bufferSize;
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            os.writeBytes(lineEnd);
            os.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            // Asking for the response code completes the request and waits for the reply; the
            // header reads that follow depend on it.
            connection.getResponseCode();
            connection.getResponseMessage();
            int resultCode = connection.getHeaderFieldInt("Result-Code", 0);
            int newVersion = connection.getHeaderFieldInt("New-Revision", 0);
            if (resultCode == 1 && newVersion > 0) {
                cloudRslt.result = 0;
                cloudRslt.resultCode = resultCode;
                cloudRslt.newRevision = newVersion;
            }
            fileInputStream.close();
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        return cloudRslt;
    }

    /**
     * Sends bmContent, encoded as UTF-8, as the single multipart part; filepath only fills the
     * filename label and is never opened. The success rule is the same as uploadFile: Result-Code
     * 1 and a positive New-Revision.
     */
    public CloudResult uploadBookMark(String serverURL, String bmContent, String filepath) {
        CloudResult cloudRslt = new CloudResult();
        HttpURLConnection connection = null;
        DataOutputStream os = null;
        InputStream is = null;
        String lineEnd = LINE_END;
        String twoHyphens = PREFIX;
        String boundary = BOUNDARY;
        try {
            URL url = new URL(serverURL);
            connection = (HttpURLConnection) url.openConnection();

            connection.setConnectTimeout(CONNECT_TIMEOUT);
            // only POST, cannot cached;
            connection.setChunkedStreamingMode(256 * 1024);// 256KB
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod(HTTP_POST);

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", CHARSET_UTF8);
            connection.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + boundary);
            os = new DataOutputStream(connection.getOutputStream());
            os.writeBytes(twoHyphens + boundary + lineEnd);
            os.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";"
                    + "filename=\"" + filepath + "\"" + lineEnd);
            os.writeBytes(lineEnd);
            // Unlike the framing lines written with writeBytes, which keeps only the low byte of
            // each char, the content is encoded explicitly so non-ASCII bookmark titles survive.
            os.write(bmContent.getBytes(CHARSET_UTF8));
            os.writeBytes(lineEnd);
            os.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            connection.getResponseCode();
            connection.getResponseMessage();
            int resultCode = connection.getHeaderFieldInt("Result-Code", 0);
            int newVersion = connection.getHeaderFieldInt("New-Revision", 0);
            if (resultCode == 1 && newVersion > 0) {
                cloudRslt.result = 0;
                cloudRslt.resultCode = resultCode;
                cloudRslt.newRevision = newVersion;
            }
            is = connection.getInputStream();

            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);

            os.flush();
            os.close();
        } catch (Exception e) {
            // Failures are printed with the class tag rather than a stack trace; the caller still
            // receives an untouched CloudResult.
            System.out.println(TAG + " uploadBookMark: error=" + e.toString());
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        return cloudRslt;
    }

    /**
     * Downloads the note to noteFilepath when the server answers Result-Code 1. The whole body is
     * read into memory before the old file is deleted, so a failed read leaves the previous local
     * copy in place.
     */
    public CloudResult downloadSharedNote(String serverURL, String noteFilepath) {
        CloudResult cloudRslt = new CloudResult();
        File file = new File(noteFilepath);
        InputStream is = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(serverURL);
            connection = (HttpURLConnection) url.openConnection();
            if (connection != null) {
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setChunkedStreamingMode(256 * 1024);// 256KB
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod(HTTP_GET);

                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Charset", CHARSET_UTF8);

                connection.getResponseCode();
                connection.getResponseMessage();
                int resultCode = connection.getHeaderFieldInt("Result-Code", 0);
                if (resultCode == 1) {
                    // The Result-md5 header is read, but its value is not compared with the
                    // downloaded bytes.
                    connection.getHeaderField("Result-md5");

                    is = connection.getInputStream();
                    byte[] rsdata = InputStreamToByte(is);

                    if (file.exists()) {
                        file.delete();
                    }

                    OutputStream output = new FileOutputStream(noteFilepath);
                    output.write(rsdata);
                    output.close();
                    is.close();
                    // Setting sendBroadcast to 1 only here means callers are told to notify
                    // listeners only after the new file has been written.
                    cloudRslt.sendBroadcast = 1;
                    cloudRslt.result = 0;
                    cloudRslt.resultCode = resultCode;
                }
            }
            // Disconnect runs both here and in the catch block, which together play the role of a
            // finally clause.
            if (connection != null)
                connection.disconnect();

        } catch (Exception e) {
            if (connection != null)
                connection.disconnect();

        }

        return cloudRslt;
    }

    /**
     * Reports the server's share_status header, which defaults to 0 when absent. The field is
     * filled only when Result-Code is 1.
     */
    public CloudResult queryUserShareStatus(String serverURL) {
        CloudResult cloudRslt = new CloudResult();

        HttpURLConnection connection = null;
        try {
            URL url = new URL(serverURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setChunkedStreamingMode(256 * 1024);// 256KB
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod(HTTP_GET);

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", CHARSET_UTF8);

            connection.getResponseCode();
            connection.getResponseMessage();
            int resultCode = connection.getHeaderFieldInt("Result-Code", 0);
            if (resultCode == 1) {
                cloudRslt.result = 0;
                cloudRslt.resultCode = resultCode;
                int share_status = connection.getHeaderFieldInt("share_status", 0);
                cloudRslt.share_status = share_status;
                cloudRslt.sendBroadcast = 1;
            }
        } catch (Exception e) {
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        return cloudRslt;
    }

    /**
     * Unlike queryUserShareStatus, result, resultCode and sendBroadcast are filled whenever the
     * response headers arrive, whatever Result-Code says; the body is read only for code 1.
     */
    public CloudResult queryShareList(String serverURL) {
        CloudResult cloudRslt = new CloudResult();
        InputStream is = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(serverURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setChunkedStreamingMode(256 * 1024);// 256KB
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod(HTTP_GET);

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", CHARSET_UTF8);
            connection.getResponseCode();
            connection.getResponseMessage();
            int resultCode = connection.getHeaderFieldInt("Result-Code", 0);
            cloudRslt.result = 0;
            cloudRslt.resultCode = resultCode;
            cloudRslt.sendBroadcast = 1;
            if (resultCode == 1) {
                is = connection.getInputStream();
                connection.getContentLength();
                InputStreamReader isr = new InputStreamReader(is, "utf-8");
                BufferedReader br = new BufferedReader(isr);
                StringBuffer sbResult = new StringBuffer();
                String st;
                // readLine strips line breaks, so a body of "a\nb" is stored as "ab".
                while ((st = br.readLine()) != null) {
                    sbResult.append(st);
                }
                is.close();
                cloudRslt.content = sbResult.toString();
            }
        } catch (Exception e) {
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return cloudRslt;
    }

    /**
     * Result-Code defaults to -1 here, not 0, so a missing header can be told apart from an
     * explicit 0. result becomes 0 whenever the headers are read, so callers must inspect
     * resultCode to see what the server decided.
     */
    public CloudResult share(String serverURL) {
        CloudResult cloudRslt = new CloudResult();
        HttpURLConnection connection = null;

        try {
            URL url = new URL(serverURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setChunkedStreamingMode(256 * 1024);// 256KB
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod(HTTP_GET);

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", CHARSET_UTF8);

            connection.getResponseCode();
            connection.getResponseMessage();
            int resultCode = connection.getHeaderFieldInt("Result-Code", -1);
            cloudRslt.result = 0;
            cloudRslt.resultCode = resultCode;
            cloudRslt.sendBroadcast = 1;
        } catch (Exception e) {
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        return cloudRslt;
    }

    /**
     * Replaces the local note with the server copy when Result-Code is 1 and records the server
     * revision. Svr-Revision defaults to 1 when the header is missing.
     */
    public CloudResult updateLocalNote(String serverURL, String noteFilepath) {
        CloudResult cloudRslt = new CloudResult();
        InputStream is = null;
        HttpURLConnection connection = null;
        File file = new File(noteFilepath);
        try {
            URL url = new URL(serverURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setChunkedStreamingMode(256 * 1024);// 256KB
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod(HTTP_GET);

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", CHARSET_UTF8);
            connection.getResponseCode();
            connection.getResponseMessage();
            int resultCode = connection.getHeaderFieldInt("Result-Code", 0);
            if (resultCode == 1) {
                cloudRslt.newRevision = connection.getHeaderFieldInt("Svr-Revision", 1);
                is = connection.getInputStream();
                // Buffering the whole body before deleting the file means the old note stays
                // intact if the download breaks partway.
                byte[] rsdata = InputStreamToByte(is);
                if (file.exists()) {
                    file.delete();
                }
                OutputStream output = new FileOutputStream(noteFilepath);
                output.write(rsdata);
                output.close();
                is.close();
                cloudRslt.result = 0;
                cloudRslt.resultCode = resultCode;
                cloudRslt.sendBroadcast = 1;
            }
        } catch (Exception e) {
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return cloudRslt;
    }

    /**
     * result and sendBroadcast are set as soon as headers arrive, but resultCode, content and
     * newRevision are filled only for Result-Code 1, with Svr-Revision defaulting to 1.
     */
    public CloudResult updateLocalBookmark(String serverURL) {
        CloudResult cloudRslt = new CloudResult();

        InputStream is = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(serverURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setChunkedStreamingMode(256 * 1024);// 256KB
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod(HTTP_GET);

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", CHARSET_UTF8);
            connection.getResponseCode();
            connection.getResponseMessage();
            int resultCode = connection.getHeaderFieldInt("Result-Code", 0);
            cloudRslt.result = 0;
            cloudRslt.sendBroadcast = 1;
            if (resultCode == 1) {
                cloudRslt.resultCode = resultCode;
                is = connection.getInputStream();
                connection.getContentLength();
                InputStreamReader isr = new InputStreamReader(is, CHARSET_UTF8);
                BufferedReader br = new BufferedReader(isr);
                StringBuffer sbResult = new StringBuffer();
                String st;
                while ((st = br.readLine()) != null) {
                    sbResult.append(st);
                }
                cloudRslt.content = sbResult.toString();
                cloudRslt.newRevision = connection.getHeaderFieldInt("Svr-Revision", 1);
                is.close();
            }
        } catch (Exception e) {
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return cloudRslt;
    }

    /**
     * Reads the whole file into one buffer sized by available(), decodes it as GB2312 text, and
     * passes that string on to getMd5. If reading fails, content stays at its initial value and
     * that value is passed on instead.
     */
    public String getFileMd5(String filepath) {
        String content = "";
        try {
            FileInputStream fin = new FileInputStream(filepath);
            int len = fin.available();
            byte[] buf = new byte[len];
            fin.read(buf);
            content = new String(buf, "GB2312");
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getMd5(content);
    }

    /**
     * Delegates entirely to Security.MakeAuthCodeV1, so this and isNeedUploadBookMark produce the
     * same kind of checksum for the same text.
     */
    public String getMd5(String content) {
        Security scy = new Security();
        return scy.MakeAuthCodeV1(content);
    }

    /**
     * Returns the server's Result-Code header, or 0 when the header is missing, the URL is
     * malformed or any I/O step fails. No explicit connect is needed, because getHeaderFieldInt
     * sends the request and waits for the headers.
     */
    protected int isNeedUpload(String serverURL) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(serverURL);
            connection = (HttpURLConnection) url.openConnection();
            if (connection == null)
                return 0;
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setChunkedStreamingMode(256 * 1024);// 256KB
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod(HTTP_GET);

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", CHARSET_UTF8);
            int resultCode = connection.getHeaderFieldInt("Result-Code", 0);
            return resultCode;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Copies the stream one byte at a time until end of stream and returns everything as one
     * array, so memory use grows with the full response size.
     */
    protected byte[] InputStreamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        while ((ch = is.read()) != -1) {
            bytestream.write(ch);
        }
        byte imgdata[] = bytestream.toByteArray();
        bytestream.close();
        return imgdata;
    }

    /**
     * Builds a JSON array with one object per bookmark row for the given ssid, in the cursor's
     * order. Every value, numeric or not, is written as a quoted string. A null db gives "" and no
     * matching rows give "[]".
     */
    public String getBookMarkContent(SQLiteDatabase db, String ssid) {
        if (db != null) {
            String where = "ssid=?";
            Cursor cursor = db.query("bookMark", null, where, new String[] { String.valueOf(ssid) }, null, null, null);

            int count = cursor.getCount();

            StringBuilder jsonString = new StringBuilder();
            jsonString.append("[");

            int i = 0;
            // moveToFirst on an empty cursor leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                jsonString.append("{");

                jsonString.append("\"ssid\":\"" + ssid + "\",");

                String title = cursor.getString(cursor.getColumnIndex("title"));
                // A null title or remark makes escapeJson return null, which string concatenation
                // writes as the four letters null inside the quotes.
                jsonString.append("\"title\":\"" + escapeJson(title) + "\",");

                int pageType = cursor.getInt(cursor.getColumnIndex("pageType"));
                jsonString.append("\"page_type\":\"" + pageType + "\",");

                int pageNo = cursor.getInt(cursor.getColumnIndex("pageNo"));
                jsonString.append("\"page_no\":\"" + pageNo + "\",");

                String remark = cursor.getString(cursor.getColumnIndex("remark"));
                jsonString.append("\"remark\":\"" + escapeJson(remark) + "\",");

                int bmType = cursor.getInt(cursor.getColumnIndex("bmType"));
                jsonString.append("\"bmtype\":\"" + bmType + "\",");

                String fontType = cursor.getString(cursor.getColumnIndex("fontType"));
                jsonString.append("\"font_type\":\"" + fontType + "\",");

                int fontNo = cursor.getInt(cursor.getColumnIndex("fontNo"));
                // Comparing the index with count - 1 drops the comma after the final object. With
                // two rows the first ends "}," and the second "}", so no trailing comma precedes
                // "]".
                if (i == count - 1)// 最后一个bookmark
                    jsonString.append("\"font_no\":\"" + fontNo + "\"}");
                else
                    jsonString.append("\"font_no\":\"" + fontNo + "\"},");
                i++;
                cursor.moveToNext();
            }
            jsonString.append("]");
            cursor.close();
            return jsonString.toString();
        }
        return "";
    }

    private static String escapeJson(String s) {
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\')
                sb.append('\\').append(c);
            else if (c < 0x20)
                sb.append(String.format("\\u%04x", (int) c));
            else
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Returning from finally discards any exception, which is why the warning is suppressed. A bad
     * URL yields null, and a failure during setup yields a partly configured connection.
     */
    @SuppressWarnings("finally")
    public HttpURLConnection getConnection(String sUrl, String reqType) {
        HttpURLConnection ct = null;
        try {
            URL url = new URL(sUrl);
            ct = (HttpURLConnection) url.openConnection();

            ct.setConnectTimeout(CONNECT_TIMEOUT);
            ct.setChunkedStreamingMode(256 * 1024);// 256KB
            ct.setDoInput(true);
            ct.setDoOutput(true);
            ct.setUseCaches(false);
            ct.setRequestMethod(reqType);

            ct.setRequestProperty("Connection", "Keep-Alive");
            ct.setRequestProperty("Charset", CHARSET_UTF8);
            // Only POST requests get the multipart Content-Type, using the same boundary that the
            // upload methods write into the body.
            if (reqType.equals(HTTP_POST))
                ct.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
        } catch (Exception e) {
        } finally {
            return ct;
        }
    }
}
