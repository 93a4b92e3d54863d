/*
 * Pairs a response id with a media id; both fields are public, so the getters and setters are not
 * the only way to read or change them.
 */
package com.alrozo.reallife_exp.model;

public class ResponseMediaXRef {
    public int getMediaID() {
        return MediaID;
    }

    public int getResponseID() {
        return ResponseID;
    }

    public void setMediaID(int mediaID) {
        MediaID = mediaID;
    }

    public void setResponseID(int responseID) {
        ResponseID = responseID;
    }

    public ResponseMediaXRef(int responseID, int mediaID) {
        ResponseID = responseID;
        MediaID = mediaID;
    }

    public int ResponseID;

    public int MediaID;
}
