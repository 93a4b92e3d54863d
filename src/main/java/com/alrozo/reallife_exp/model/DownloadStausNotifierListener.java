/*
 * Callback contract for pak download progress, completion and errors, plus a JSON response when a
 * pak download fails.
 */
package com.alrozo.reallife_exp.model;

import org.json.JSONObject;

public interface DownloadStausNotifierListener {

    public void notifyDownloadStatus(PakItem pakItem);


    public void notifyCompleteStatus(PakItem pakItem);


    public void notifyErrorStatus(PakItem pakItem);


    public void notifyPakDownloadErrorStatus(JSONObject responseJson);

}
