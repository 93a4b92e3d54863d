/*
 * Carries one session response and turns a list of them into the text of SQL value tuples for a
 * multi-row insert. Values go in through the two constructors or the setters.
 * getBunchInsertionIntoTableValue then reads each listed item back through its getters, so the
 * defaults in getServerResponseID and getSessionInstanceNo and the quote doubling in escapeQuotes
 * shape every tuple. The method formats only the list it is given and never reads the instance it
 * is called on.
 */
package com.alrozo.reallife_exp.model;

import java.util.List;

public class SessionResponseItem {

    public SessionResponseItem() {
    }

    private int ResponseID;
    private int SessionDefID;
    /**
     * Public, unlike most fields, so callers can read or assign it directly as well as through its
     * accessors; SessionInstanceStartTime is the same.
     */
    public  String SessDefType;
    private int SessionInstanceNo;
    public long SessionInstanceStartTime;
    private long ResponseLapse;
    private int IsComplete;
    private int ServerResponseID;
    private int DownloadNo;
    private int NISInstanceNo;
    private String AppVersion;
    private String OSVersion;
    private int GMTOffset;
    private int UserID;

    /**
     * Neither constructor sets the backing field, so this returns 0 until
     * setSessionInstanceEndTime is called.
     */
    public long getSessionInstanceEndTime() {
        return SessionInstanceEndTime;
    }

    public void setSessionInstanceEndTime(long sessionInstanceEndTime) {
        SessionInstanceEndTime = sessionInstanceEndTime;
    }

    private long SessionInstanceEndTime;

    public long getSessionInstanceStartTime() {
        return SessionInstanceStartTime;
    }

    public void setSessionInstanceStartTime(long sessionInstanceStartTime) {
        SessionInstanceStartTime = sessionInstanceStartTime;
    }

    public String getAppVersion() {
        return AppVersion;
    }

    // Doubles single quotes so the value can sit inside an SQL string literal
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public String getBunchInsertionIntoTableValue(List<SessionResponseItem> arrSessionResponseItems) {

        // A null or empty list yields null rather than an empty string, so the caller must check
        // the result before splicing it into a statement.
        if(arrSessionResponseItems != null && arrSessionResponseItems.size() > 0) {
            String strValue = "";
            String strCommaChar = ",";
            for (int i = 0; i < arrSessionResponseItems.size(); i++) {
                SessionResponseItem item = arrSessionResponseItems.get(i);

                // Clears the separator only for the final item, so tuples are joined by a bare
                // comma and the last has none: two items give (...),(...).
                if (i == arrSessionResponseItems.size() - 1) {
                    strCommaChar = "";
                }


                // Emits fifteen values in a fixed order that puts UserID before the two version
                // strings and ends with the end time. String values are wrapped in single quotes,
                // and a null string becomes the text 'null'. Example: ResponseID 5, SessionDefID
                // 2, SessDefType x, with SessionInstanceNo and ServerResponseID both stored as 0,
                // gives (5, 2, 'x', 1, start, lapse, complete, -1, ...).
                strValue += "(" +
                        item.getResponseID() + ", " +
                        item.getSessionDefID() + ", '" +
                        escapeQuotes(item.getSessDefType()) + "', " +
                        item.getSessionInstanceNo() + ", " +
                        item.getSessionInstanceStartTime() + ", " +
                        item.getResponseLapse() + ", " +
                        item.getIsComplete() + ", " +
                        item.getServerResponseID() + ", " +
                        item.getDownloadNo() + ", " +
                        item.getNISInstanceNo() + ", " +
                        item.getUserID() + ", '" +
                        escapeQuotes(item.getAppVersion()) + "', '" +
                        escapeQuotes(item.getOSVersion()) + "', " +
                        item.getGMTOffset() + ", " +
                        item.getSessionInstanceEndTime() + " )" +

                        strCommaChar;
            }
            return strValue;
        }else {
        return null;
        }
    }

    public int getDownloadNo() {
        return DownloadNo;
    }

    public int getGMTOffset() {
        return GMTOffset;
    }

    public int getIsComplete() {
        return IsComplete;
    }

    public int getNISInstanceNo() {
        return NISInstanceNo;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public int getResponseID() {
        return ResponseID;
    }
    public long getResponseLapse() {
        return ResponseLapse;
    }

    public int getServerResponseID() {

        // A stored 0 is reported as -1, and 0 is also the value when neither a constructor nor the
        // setter supplied one. Any other value passes through unchanged.
        return ServerResponseID == 0 ? -1 : ServerResponseID;
    }



    public String getSessDefType() {
        return SessDefType;
    }

    public int getSessionDefID() {
        return SessionDefID;
    }

    public int getSessionInstanceNo() {
        // Reports 1 in place of a stored 0, so a default-initialised item counts as the first
        // instance; every other value, negatives included, is returned unchanged.
        return SessionInstanceNo == 0 ? 1 : SessionInstanceNo;
    }

    public int getUserID() {
        return UserID;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public void setDownloadNo(int downloadNo) {
        DownloadNo = downloadNo;
    }

    public void setGMTOffset(int GMTOffset) {
        this.GMTOffset = GMTOffset;
    }

    public void setIsComplete(int isComplete) {
        IsComplete = isComplete;
    }

    public void setNISInstanceNo(int NISInstanceNo) {
        this.NISInstanceNo = NISInstanceNo;
    }

    public void setOSVersion(String OSVersion) {
        this.OSVersion = OSVersion;
    }

    public void setResponseID(int responseID) {
        ResponseID = responseID;
    }

    public void setResponseLapse(long responseLapse) {
        ResponseLapse = responseLapse;
    }

    public void setServerResponseID(int serverResponseID) {
        ServerResponseID = serverResponseID;
    }

    public void setSessDefType(String sessDefType) {
        SessDefType = sessDefType;
    }

    public void setSessionDefID(int sessionDefID) {
        SessionDefID = sessionDefID;
    }

    public void setSessionInstanceNo(int sessionInstanceNo) {
        SessionInstanceNo = sessionInstanceNo;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    /**
     * Leaves DownloadNo, NISInstanceNo, UserID, GMTOffset and the end time at 0, and both version
     * strings null.
     */
    public SessionResponseItem(int responseID, int sessionDefID, String sessDefType, int sessionInstanceNo, long sessionInstanceStartTime, long responseLapse, int isComplete, int serverResponseID) {
        ResponseID = responseID;
        SessionDefID = sessionDefID;
        SessDefType = sessDefType;
        SessionInstanceNo = sessionInstanceNo;
        SessionInstanceStartTime = sessionInstanceStartTime;
        ResponseLapse = responseLapse;
        IsComplete = isComplete;
        ServerResponseID = serverResponseID;
    }

    /**
     * Adds DownloadNo and NISInstanceNo to what the shorter constructor sets; UserID, GMTOffset,
     * the end time and the version strings still need setters.
     */
    public SessionResponseItem(int responseID, int sessionDefID, String sessDefType, int sessionInstanceNo, long sessionInstanceStartTime, long responseLapse, int isComplete, int serverResponseID, int downloadNo, int NISInstanceNo) {
        ResponseID = responseID;
        SessionDefID = sessionDefID;
        SessDefType = sessDefType;
        SessionInstanceNo = sessionInstanceNo;
        SessionInstanceStartTime = sessionInstanceStartTime;
        ResponseLapse = responseLapse;
        IsComplete = isComplete;
        ServerResponseID = serverResponseID;
        DownloadNo = downloadNo;
        this.NISInstanceNo = NISInstanceNo;
    }
}
