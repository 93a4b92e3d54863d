/*
 * Carries one consent prompt's text, type and labels plus the participant's agreement. It also
 * turns a list of these items into comma-joined SQL value tuples whose text columns are quoted and
 * escaped.
 */
package com.alrozo.reallife_exp.model;

import java.util.List;

public class ConsentItem{

    public int ConsentPromptID;
    public int PromptID;
    public String ConsentBody;
    public int ConsentPromptType;
    public int RequestParticipantName;
    public String RequestParticipantNameLabel;
    public String AcknowledgmentLabel;
    /**
     * Not set by the constructor, so it starts false, and getBunchInsertionIntoTableValue never
     * writes it.
     */
    public boolean isAgreed;



    /**
     * Leaves isAgreed false; it changes only through setAgreed.
     */
    public ConsentItem(int consentPromptID, int promptID, String consentBody, int consentPromptType, int requestParticipantName, String requestParticipantNameLabel, String acknowledgmentLabel) {
        ConsentPromptID = consentPromptID;
        PromptID = promptID;
        ConsentBody = consentBody;
        ConsentPromptType = consentPromptType;
        RequestParticipantName = requestParticipantName;
        RequestParticipantNameLabel = requestParticipantNameLabel;
        AcknowledgmentLabel = acknowledgmentLabel;
    }

    public String getAcknowledgmentLabel() {
        return AcknowledgmentLabel;
    }

    public String getConsentBody() {
        return ConsentBody;
    }

    public int getConsentPromptID() {
        return ConsentPromptID;
    }

    public int getConsentPromptType() {
        return ConsentPromptType;
    }

    public int getPromptID() {
        return PromptID;
    }

    public int getRequestParticipantName() {
        return RequestParticipantName;
    }

    public String getRequestParticipantNameLabel() {
        return RequestParticipantNameLabel;
    }

    public boolean isAgreed() {
        return isAgreed;
    }

    public void setAcknowledgmentLabel(String acknowledgmentLabel) {
        AcknowledgmentLabel = acknowledgmentLabel;
    }

    public void setAgreed(boolean agreed) {
        isAgreed = agreed;

    }

    public void setConsentBody(String consentBody) {
        ConsentBody = consentBody;
    }

    public void setConsentPromptID(int consentPromptID) {
        ConsentPromptID = consentPromptID;
    }

    public void setConsentPromptType(int consentPromptType) {
        ConsentPromptType = consentPromptType;
    }

    public void setPromptID(int promptID) {
        PromptID = promptID;
    }

    public void setRequestParticipantName(int requestParticipantName) {
        RequestParticipantName = requestParticipantName;
    }

    public void setRequestParticipantNameLabel(String requestParticipantNameLabel) {
        RequestParticipantNameLabel = requestParticipantNameLabel;
    }


    /**
     * Reads only the given list. Each tuple holds the seven constructor values in order, with
     * numbers bare and the three strings in single quotes with each ' doubled, so a body of it's
     * becomes 'it''s'. The last tuple has no trailing comma, and a null or empty list returns
     * null.
     */
    public String getBunchInsertionIntoTableValue(List<ConsentItem> consentItems) {

        if (consentItems!=null && consentItems.size()>0){

            String bunchValues="";
            String termiator=",";

            for (int index=0;index<consentItems.size();index++){

                ConsentItem consentItem = consentItems.get(index);

                if (index==consentItems.size()-1){
                    termiator="";
                }

                // A null body or label throws NullPointerException here, since replaceAll is
                // called on it. replaceAll takes a regex, but ' has no special meaning there, so
                // it matches literally.
                bunchValues+= "("+consentItem.getConsentPromptID()+", "+consentItem.getPromptID()+", '"+consentItem.getConsentBody().replaceAll("'","''")+"', "+consentItem.getConsentPromptType()+", "+consentItem.getRequestParticipantName()+", '"+consentItem.getRequestParticipantNameLabel().replaceAll("'","''")+"', '"+consentItem.getAcknowledgmentLabel().replaceAll("'","''")+"' )"+termiator;

            }

            return bunchValues;
        }

        return null;
    }
}
