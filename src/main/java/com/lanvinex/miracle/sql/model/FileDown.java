package com.lanvinex.miracle.sql.model;

/**
 * One downloaded file: the address it came from and the local path it was saved to.
 */
public class FileDown {

    private Long id;
    private String url;
    private String path;

    public FileDown() {
    }

    public FileDown(Long id, String url, String path) {
        this.id = id;
        this.url = url;
        this.path = path;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
