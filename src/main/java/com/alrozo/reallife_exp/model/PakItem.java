/*
 * Holds one pak record as a plain bean of ints and strings and turns lists of such records into
 * the row tuples of a multi-row SQL INSERT. Callers fill fields through the setters, then pass a
 * list to getBunchInsertionIntoTableValue on any instance, since that method reads only the list
 * items and never this object's own fields. Two getters change values on the way out:
 * getOrganization turns null into an empty string and getPakStartTime turns 0 into -1. The
 * insertion text is built through these getters, so generated rows carry the changed values.
 */
package com.alrozo.reallife_exp.model;

import java.util.List;

public class PakItem {

    /**
     * Identifier written as the first value of each insertion tuple; toString also leads with it.
     */
    private int PakID;
    private int DownloadStatus;
    private String PakTitle;
    private String PakDescription;
    private String SubCategoryIDs;
    private String PakAvailability;
    /**
     * StartDate and EndDate are plain ints copied into the insertion text as they are, with no
     * date formatting.
     */
    private int StartDate;
    private int EndDate;
    /**
     * Raw start time; read it through getPakStartTime, which reports 0 as -1. Only toString prints
     * this raw value.
     */
    private int PakStartTime;
    private int StartupComplete;
    private int ShowUISResponseRate;
    private int ShowNISResponseRate;
    private int DownloadNo;

    public int getTotalImage() {
        return TotalImage;
    }

    public void setTotalImage(int totalImage) {
        TotalImage = totalImage;
    }

    public int getTotalImageSize() {
        return TotalImageSize;
    }

    public void setTotalImageSize(int totalImageSize) {
        TotalImageSize = totalImageSize;
    }

    private int TotalImage;
    private int TotalImageSize;

    public String getClientName() {
        return ClientName;
    }

    public void setClientName(String clientName) {
        ClientName = clientName;
    }

    /**
     * Returns an empty string in place of null, so the insertion builder can call replaceAll on it
     * without a null check; an unset organisation is written as ''.
     */
    public String getOrganization() {
        if(Organization == null){
            return "";
        }
        return Organization;
    }

    public void setOrganization(String organization) {
        Organization = organization;
    }

    private String ClientName;
    private String Organization;

    public int getStartUpEndTime() {
        return StartUpEndTime;
    }

    public void setStartUpEndTime(int startUpEndTime) {
        StartUpEndTime = startUpEndTime;
    }

    private int StartUpEndTime;

    public String getPromptTypes() {
        return PromptTypes;
    }

    public void setPromptTypes(String promptTypes) {
        PromptTypes = promptTypes;
    }

    private String PromptTypes;

    private int PakDownloadTime;

    public int getDisableLocation() {
        return DisableLocation;
    }

    public void setDisableLocation(int disableLocation) {
        DisableLocation = disableLocation;
    }

    private int DisableLocation;

    public int getPakDownloadTime() {
        return PakDownloadTime;
    }

    public void setPakDownloadTime(int pakDownloadTime) {
        PakDownloadTime = pakDownloadTime;
    }

    public int getClientID() {
        return ClientID;
    }

    public void setClientID(int clientID) {
        ClientID = clientID;
    }

    private int ClientID;

    public int getDownloadNo() {
        return DownloadNo;
    }

    public void setDownloadNo(int downloadNo) {
        DownloadNo = downloadNo;
    }

    public int getShowNISResponseRate() {
        return ShowNISResponseRate;
    }

    public void setShowNISResponseRate(int showNISResponseRate) {
        ShowNISResponseRate = showNISResponseRate;
    }

    public int getShowUISResponseRate() {
        return ShowUISResponseRate;
    }

    public void setShowUISResponseRate(int showUISResponseRate) {
        ShowUISResponseRate = showUISResponseRate;
    }

    public int getStartupComplete() {
        return StartupComplete;
    }

    public void setStartupComplete(int startupComplete) {
        StartupComplete = startupComplete;
    }

    public int getPakID() {
        return PakID;
    }

    public void setPakID(int pakID) {
        PakID = pakID;
    }

    public int getDownloadStatus() {
        return DownloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        DownloadStatus = downloadStatus;
    }

    public String getPakTitle() {
        return PakTitle;
    }

    public void setPakTitle(String pakTitle) {
        PakTitle = pakTitle;
    }

    public String getPakDescription() {
        return PakDescription;
    }

    public void setPakDescription(String pakDescription) {
        PakDescription = pakDescription;
    }

    public String getSubCategoryIDs() {
        return SubCategoryIDs;
    }

    public void setSubCategoryIDs(String subCategoryIDs) {
        SubCategoryIDs = subCategoryIDs;
    }

    public String getPakAvailability() {
        return PakAvailability;
    }

    public void setPakAvailability(String pakAvailability) {
        PakAvailability = pakAvailability;
    }

    public int getStartDate() {
        return StartDate;
    }

