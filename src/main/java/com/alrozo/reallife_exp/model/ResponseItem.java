/*
 * Holds one response record and renders response records as parenthesised, comma-separated value
 * tuples for SQL INSERT statements. Values are read through the getters, so getResponseValue's
 * empty-string default and getServerResponseID's mapping of 0 to -1 shape the output. Text fields
 * have their single quotes doubled, either by escapeSqlLiteral or by replaceAll. The two rendering
 * methods read only their arguments, never the receiving instance, and they write different column
 * sets: the list form writes sixteen values starting with ResponseID, and the single form writes
 * twenty values starting with PromptID and ending with UserID, AppVersion, OSVersion and
 * GMTOffset.
 */
package com.alrozo.reallife_exp.model;

import java.util.List;

public class ResponseItem {

    public String getAppVersion() {
        return AppVersion;
    }

    /**
     * Returns null for a null or empty list. Otherwise it builds one tuple per element in list
     * order, joined by commas with none after the last. Values follow the seventeen-argument
     * constructor's order, except that isSkipped is left out. Two items give the shape "(..., ...
     * ),(..., ... )". The separator is cleared only when i reaches size - 1, so a single item
     * yields one tuple with no trailing comma.
     */
    public String getBunchInsertionIntoTableValue(List<ResponseItem> list) {
        String separator = ",";
        if (!(list == null || list.size() <= 0)) {
            int i = 0;
            String values = "";
            while (i < list.size()) {
                ResponseItem responseItem = list.get(i);
                if (i == list.size() - 1) {
                    separator = "";
                }
                String openParen = "(";
                // Numbers are written bare and text values inside single quotes. ResponseValue
                // uses replaceAll directly because its getter never returns null, whereas
                // escapeSqlLiteral turns a null latitude, for example, into the quoted text
                // 'null'.
                values = values + openParen + responseItem.getResponseID() + ", " + responseItem.getPromptID() + ", '" + escapeSqlLiteral(responseItem.getPromptType()) + "', '" + responseItem.getResponseValue().replaceAll("'", "''") + "', " + responseItem.getTimeStamp() + ", " + responseItem.getResponseLapse() + ", '" + escapeSqlLiteral(responseItem.getGPSLatitude()) + "', '" + escapeSqlLiteral(responseItem.getGPSLongitude()) + "', " + responseItem.getServerResponseID() + ", " + responseItem.getPakID() + ", " + responseItem.getSessionDefID() + ", '" + escapeSqlLiteral(responseItem.getSessDefType()) + "', " + responseItem.getSessionInstanceNo() + ", " + responseItem.getDownloadNo() + ", " + responseItem.getPromptOrder() + ", " + responseItem.getNISInstanceNo() + " )" + separator;
                i++;
            }
            return values;
        }
        return null;
    }

    public int getDownloadNo() {
        return DownloadNo;
    }

    public int getGMTOffset() {
        return GMTOffset;
    }

    public String getGPSLatitude() {
        return GPSLatitude;
    }

    public String getGPSLongitude() {
        return GPSLongitude;
    }

