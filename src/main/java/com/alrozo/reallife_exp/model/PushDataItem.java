/*
 * Records one push response: identifiers for the push, user, pak, session definition and prompt,
 * the response text, response and receive times each with an offset, an IsPushReceived value and a
 * ServerResponseID. It is a mutable bean with public fields and matching accessors.
 * getBunchInsertionIntoTableValue turns a list of such records into multi-row SQL INSERT tuples by
 * reading them through those accessors.
 */
package com.alrozo.reallife_exp.model;

import java.util.List;

public class PushDataItem {

    public int PushID;
    public int PushInformationID;
    public int UserID;
    public int PakID;
    public int SessionDefID;
    public int PromptID;
    public String Response;
    public int ResponseTime;
    public int ResponseTimeOffset;
    public int ReceiveTime;
    public int ReceiveTimeOffset;
    public int IsPushReceived;
    public int ServerResponseID;

    public int getDownloadNo() {
        return DownloadNo;
    }

    public void setDownloadNo(int downloadNo) {
        DownloadNo = downloadNo;
    }

    /**
     * Not among the constructor parameters, so it stays 0 unless setDownloadNo is called; it is
     * still written as the final insertion value.
     */
    public int DownloadNo;

    /**
     * Leaves every int at 0 and Response null; the insertion builder accepts a null Response
     * without throwing.
     */
    public PushDataItem(){

    }

    /**
     * Sets every field except DownloadNo; the last parameter goes into ServerResponseID.
     */
    public PushDataItem(int pushID, int pushInformationID, int userID, int pakID, int sessionDefID, int promptID, String response, int responseTime, int responseTimeOffset, int receiveTime, int receiveTimeOffset, int isPushReceived, int serverresponseid){
        this.PushID = pushID;
        this.PushInformationID = pushInformationID;
        this.UserID = userID;
        this.PakID = pakID;
        this.SessionDefID = sessionDefID;
        this.PromptID = promptID;
        this.Response = response;
        this.ResponseTime = responseTime;
        this.ResponseTimeOffset = responseTimeOffset;
        this.ReceiveTime = receiveTime;
        this.ReceiveTimeOffset = receiveTimeOffset;
        this.IsPushReceived = isPushReceived;
        this.ServerResponseID = serverresponseid;
    }


    public int getPushID() {
        return PushID;
    }

    public void setPushID(int pushID) {
        PushID = pushID;
    }

    public int getPushInformationID() {
        return PushInformationID;
    }

    public void setPushInformationID(int pushInformationID) {
        PushInformationID = pushInformationID;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public int getPakID() {
        return PakID;
    }

    public void setPakID(int pakID) {
        PakID = pakID;
    }

    public int getSessionDefID() {
        return SessionDefID;
    }

    public void setSessionDefID(int sessionDefID) {
        SessionDefID = sessionDefID;
    }

    public int getPromptID() {
        return PromptID;
    }

    public void setPromptID(int promptID) {
        PromptID = promptID;
    }

    public String getResponse() {
        return Response;
    }

    public void setResponse(String response) {
        Response = response;
    }

    public int getResponseTime() {
        return ResponseTime;
    }

    public void setResponseTime(int responseTime) {
        ResponseTime = responseTime;
    }

    public int getResponseTimeOffset() {
        return ResponseTimeOffset;
    }

    public void setResponseTimeOffset(int responseTimeOffset) {
        ResponseTimeOffset = responseTimeOffset;
    }

    public int getReceiveTime() {
        return ReceiveTime;
    }

    public void setReceiveTime(int receiveTime) {
        ReceiveTime = receiveTime;
    }

    public int getReceiveTimeOffset() {
        return ReceiveTimeOffset;
    }

    public void setReceiveTimeOffset(int receiveTimeOffset) {
        ReceiveTimeOffset = receiveTimeOffset;
    }

    public int getIsPushReceived() {
        return IsPushReceived;
    }

    public void setIsPushReceived(int isPushReceived) {
        IsPushReceived = isPushReceived;
    }

    /**
     * Returns null for a null or empty list. Otherwise it builds one tuple of 14 values per record
     * in list order, joined by commas with none after the last. Response is the only quoted
     * column: it is null-checked, then each single quote is doubled, so don't becomes 'don''t'.
     * The other values are ints written as they are. Their order is positional, so reordering them
     * changes which column receives which value.
     */
    public String getBunchInsertionIntoTableValue(List<PushDataItem> list) {
        if (list != null && list.size() > 0) {
            String str = "";
            // Replaced by an empty string on the final index so the text does not end in a comma.
            String last = ",";
            for (int i = 0; i < list.size(); i++) {
                PushDataItem item = list.get(i);
                if (i == list.size() - 1) {
                    last = "";
                }
                str = str + "(" + item.getPushID() + ", "
                        + item.getPushInformationID() + ", "
                        + item.getUserID() + ", "
                        + item.getPakID() + ", "
                        + item.getSessionDefID() + ", "
                        + item.getPromptID() + ", "
                        + "'" + (item.getResponse() == null ? null : item.getResponse().replaceAll("'", "''")) + "', "
                        + item.getResponseTime() + ", "
                        + item.getResponseTimeOffset() + ", "
                        + item.getReceiveTime() + ", "
                        + item.getReceiveTimeOffset() + ", "
                        + item.getIsPushReceived() + ", "
                        + item.getServerResponseID() + ", "
                        + item.getDownloadNo() + " )" + last;
            }
            return str;
        }
        return null;
    }

    /**
     * Supplies the builder's 13th value, just before DownloadNo; the constructor's last argument
     * sets the same field.
     */
    public void setServerResponseID(int serverResponseID) {
        this.ServerResponseID = serverResponseID;
    }

    public int getServerResponseID() {
        return this.ServerResponseID;
    }
}
