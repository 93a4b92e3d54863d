/*
 * Links a session definition id to a blok id and its sequence position, and renders lists of these
 * links as comma-separated SQL value tuples.
 */
package com.alrozo.reallife_exp.model;

import java.util.List;

public class SessionDefBlokItem {
    /**
     * Leaves all three ids at 0 until the setters assign them.
     */
    public SessionDefBlokItem() {
    }

    public int getBlokID() {
        return BlokID;
    }

    public int getBlokSeq() {
        return BlokSeq;
    }

    /**
     * Ignores this instance and returns null for a null or empty list. Items (3, 7, 1) and (3, 8,
     * 2) give "(3, 7, 1 ),(3, 8, 2 )": numbers are written bare, and the comma is omitted after
     * the last tuple.
     */
    public String getBunchInsertionIntoTableValue(List<SessionDefBlokItem> list) {
        String separator = ",";
        if (!(list == null || list.size() <= 0)) {
            int i = 0;
            String values = "";
            while (i < list.size()) {
                SessionDefBlokItem sessionDefBlokItem = list.get(i);
                if (i == list.size() - 1) {
                    separator = "";
                }
                String openParen = "(";
                values = values + openParen + sessionDefBlokItem.getSessionDefID() + ", " + sessionDefBlokItem.getBlokID() + ", " + sessionDefBlokItem.getBlokSeq() + " )" + separator;
                i++;
            }
            return values;
        }
        return null;
    }

    public int getSessionDefID() {
        return SessionDefID;
    }

    public void setBlokID(int blokID) {
        BlokID = blokID;
    }

    public void setBlokSeq(int blokSeq) {
        BlokSeq = blokSeq;
    }

    public void setSessionDefID(int sessionDefID) {
        SessionDefID = sessionDefID;
    }

    private int BlokID;

    private int BlokSeq;

    private int SessionDefID;

    public SessionDefBlokItem(int sessionDefID, int blokID, int blokSeq) {
        SessionDefID = sessionDefID;
        BlokID = blokID;
        BlokSeq = blokSeq;
    }
}
