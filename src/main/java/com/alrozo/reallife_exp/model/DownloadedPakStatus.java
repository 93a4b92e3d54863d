/*
 * Groups four collections about downloaded paks behind typed getters and setters. The fields are
 * declared as raw HashMap and ArrayList, and the getters return them under generic types through
 * unchecked conversion. Nothing checks the element types of values put in directly through the
 * public fields.
 */
package com.alrozo.reallife_exp.model;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadedPakStatus {


    public HashMap downloadPakList = null;
    public HashMap pakImageInfoDict = null;
    public HashMap pakImageSizeDict = null;
    public ArrayList availablePakList = null;


    /**
     * Starts with empty collections, so the getters return non-null values until a setter or the
     * other constructor supplies null.
     */
    public DownloadedPakStatus() {
        downloadPakList = new HashMap();
        pakImageInfoDict = new HashMap();
        pakImageSizeDict = new HashMap();
        availablePakList = new ArrayList();
    }

    public DownloadedPakStatus(HashMap<Integer,Integer> downloadPakList, HashMap<Integer,ArrayList<PromptItem>> pakImageInfoDict, HashMap<String,Integer> pakImageSizeDict, ArrayList<PakItem> availablePakList) {
        this.downloadPakList = downloadPakList;
        this.pakImageInfoDict = pakImageInfoDict;
        this.pakImageSizeDict = pakImageSizeDict;
        this.availablePakList = availablePakList;
    }

    /**
     * Returns the stored list itself, not a copy, so callers edit the shared state.
     */
    public ArrayList<PakItem> getAvailablePakList() {
        return availablePakList;
    }

    public HashMap<Integer,Integer> getDownloadPakList() {
        return downloadPakList;
    }

    public HashMap<Integer,ArrayList<PromptItem>> getPakImageInfoDict() {
        return pakImageInfoDict;
    }

    public HashMap<String,Integer> getPakImageSizeDict() {
        return pakImageSizeDict;
    }

    public void setAvailablePakList(ArrayList<PakItem> availablePakList) {
        this.availablePakList = availablePakList;
    }

    public void setDownloadPakList(HashMap<Integer,Integer> downloadPakList) {
        this.downloadPakList = downloadPakList;
    }

    public void setPakImageInfoDict(HashMap<Integer,ArrayList<PromptItem>> pakImageInfoDict) {
        this.pakImageInfoDict = pakImageInfoDict;
    }

    public void setPakImageSizeDict(HashMap<String,Integer> pakImageSizeDict) {
        this.pakImageSizeDict = pakImageSizeDict;
    }
}
