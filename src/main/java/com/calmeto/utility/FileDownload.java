package com.calmeto.utility;

/**
 * A file to download: where it comes from, and where it was saved.
 */
public class FileDownload {
    private String id;
    private String url;
    private String path;
    private boolean downloaded;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
