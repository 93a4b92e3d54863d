/*
 * Plain holder that pairs a PakItem with two counts and an expiry value, all of which can be set
 * after construction.
 */
package com.alrozo.reallife_exp.model;

public class CounterTypeItem {

    private PakItem pakItem;
    private int uisCount;
    private int nisCount;
    /**
     * Stored as an int rather than a boolean, and the class puts no range on it.
     */
    private int isExpired;


    /**
     * Leaves pakItem null and the three ints at 0.
     */
    public CounterTypeItem(){
    }

    public CounterTypeItem(PakItem pakItem, int uisCount, int nisCount, int isExpired) {
        this.pakItem = pakItem;
        this.uisCount = uisCount;
        this.nisCount = nisCount;
        this.isExpired = isExpired;
    }


    public int getIsExpired() {
        return isExpired;
    }

    public void setIsExpired(int isExpired) {
        this.isExpired = isExpired;
    }

    public int getNisCount() {
        return nisCount;
    }

    public void setNisCount(int nisCount) {
        this.nisCount = nisCount;
    }

    public PakItem getPakItem() {
        return pakItem;
    }

    public void setPakItem(PakItem pakItem) {
        this.pakItem = pakItem;
    }

    public int getUisCount() {
        return uisCount;
    }

    public void setUisCount(int uisCount) {
        this.uisCount = uisCount;
    }


}