    /**
     * Renders one record as a single tuple, or returns null when the argument is null. Unlike the
     * list form it omits ResponseID, adds isSkipped after SessionInstanceNo, and appends UserID,
     * AppVersion, OSVersion and GMTOffset, for twenty values in all. Fields that a shorter
     * constructor left unset appear as 0, or as 'null' for AppVersion and OSVersion.
     */
    public String getInsertionIntoTableValue(ResponseItem responseItem) {
        if (responseItem != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            sb.append(responseItem.getPromptID());
            sb.append(", '");
            sb.append(escapeSqlLiteral(responseItem.getPromptType()));
            sb.append("', '");
            // getResponseValue maps null to "", so this call never sees null; a value such as it's
            // becomes it''s.
            sb.append(responseItem.getResponseValue().replaceAll("'", "''"));
            sb.append("', ");
            sb.append(responseItem.getTimeStamp());
            sb.append(", ");
            sb.append(responseItem.getResponseLapse());
            sb.append(", '");
            sb.append(escapeSqlLiteral(responseItem.getGPSLatitude()));
            sb.append("', '");
            sb.append(escapeSqlLiteral(responseItem.getGPSLongitude()));
            sb.append("', ");
            sb.append(responseItem.getServerResponseID());
            sb.append(", ");
            sb.append(responseItem.getPakID());
            sb.append(", ");
            sb.append(responseItem.getSessionDefID());
            sb.append(", '");
            sb.append(escapeSqlLiteral(responseItem.getSessDefType()));
            sb.append("', ");
            sb.append(responseItem.getSessionInstanceNo());
            sb.append(", ");
            sb.append(responseItem.getIsSkipped());
            sb.append(", ");
            sb.append(responseItem.getDownloadNo());
            sb.append(", ");
            sb.append(responseItem.getPromptOrder());
            sb.append(", ");
            sb.append(responseItem.getNISInstanceNo());
            sb.append(", ");
            sb.append(responseItem.getUserID());
            sb.append(", '");
            sb.append(escapeSqlLiteral(responseItem.getAppVersion()));
            sb.append("', '");
            sb.append(escapeSqlLiteral(responseItem.getOSVersion()));
            sb.append("', ");
            sb.append(responseItem.getGMTOffset());
            sb.append(" )");
            return sb.toString();
        }
        return null;
    }

    public int getIsSkipped() {
        return isSkipped;
    }

