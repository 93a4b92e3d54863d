/*
 * Describes one prompt, with its text, image, numeric range and flags, the pak and session it
 * belongs to and a result string, and carries it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor move the same 22 values in the same order, and CREATOR
 * hands parcels to that constructor, so all three must change together.
 * getBunchInsertionIntoTableValue turns a list of prompts into multi-row SQL INSERT tuples through
 * the getters and leaves resultVal out of the row. getResultVal reports a null resultVal as an
 * empty string.
 */
package com.alrozo.reallife_exp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PromptItem implements Parcelable {

    private int PromptID;
    private int BlokID;
    private int PromptType;
    private int PromptSeq;
    private String PromptText;
    private String PromptImage;
    private int RangeType;
    private int RangeLoVal;
    private int RangeHiVal;
    private int RangeInterval;
    private String RangeLoPrompt;
    private String RangeHiPrompt;
    private int RequireResponse;
    private int BackDisabled;
    private int PakID;
    private int SessionDefID;
    private String SessDefType;

    /**
     * The explicit 0 equals the int default. After every value constructor it stays 0; only the
     * Parcel constructor or the setter changes it.
     */
    private int ResponseOptionLimit = 0;
    private String PromptInstruction;
    private int ShowNumericFeedback;

    /**
     * TriggerSession is set by none of the value constructors; only the setter or the Parcel
     * constructor gives it a value other than 0.
     */
    public int getTriggerSession(){
        return TriggerSession;
    }

    public void setTriggerSession(int TriggerSession){
        this.TriggerSession = TriggerSession;
    };

    private int TriggerSession;

    public PromptItem(){

    }

    /**
     * Shortest value constructor. It leaves the pak and session links at 0 and SessDefType and
     * resultVal at empty strings, so the insertion builder escapes '' rather than meeting null.
     * BackDisabled, ResponseOptionLimit, PromptInstruction, ShowNumericFeedback and TriggerSession
     * keep their defaults of 0 or null.
     */
    public PromptItem(int promptID, int blokID, int promptType, int promptSeq, String promptText, String promptImage,
                      int rangeType, int rangeLoVal, int rangeHiVal, int rangeInterval, String rangeLoPrompt, String rangeHiPrompt, int requireResponse) {
        this.PromptID = promptID;
        this.BlokID = blokID;
        this.PromptType = promptType;
        this.PromptSeq = promptSeq;
        this.PromptText = promptText;
        this.PromptImage = promptImage;
        this.RangeType = rangeType;
        this.RangeLoVal = rangeLoVal;
        this.RangeHiVal = rangeHiVal;
        this.RangeInterval = rangeInterval;
        this.RangeLoPrompt = rangeLoPrompt;
        this.RangeHiPrompt = rangeHiPrompt;
        this.RequireResponse = requireResponse;
        setPakID(0);
        setSessionDefID(0);
        setSessDefType("");
        setResultVal("");
    }

    /**
     * Like the shorter constructor, but it also takes the pak, session definition and session
     * type, and resultVal starts as an empty string. sessDefType may be null, because the
     * insertion builder null-checks it.
     */
    public PromptItem(int promptID, int blokID, int promptType, int promptSeq, String promptText, String promptImage,
                      int rangeType, int rangeLoVal, int rangeHiVal, int rangeInterval, String rangeLoPrompt, String rangeHiPrompt, int requireResponse,
                      int pakID, int sessionDefID, String sessDefType){
        this.PromptID = promptID;
        this.BlokID = blokID;
        this.PromptType = promptType;
        this.PromptSeq = promptSeq;
        this.PromptText = promptText;
        this.PromptImage = promptImage;
        this.RangeType = rangeType;
        this.RangeLoVal = rangeLoVal;
        this.RangeHiVal = rangeHiVal;
        this.RangeInterval = rangeInterval;
        this.RangeLoPrompt = rangeLoPrompt;
        this.RangeHiPrompt = rangeHiPrompt;
        this.RequireResponse = requireResponse;
        this.PakID = pakID;
        this.SessionDefID = sessionDefID;
        this.SessDefType = sessDefType;
        setResultVal("");
    }

    /**
     * Takes resultVal as given. A null here stays in the field, but getResultVal still reports it
     * as an empty string.
     */
    public PromptItem(int promptID, int blokID, int promptType, int promptSeq, String promptText, String promptImage,
                      int rangeType, int rangeLoVal, int rangeHiVal, int rangeInterval, String rangeLoPrompt, String rangeHiPrompt, int requireResponse,
                      int pakID, int sessionDefID, String sessDefType, String resultVal) {
        this.PromptID = promptID;
        this.BlokID = blokID;
        this.PromptType = promptType;
        this.PromptSeq = promptSeq;
        this.PromptText = promptText;
        this.PromptImage = promptImage;
        this.RangeType = rangeType;
        this.RangeLoVal = rangeLoVal;
        this.RangeHiVal = rangeHiVal;
        this.RangeInterval = rangeInterval;
        this.RangeLoPrompt = rangeLoPrompt;
        this.RangeHiPrompt = rangeHiPrompt;
        this.RequireResponse = requireResponse;
        this.PakID = pakID;
        this.SessionDefID = sessionDefID;
        this.SessDefType = sessDefType;
        this.resultVal = resultVal;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Parcel data is positional, so a
     * missing or swapped read shifts every later value; dropping the PromptID read, for example,
     * would put the written PromptID into BlokID and so on down the list.
     */
    public PromptItem(Parcel source){
        /*
         * Reconstruct from the Parcel
         */
        PromptID = source.readInt();
        BlokID = source.readInt();
        PromptType = source.readInt();
        PromptSeq = source.readInt();
        PromptText = source.readString();
        PromptImage = source.readString();
        RangeType = source.readInt();
        RangeLoVal = source.readInt();
        RangeHiVal = source.readInt();
        RangeInterval = source.readInt();
        RangeLoPrompt = source.readString();
        RangeHiPrompt = source.readString();
        RequireResponse = source.readInt();
        BackDisabled = source.readInt();
        PakID = source.readInt();
        SessionDefID = source.readInt();
        SessDefType = source.readString();
        ResponseOptionLimit = source.readInt();
        PromptInstruction = source.readString();
        resultVal = source.readString();
        ShowNumericFeedback = source.readInt();
        TriggerSession = source.readInt();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild objects. createFromParcel
     * defers to the Parcel constructor, and newArray allocates an array of nulls for typed array
     * reads.
     */
    public static final Creator<PromptItem> CREATOR = new Creator<PromptItem>() {

        @Override
        public PromptItem createFromParcel(Parcel source) {
            return new PromptItem(source);
        }

        @Override
        public PromptItem[] newArray(int size) {
            return new PromptItem[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Defines the parcel layout that the Parcel constructor mirrors; flags is ignored. Strings may
     * be null, since writeString and readString carry null through the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(PromptID);
        dest.writeInt(BlokID);
        dest.writeInt(PromptType);
        dest.writeInt(PromptSeq);
        dest.writeString(PromptText);
        dest.writeString(PromptImage);
        dest.writeInt(RangeType);
        dest.writeInt(RangeLoVal);
        dest.writeInt(RangeHiVal);
        dest.writeInt(RangeInterval);
        dest.writeString(RangeLoPrompt);
        dest.writeString(RangeHiPrompt);
        dest.writeInt(RequireResponse);
        dest.writeInt(BackDisabled);
        dest.writeInt(PakID);
        dest.writeInt(SessionDefID);
        dest.writeString(SessDefType);
        dest.writeInt(ResponseOptionLimit);
        dest.writeString(PromptInstruction);
        dest.writeString(resultVal);
        dest.writeInt(ShowNumericFeedback);
        dest.writeInt(TriggerSession);
    }

    public String getPromptInstruction() {
        return PromptInstruction;
    }

    public void setPromptInstruction(String promptInstruction) {
        this.PromptInstruction = promptInstruction;
    }

    public int getBlokID() {
        return BlokID;
    }

    public void setBlokID(int blokID) {
        this.BlokID = blokID;
    }

    public int getPromptID() {
        return PromptID;
    }

    public void setPromptID(int promptID) {
        this.PromptID = promptID;
    }

    public int getPromptType() {
        return PromptType;
    }

    public void setPromptType(int promptType) {
        this.PromptType = promptType;
    }

    public int getPromptSeq() {
        return PromptSeq;
    }

    public void setPromptSeq(int promptSeq) {
        this.PromptSeq = promptSeq;
    }

    public String getPromptText() {
        return PromptText;
    }

    public void setPromptText(String promptText) {
        this.PromptText = promptText;
    }

    public String getPromptImage() {
        return PromptImage;
    }

    public void setPromptImage(String promptImage) {
        this.PromptImage = promptImage;
    }

    public int getRangeType() {
        return RangeType;
    }

    public void setRangeType(int rangeType) {
        this.RangeType = rangeType;
    }

    public int getRangeLoVal() {
        return RangeLoVal;
    }

    public void setRangeLoVal(int rangeLoVal) {
        this.RangeLoVal = rangeLoVal;
    }

    public int getRangeHiVal() {
        return RangeHiVal;
    }

    public void setRangeHiVal(int rangeHiVal) {
        this.RangeHiVal = rangeHiVal;
    }

    public int getRangeInterval() {
        return RangeInterval;
    }

    public void setRangeInterval(int rangeInterval) {
        this.RangeInterval = rangeInterval;
    }

    public String getRangeLoPrompt() {
        return RangeLoPrompt;
    }

    public void setRangeLoPrompt(String rangeLoPrompt) {
        this.RangeLoPrompt = rangeLoPrompt;
    }

    public String getRangeHiPrompt() {
        return RangeHiPrompt;
    }

    public void setRangeHiPrompt(String rangeHiPrompt) {
        this.RangeHiPrompt = rangeHiPrompt;
    }

    public int getRequireResponse() {
        return RequireResponse;
    }

    public void setRequireResponse(int requireResponse) {
        this.RequireResponse = requireResponse;
    }

    public int getBackDisabled() {
        return BackDisabled;
    }

    public void setBackDisabled(int backDisabled) {
        BackDisabled = backDisabled;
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

    public String getSessDefType() {
        return SessDefType;
    }

    public void setSessDefType(String sessDefType) {
        SessDefType = sessDefType;
    }

    public int getResponseOptionLimit() {
        return ResponseOptionLimit;
    }

    public void setResponseOptionLimit(int responseOptionLimit) {
        ResponseOptionLimit = responseOptionLimit;
    }

    /**
     * Public and also settable through setResultVal. Unlike the other fields, it is written to the
     * parcel but not to the insertion tuple.
     */
    public String resultVal;

    /**
     * Maps null to an empty string so callers can compare or append without a null check; an empty
     * result and an unset one therefore look the same here.
     */
    public String getResultVal() {
        if (this.resultVal == null) {
            return "";
        }
        return this.resultVal;
    }

    public void setResultVal(String data) {
        this.resultVal = data;
    }

    public int getShowNumericFeedback() {
        return ShowNumericFeedback;
    }

    public void setShowNumericFeedback(int showNumericFeedback) {
        ShowNumericFeedback = showNumericFeedback;
    }

    /**
     * Produces comma-separated tuples, one per prompt in list order, and returns null for a null
     * or empty list. It reads only the list items and never this instance, so any PromptItem can
     * serve as the receiver.
     */
    public String getBunchInsertionIntoTableValue(List<PromptItem> list) {
        if (list != null && list.size() > 0) {
            String str = "";
            // Cleared on the last index so the final tuple has no trailing comma; with a
            // one-element list it is cleared before the only tuple is built.
            String last = ",";
            for (int i = 0; i < list.size(); i++) {
                PromptItem item = list.get(i);
                if (i == list.size() - 1) {
                    last = "";
                }
                // Quoted text columns double each embedded single quote, so 5'10 becomes '5''10'.
                // PromptImage, SessDefType and PromptInstruction are null-checked before escaping.
                // PromptText and both range prompts are not, so they must be set, or replaceAll
                // throws a NullPointerException. The 21 values end with TriggerSession and leave
                // out resultVal; because their order is positional, a new column must be added at
                // the matching place.
                str = str + "(" + item.getPromptID() + ", "
                        + item.getBlokID() + ", "
                        + item.getPromptType() + ", "
                        + item.getPromptSeq() + ", "
                        + "'" + item.getPromptText().replaceAll("'", "''") + "', "
                        + "'" + (item.getPromptImage() == null ? null : item.getPromptImage().replaceAll("'", "''")) + "', "
                        + item.getRangeType() + ", "
                        + item.getRangeLoVal() + ", "
                        + item.getRangeHiVal() + ", "
                        + item.getRangeInterval() + ", "
                        + "'" + item.getRangeLoPrompt().replaceAll("'", "''") + "', "
                        + "'" + item.getRangeHiPrompt().replaceAll("'", "''") + "', "
                        + item.getRequireResponse() + ", "
                        + item.getBackDisabled() + ", "
                        + item.getPakID() + ", "
                        + item.getSessionDefID() + ", "
                        + "'" + (item.getSessDefType() == null ? null : item.getSessDefType().replaceAll("'", "''")) + "', "
                        + item.getResponseOptionLimit() + ", "
                        + "'" + (item.getPromptInstruction() == null ? null : item.getPromptInstruction().replaceAll("'", "''")) + "', "
                        + item.getShowNumericFeedback() + ", "
                        + item.getTriggerSession() + " )" + last;
            }
            return str;
        }
        return null;
    }
}
