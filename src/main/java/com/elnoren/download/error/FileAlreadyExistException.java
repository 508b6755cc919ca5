/*
 * IOException for a download whose target path already exists, so handlers that catch IOException
 * also receive it.
 */
package com.elnoren.download.error;

import java.io.IOException;

/**
 * 要下载的文件已存在
 */
public class FileAlreadyExistException extends IOException {

	private static final long serialVersionUID = 1L;

	public FileAlreadyExistException(String path) {
		super("file already exist: " + path);
	}
}
