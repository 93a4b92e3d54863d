/*
 * Maps the pak download JSON response onto typed lists, one for each top-level array, with Gson
 * matching each array through its @SerializedName key. Every list starts null and stays null when
 * its key is absent. setPakItems and setSessionDefItems also shift positive start and end dates by
 * Utils.getGMTTime() before storing the list, while the other setters store what they get. Because
 * Gson fills fields directly by reflection, these shifts happen only when the setters are called
 * explicitly.
 */
package com.alrozo.reallife_exp.model;

import com.google.gson.annotations.SerializedName;
import com.alrozo.reallife_exp.utils.Utils;

import java.util.List;

public class DownloadPakItem {


    /**
     * Each annotation holds the JSON key, so a field can be renamed freely, but changing the
     * string stops that array from matching the response.
     */
    @SerializedName("PakVOs")
    private List<PakItem> PakItems = null;
    @SerializedName("SessDefTimeWindowPatternVOs")
    private List<SessDefTimeWindowPatternItem> SessDefTimeWindowPatternItems = null;
    @SerializedName("SessDefTimeWindowFixedVOs")
    private List<SessDefTimeWindowFixedItem> SessDefTimeWindowFixedItems = null;
    @SerializedName("NotifSchedFixedTimeVOs")
    private List<NotifSchedFixedTimeItem> NotifSchedFixedTimeItems = null;
    @SerializedName("NotifSchedPatternVOs")
    private List<NotifSchedPatternItem> NotifSchedPatternItems = null;
    @SerializedName("SessionDefBlokVOs")
    private List<SessionDefBlokItem> SessionDefBlokItems = null;
    @SerializedName("SessionDefVOs")
    private List<SessionDefItem> SessionDefItems = null;
    @SerializedName("BlokVOs")
    private List<BlokItem> BlokItems = null;
    @SerializedName("PromptVOs")
    private List<PromptItem> PromptItems = null;
    @SerializedName("OptionVOs")
    private List<OptionItem> OptionItems = null;
    @SerializedName("OptionBranchVOs")
    private List<OptionBranchItem> OptionBranchItems = null;
    @SerializedName("PromptTriggerConditionVOs")
    private List<PromptTriggerConditionItem> PromptTriggerConditionItems = null;
    @SerializedName("PromptTriggerInformationVOs")
    private List<PromptTriggerInformationItem> PromptTriggerInformationItems = null;
    @SerializedName("TriggerTimedNISScheduleFixedVOs")
    private List<TriggerTimedNISScheduleFixedItem> TriggerTimedNISScheduleFixedItems = null;
    @SerializedName("TriggerTimedNISScheduleRandomVOs")
    private List<TriggerTimedNISScheduleRandomItem> TriggerTimedNISScheduleRandomItems = null;
    /**
     * Items read here can be turned into insert values with
     * ConsentItem.getBunchInsertionIntoTableValue.
     */
    @SerializedName("ConsentVOs")
    private List<ConsentItem> ConsentItems = null;

    /**
     * Returns the stored list itself, or null if no BlokVOs array was read.
     */
    public List<BlokItem> getBlokItems() {
        return BlokItems;
    }


    public List<ConsentItem> getConsentItems() {
        return ConsentItems;
    }

    public List<NotifSchedFixedTimeItem> getNotifSchedFixedTimeItems() {
        return NotifSchedFixedTimeItems;
    }

    public List<NotifSchedPatternItem> getNotifSchedPatternItems() {
        return NotifSchedPatternItems;
    }


    public List<OptionBranchItem> getOptionBranchItems() {
        return OptionBranchItems;
    }

    public List<OptionItem> getOptionItems() {
        return OptionItems;
    }

    public List<PakItem> getPakItems() {
        return PakItems;
    }

    public List<PromptItem> getPromptItems() {
        return PromptItems;
    }

    public List<PromptTriggerConditionItem> getPromptTriggerConditionItems() {
        return PromptTriggerConditionItems;
    }

    public List<PromptTriggerInformationItem> getPromptTriggerInformationItems() {
        return PromptTriggerInformationItems;
    }

    public List<SessDefTimeWindowFixedItem> getSessDefTimeWindowFixedItems() {
        return SessDefTimeWindowFixedItems;
    }

    public List<SessDefTimeWindowPatternItem> getSessDefTimeWindowPatternItems() {
        return SessDefTimeWindowPatternItems;
    }


    public List<SessionDefBlokItem> getSessionDefBlokItems() {
        return SessionDefBlokItems;
    }

    public List<SessionDefItem> getSessionDefItems() {
        return SessionDefItems;
    }

    public List<TriggerTimedNISScheduleFixedItem> getTriggerTimedNISScheduleFixedItems() {
        return TriggerTimedNISScheduleFixedItems;
    }

