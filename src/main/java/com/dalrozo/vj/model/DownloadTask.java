/*
 * A mutable holder, not Serializable, for one download or request job. Callers fill it through
 * setters, and MessageUtil.sendMessage copies most of its fields into a Message's data bundle for
 * a Handler.
 */
package com.dalrozo.vj.model;

/**
 * 包含下载任务的信息
 */
public class DownloadTask {
    private String fileName = null;// apk的名字
    private String savePath = null;// apk将要存放的路径
    private String requestMethodName = null;
    /**
     * sendMessage copies this under the lower-case key "writecontent", unlike the camelCase keys
     * it uses for the other fields.
     */
    private String writeContent = null;
    /**
     * Starts at -1 rather than 0 until setRequestType is called. sendMessage passes it on as an
     * int under "requestType".
     */
    private int requestType = -1;
    private String url;
    private String packageName;
    private String appName;
    private String requestAction = null;
    /**
     * sendMessage writes this under "content" after its switch. For message type 100014 it
     * therefore replaces the text passed as object.
     */
    private String content = null;
    /**
     * Has accessors but is not among the fields sendMessage copies.
     */
    private String extraData = null;
    /**
     * Starts at 0. sendMessage copies it as an int under "requestNum".
     */
    private int requestNum = 0;
    /**
     * Not copied by sendMessage, so a Handler sees it only if given the task itself.
     */
    private String requestParams = null;
    private String extraInfo = null;
    /**
     * Starts at 0 and is not copied by sendMessage, so a message built from this task does not
     * carry it.
     */
    private int status = 0;
    
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getRequestMethodName() {
        return requestMethodName;
    }

    public void setRequestMethodName(String requestMethodName) {
        this.requestMethodName = requestMethodName;
    }

    public String getWriteContent() {
        return writeContent;
    }

    public void setWriteContent(String writeContent) {
        this.writeContent = writeContent;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getRequestAction() {
        return requestAction;
    }

    public void setRequestAction(String requestAction) {
        this.requestAction = requestAction;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public int getRequestNum() {
        return requestNum;
    }

    public void setRequestNum(int requestNum) {
        this.requestNum = requestNum;
    }

    public String getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(String requestParams) {
        this.requestParams = requestParams;
    }
}
