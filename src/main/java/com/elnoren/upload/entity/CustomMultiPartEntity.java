/*
 * Reports upload progress for a multipart HTTP request body and lets the upload be cancelled.
 * writeTo wraps the destination stream in a CountingOutputStream, which adds up the bytes written
 * and passes the running total to the ProgressListener after each chunk. setCancel flags both the
 * entity and the current counting stream. A body not yet sent is then skipped, and one being sent
 * stops at its next write.
 */
package com.elnoren.upload.entity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 自定义实体类，实现文件上传进度监听
 * 
 */
public class CustomMultiPartEntity extends MultipartEntity {

	private CountingOutputStream outputStream;

	private boolean isCancel = false;

	private final ProgressListener listener;

	public CustomMultiPartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public CustomMultiPartEntity(final HttpMultipartMode mode,
			final ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	public CustomMultiPartEntity(final HttpMultipartMode mode,
			final String boundary, final Charset charset,
			final ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		if (!isCancel) {
			// A new counter is made on each call, so every write of the body restarts the total at
			// zero.
			outputStream = new CountingOutputStream(outstream, this.listener);
			super.writeTo(outputStream);
		}
	}

	/**
	 * 是否已经取消
	 * 
	 * @return
	 * @see com.elnoren.upload.entity.CustomMultiPartEntity.CountingOutputStream#isCance()
	 */
	public boolean isCancel() {
		return isCancel;
	}

	/**
	 * 设置为取消上传，同时修改输出流为取消状态
	 * 
	 * @param isCancel
	 * @see com.elnoren.upload.entity.CustomMultiPartEntity.CountingOutputStream#setCance(boolean)
	 */
	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
		if (outputStream != null) {
			outputStream.setCance(isCancel);
		}
	}

	public static interface ProgressListener {
		/**
		 * Receives the cumulative number of bytes written so far, not the size of the latest
		 * chunk.
		 */
		void transferred(long num);
	}

	public static class CountingOutputStream extends FilterOutputStream {

		private boolean cance;
		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out,
				final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, final int off, final int len)
				throws IOException {
			if (!cance) {
				out.write(b, off, len);
				this.transferred += len;
				this.listener.transferred(this.transferred);
			} else {
				// Once cancelled, the wrapped stream is closed instead of receiving the data, and
				// no progress is reported.
				out.close();
			}
		}

		public boolean isCance() {
			return cance;
		}

		public void setCance(boolean cance) {
			this.cance = cance;
		}

		@Override
		public void write(byte[] buffer) throws IOException {
			// FilterOutputStream sends this through write(byte[], int, int), so whole-array writes
			// are counted as well.
			super.write(buffer);
		}

	}

}
