/*
 * Pairs a session definition name with an integer count. The constructor takes the name first,
 * both values can be replaced through setters, and neither is validated.
 */
package com.alrozo.reallife_exp.model;

public class SessResponseRateItem {

    public int getCountNISInfoID() {
        return countNISInfoID;
    }

    public String getSessDefName() {
        return SessDefName;
    }

    public void setCountNISInfoID(int countNISInfoID) {
        this.countNISInfoID = countNISInfoID;
    }

    public void setSessDefName(String sessDefName) {
        SessDefName = sessDefName;
    }

    private int countNISInfoID;

    private String SessDefName;

    public SessResponseRateItem(String sessDefName, int countNISInfoID) {
        SessDefName = sessDefName;
        this.countNISInfoID = countNISInfoID;
    }
}
