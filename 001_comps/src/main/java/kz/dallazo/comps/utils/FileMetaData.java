/*
 * A file loaded by FileWriterUtil.loadFileFromUrlToByteArray: its content and what the server said
 * of it.
 */
package kz.dallazo.comps.utils;

/**
 * A plain holder with no checks. Each field starts at null or 0 until its setter is called, and
 * getContent returns the stored array itself, so changes to it show through.
 */
public class FileMetaData {
    private String contentType;
    /**
     * Stored as given and never compared with the length of content.
     */
    private int contentLength;
    private int responseCode;
    private String fileName;
    private byte[] content;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