    public List<TriggerTimedNISScheduleRandomItem> getTriggerTimedNISScheduleRandomItems() {
        return TriggerTimedNISScheduleRandomItems;
    }


    public void setBlokItems(List<BlokItem> blokItems) {
        BlokItems = blokItems;
    }

    public void setConsentItems(List<ConsentItem> consentItems) {
        ConsentItems = consentItems;
    }

    public void setNotifSchedFixedTimeItems(List<NotifSchedFixedTimeItem> notifSchedFixedTimeItems) {
        NotifSchedFixedTimeItems = notifSchedFixedTimeItems;
    }

    public void setNotifSchedPatternItems(List<NotifSchedPatternItem> notifSchedPatternItems) {
        NotifSchedPatternItems = notifSchedPatternItems;
    }

    public void setOptionBranchItems(List<OptionBranchItem> optionBranchItems) {
        OptionBranchItems = optionBranchItems;
    }

    public void setOptionItems(List<OptionItem> optionItems) {
        OptionItems = optionItems;
    }

    /**
     * Only the first pak is adjusted, and later items are stored unchanged. A positive date has
     * Utils.getGMTTime() subtracted: a start of 5000 with getGMTTime() returning 1200 becomes
     * 3800. Zero or negative dates are left unchanged.
     */
    public void setPakItems(List<PakItem> pakItems) {

        // A null list throws NullPointerException here, and an empty list is stored without
        // change.
        if (pakItems.size()>0){
            if (pakItems.get(0).getStartDate()>0){

                // The PakItem is changed in place, so the caller's list sees the new dates, and
                // calling the setter again subtracts a second time.
                pakItems.get(0).setStartDate(pakItems.get(0).getStartDate()- Utils.getGMTTime());

            }

            if (pakItems.get(0).getEndDate()>0){

                pakItems.get(0).setEndDate(pakItems.get(0).getEndDate()-Utils.getGMTTime());

            }
        }



        // The same list object is kept, so later changes made by the caller show up here.
        PakItems = pakItems;
    }

    public void setPromptItems(List<PromptItem> promptItems) {
        PromptItems = promptItems;
    }

    public void setPromptTriggerConditionItems(List<PromptTriggerConditionItem> promptTriggerConditionItems) {
        PromptTriggerConditionItems = promptTriggerConditionItems;
    }

    public void setPromptTriggerInformationItems(List<PromptTriggerInformationItem> promptTriggerInformationItems) {
        PromptTriggerInformationItems = promptTriggerInformationItems;
    }

    public void setSessDefTimeWindowFixedItems(List<SessDefTimeWindowFixedItem> sessDefTimeWindowFixedItems) {
        SessDefTimeWindowFixedItems = sessDefTimeWindowFixedItems;
    }

    public void setSessDefTimeWindowPatternItems(List<SessDefTimeWindowPatternItem> sessDefTimeWindowPatternItems) {
        SessDefTimeWindowPatternItems = sessDefTimeWindowPatternItems;
    }

    public void setSessionDefBlokItems(List<SessionDefBlokItem> sessionDefBlokItems) {
        SessionDefBlokItems = sessionDefBlokItems;
    }

    /**
     * Applies the same shift as setPakItems, but to every session definition rather than just the
     * first. Each date calls Utils.getGMTTime() afresh. A null list throws NullPointerException at
     * the loop, and an empty list is stored as is.
     */
    public void setSessionDefItems(List<SessionDefItem> sessionDefItems) {


        for(int index=0;index<sessionDefItems.size();index++){


            if (sessionDefItems.get(index).getStartDate()>0){
                // Mutates each item in place, so repeated calls keep subtracting.
                sessionDefItems.get(index).setStartDate(sessionDefItems.get(index).getStartDate()-Utils.getGMTTime());
            }

            if (sessionDefItems.get(index).getEndDate()>0){
                sessionDefItems.get(index).setEndDate(sessionDefItems.get(index).getEndDate()-Utils.getGMTTime());
            }
        }

        // Stores the caller's list itself rather than a copy.
        SessionDefItems = sessionDefItems;
    }

    public void setTriggerTimedNISScheduleFixedItems(List<TriggerTimedNISScheduleFixedItem> triggerTimedNISScheduleFixedItems) {
        TriggerTimedNISScheduleFixedItems = triggerTimedNISScheduleFixedItems;
    }

    public void setTriggerTimedNISScheduleRandomItems(List<TriggerTimedNISScheduleRandomItem> triggerTimedNISScheduleRandomItems) {
        TriggerTimedNISScheduleRandomItems = triggerTimedNISScheduleRandomItems;
    }
}
