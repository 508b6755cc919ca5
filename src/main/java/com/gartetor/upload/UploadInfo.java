/*
 * Holds the settings of one upload request: the target url, the file name, the accept type, two
 * JSON strings in textJsonFiled and headJson, and a uuid. Fields are package-private, so code in
 * this package can read or set them without the accessors.
 */
package com.gartetor.upload;

public class UploadInfo {
    String url;
    String fileName;
    String acceptType;
    String textJsonFiled;
    String headJson;
    String uuid;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAcceptType() {
        return acceptType;
    }

    public void setAcceptType(String acceptType) {
        this.acceptType = acceptType;
    }

    public String getTextJsonFiled() {
        return textJsonFiled;
    }

    public void setTextJsonFiled(String textJsonFiled) {
        this.textJsonFiled = textJsonFiled;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getHeadJson() {
        return headJson;
    }

    public void setHeadJson(String headJson) {
        this.headJson = headJson;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


}
