package com.game.sdk.domain.nsbean;

import java.io.Serializable;

/** The server's answer to a version check; force is "1" for an update that can't be skipped. */
public class NsVersionBean implements Serializable {
    private String title;
    private String content;
    private String downloadUrl;
    private String force;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getForce() {
        return force;
    }
}