    public void setStartDate(int startDate) {
        StartDate = startDate;
    }

    public int getEndDate() {
        return EndDate;
    }

    public void setEndDate(int endDate) {
        EndDate = endDate;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public int getAnonymousUserID() {
        return AnonymousUserID;
    }

    public void setAnonymousUserID(int anonymousUserID) {
        AnonymousUserID = anonymousUserID;
    }

    public int getDataCollectionType() {
        return DataCollectionType;
    }

    public void setDataCollectionType(int dataCollectionType) {
        DataCollectionType = dataCollectionType;
    }

    public void setPakStartTime(int pakStartTime) {
        PakStartTime = pakStartTime;
    }

    public void setIsRTL(int isRTL) {
        IsRTL = isRTL;
    }

    public int getIsRTL() {
        return IsRTL;
    }

    /**
     * These three are public, unlike most fields, so they can be assigned directly as well as
     * through their setters; the insertion text reads them through the getters.
     */
    public int UserID;
    public int AnonymousUserID;
    public int DataCollectionType;
    private int IsRTL;

    /**
     * Maps 0, the int default when the setter was never called, to -1; any other value, including
     * negative ones, passes through unchanged. Example: after setPakStartTime(0) this returns -1,
     * and the insertion tuple carries -1.
     */
    public int getPakStartTime() {
        if (PakStartTime == 0) {
            return -1;
        }
        return PakStartTime;
    }

    /**
     * Prints only a subset of the fields and shows PakStartTime raw, so a 0 appears here as 0 even
     * though the getter yields -1.
     */
    @Override
    public String toString() {
        return "PakItem{" +
                "PakID=" + PakID +
                ", PakTitle='" + PakTitle + '\'' +
                ", PakDescription='" + PakDescription + '\'' +
                ", SubCategoryIDs='" + SubCategoryIDs + '\'' +
                ", PakAvailability='" + PakAvailability + '\'' +
                ", StartDate=" + StartDate +
                ", EndDate=" + EndDate +
                ", ClientName='" + ClientName + '\'' +
                ", Organization='" + Organization + '\'' +
                ", StartupComplete=" + StartupComplete +
                ", PakStartTime=" + PakStartTime +
                '}';
    }

    /**
     * Builds one text of comma-separated parenthesised tuples, one per list item in list order.
     * Returns null, not an empty string, when the list is null or empty, so callers must check the
     * result before splicing it into a statement. Only the items are read, never this instance.
     */
    public String getBunchInsertionIntoTableValue(List<PakItem> list) {
        if (list != null && list.size() > 0) {
            String str = "";
            // Separator appended after each tuple; it is cleared on the final index so the text
            // ends with ' )' and no trailing comma. Example: two items give '(1, ... ),(2, ... )'.
            String last = ",";
            for (int i = 0; i < list.size(); i++) {
                PakItem item = list.get(i);
                if (i == list.size() - 1) {
                    last = "";
                }
                // Each string column is wrapped in single quotes with every embedded quote
                // doubled, the SQL escape, so it's becomes 'it''s'; replaceAll treats the quote
                // literally because it is not a regex metacharacter. SubCategoryIDs and
                // PakAvailability are null-checked before escaping, and Organization is null-safe
                // through its getter. Title, description and client name are escaped directly and
                // must be non-null, or replaceAll throws a NullPointerException. The 25 values
                // follow a fixed order that differs from field declaration order, so a new field
                // must go in the matching column position.
                str = str + "(" + item.getPakID() + ", "
                        + "'" + item.getPakTitle().replaceAll("'", "''") + "', "
                        + "'" + item.getPakDescription().replaceAll("'", "''") + "', "
                        + "'" + (item.getSubCategoryIDs() == null ? null : item.getSubCategoryIDs().replaceAll("'", "''")) + "', "
                        + "'" + (item.getPakAvailability() == null ? null : item.getPakAvailability().replaceAll("'", "''")) + "', "
                        + item.getStartDate() + ", "
                        + item.getEndDate() + ", "
                        + "'" + item.getClientName().replaceAll("'", "''") + "', "
                        + "'" + item.getOrganization().replaceAll("'", "''") + "', "
                        + item.getStartupComplete() + ", "
                        + item.getPakStartTime() + ", "
                        + item.getShowUISResponseRate() + ", "
                        + item.getShowNISResponseRate() + ", "
                        + item.getDownloadNo() + ", "
                        + item.getStartUpEndTime() + ", "
                        + item.getPakDownloadTime() + ", "
                        + item.getDisableLocation() + ", "
                        + item.getClientID() + ", "
                        + item.getDownloadStatus() + ", "
                        + item.getTotalImage() + ", "
                        + item.getTotalImageSize() + ", "
                        + item.getUserID() + ", "
                        + item.getAnonymousUserID() + ", "
                        + item.getDataCollectionType() + ", "
                        + item.getIsRTL() + " )" + last;
            }
            return str;
        }
        return null;
    }
}