    public int getNISInstanceNo() {
        return NISInstanceNo;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public int getPakID() {
        return PakID;
    }

    public int getPromptID() {
        return PromptID;
    }

    public int getPromptOrder() {
        return PromptOrder;
    }

    public String getPromptType() {
        return PromptType;
    }

    public int getResponseID() {
        return ResponseID;
    }

    public long getResponseLapse() {
        return ResponseLapse;
    }

    /**
     * Never returns null: a null stored by a constructor or by setResponseValue comes back as "",
     * which lets the insertion methods call replaceAll on it.
     */
    public String getResponseValue() {
        String value = ResponseValue;
        return value == null ? "" : value;
    }

    /**
     * Reports an unset id of 0 as -1, so both insertion methods write -1 for an item whose
     * ServerResponseID was never assigned. Any other value, including negatives, passes through
     * unchanged.
     */
    public int getServerResponseID() {
        int id = ServerResponseID;
        return id == 0 ? -1 : id;
    }

    public String getSessDefType() {
        return SessDefType;
    }

    public int getSessionDefID() {
        return SessionDefID;
    }

    public int getSessionInstanceNo() {
        return SessionInstanceNo;
    }

    public long getTimeStamp() {
        return TimeStamp;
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

    public void setGMTOffset(int gmtOffset) {
        GMTOffset = gmtOffset;
    }

    public void setGPSLatitude(String gpsLatitude) {
        GPSLatitude = gpsLatitude;
    }

    public void setGPSLongitude(String gpsLongitude) {
        GPSLongitude = gpsLongitude;
    }

    public void setIsSkipped(int isSkipped) {
        this.isSkipped = isSkipped;
    }

    public void setNISInstanceNo(int nisInstanceNo) {
        NISInstanceNo = nisInstanceNo;
    }

    public void setOSVersion(String osVersion) {
        OSVersion = osVersion;
    }

    public void setPakID(int pakID) {
        PakID = pakID;
    }

    public void setPromptID(int promptID) {
        PromptID = promptID;
    }

    public void setPromptOrder(int promptOrder) {
        PromptOrder = promptOrder;
    }

    public void setPromptType(String promptType) {
        PromptType = promptType;
    }

    public void setResponseID(int responseID) {
        ResponseID = responseID;
    }

    public void setResponseLapse(long responseLapse) {
        ResponseLapse = responseLapse;
    }

    public void setResponseValue(String responseValue) {
        ResponseValue = responseValue;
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

    public void setTimeStamp(long timeStamp) {
        TimeStamp = timeStamp;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    /**
     * Doubles each single quote so the text can sit between single quotes in SQL; for example, a'b
     * becomes a''b. String.valueOf turns null into the four letters null rather than failing.
     */
    private static String escapeSqlLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    private String AppVersion;

    private int DownloadNo;

    private int GMTOffset;

    private String GPSLatitude;

    private String GPSLongitude;

    private int NISInstanceNo;

    private String OSVersion;

    private int PakID;

    private int PromptID;

    private int PromptOrder;

    private String PromptType;

    private int ResponseID;

    private long ResponseLapse;

    /**
     * Stored as given, possibly null; reads go through getResponseValue, which substitutes an
     * empty string.
     */
    private String ResponseValue;

    /**
     * Left at 0 by the no-argument constructor, which getServerResponseID then reports as -1.
     */
    private int ServerResponseID;

    private String SessDefType;

    private int SessionDefID;

    private int SessionInstanceNo;

    private long TimeStamp;

    private int UserID;

    private int isSkipped;

    /**
     * Starts ResponseValue as an empty string; every other field keeps its Java default of 0 or
     * null until a setter runs.
     */
    public ResponseItem() {
        ResponseValue = "";
    }

    /**
     * Sets the thirteen core fields. isSkipped, DownloadNo, PromptOrder, NISInstanceNo, UserID and
     * GMTOffset stay 0, and AppVersion and OSVersion stay null.
     */
    public ResponseItem(int responseID, int promptID, String promptType, String responseValue, long timeStamp, long responseLapse, String gpsLatitude, String gpsLongitude, int serverResponseID, int pakID, int sessionDefID, String sessDefType, int sessionInstanceNo) {
        ResponseID = responseID;
        PromptID = promptID;
        PromptType = promptType;
        ResponseValue = responseValue;
        TimeStamp = timeStamp;
        ResponseLapse = responseLapse;
        GPSLatitude = gpsLatitude;
        GPSLongitude = gpsLongitude;
        ServerResponseID = serverResponseID;
        PakID = pakID;
        SessionDefID = sessionDefID;
        SessDefType = sessDefType;
        SessionInstanceNo = sessionInstanceNo;
    }

    /**
     * Same as the thirteen-argument form plus isSkipped. DownloadNo, PromptOrder, NISInstanceNo,
     * UserID, AppVersion, OSVersion and GMTOffset keep their defaults.
     */
    public ResponseItem(int responseID, int promptID, String promptType, String responseValue, long timeStamp, long responseLapse, String gpsLatitude, String gpsLongitude, int serverResponseID, int pakID, int sessionDefID, String sessDefType, int sessionInstanceNo, int isSkipped) {
        ResponseID = responseID;
        PromptID = promptID;
        PromptType = promptType;
        ResponseValue = responseValue;
        TimeStamp = timeStamp;
        ResponseLapse = responseLapse;
        GPSLatitude = gpsLatitude;
        GPSLongitude = gpsLongitude;
        ServerResponseID = serverResponseID;
        PakID = pakID;
        SessionDefID = sessionDefID;
        SessDefType = sessDefType;
        SessionInstanceNo = sessionInstanceNo;
        this.isSkipped = isSkipped;
    }

    /**
     * Fills every field that getBunchInsertionIntoTableValue writes, plus isSkipped, in that
     * method's order. UserID, AppVersion, OSVersion and GMTOffset still need setters before
     * getInsertionIntoTableValue uses them.
     */
    public ResponseItem(int responseID, int promptID, String promptType, String responseValue, long timeStamp, long responseLapse, String gpsLatitude, String gpsLongitude, int serverResponseID, int pakID, int sessionDefID, String sessDefType, int sessionInstanceNo, int isSkipped, int downloadNo, int promptOrder, int nisInstanceNo) {
        ResponseID = responseID;
        PromptID = promptID;
        PromptType = promptType;
        ResponseValue = responseValue;
        TimeStamp = timeStamp;
        ResponseLapse = responseLapse;
        GPSLatitude = gpsLatitude;
        GPSLongitude = gpsLongitude;
        ServerResponseID = serverResponseID;
        PakID = pakID;
        SessionDefID = sessionDefID;
        SessDefType = sessDefType;
        SessionInstanceNo = sessionInstanceNo;
        this.isSkipped = isSkipped;
        DownloadNo = downloadNo;
        PromptOrder = promptOrder;
        NISInstanceNo = nisInstanceNo;
    }
}
