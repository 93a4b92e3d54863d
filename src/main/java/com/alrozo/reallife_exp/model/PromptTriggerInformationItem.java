/*
 * Links a prompt and a session definition to a trigger information ID with an integer
 * TriggerYokeUser value, and turns lists of these links into multi-row SQL INSERT tuples. All four
 * fields are public ints set by the constructor and also reachable through their accessors.
 */
package com.alrozo.reallife_exp.model;

import java.util.List;

public class PromptTriggerInformationItem {
    public PromptTriggerInformationItem(int promptTriggerInformationID, int promptID, int sessionDefID, int triggerYokeUser) {
        this.PromptTriggerInformationID = promptTriggerInformationID;
        this.PromptID = promptID;
        this.SessionDefID = sessionDefID;
        this.TriggerYokeUser = triggerYokeUser;
    }

    public int getPromptTriggerInformationID() {
        return PromptTriggerInformationID;
    }

    public void setPromptTriggerInformationID(int promptTriggerInformationID) {
        PromptTriggerInformationID = promptTriggerInformationID;
    }

    public int getPromptID() {
        return PromptID;
    }

    public void setPromptID(int promptID) {
        PromptID = promptID;
    }

    public int getSessionDefID() {
        return SessionDefID;
    }

    public void setSessionDefID(int sessionDefID) {
        SessionDefID = sessionDefID;
    }

    public int getTriggerYokeUser() {
        return TriggerYokeUser;
    }

    public void setTriggerYokeUser(int triggerYokeUser) {
        TriggerYokeUser = triggerYokeUser;
    }

    public int PromptTriggerInformationID;
    public int PromptID;
    public int SessionDefID;
    public int TriggerYokeUser;

    /**
     * Returns null for a null or empty list. Otherwise each item becomes '(infoID, promptID,
     * sessionDefID, yoke )', and the tuples are joined by commas with none after the last. All
     * values are ints, so nothing is quoted or escaped. Only the list is read; the receiving
     * instance's own fields play no part, and a single item such as (7, 3, 2, 0) gives '(7, 3, 2,
     * 0 )'.
     */
    public String getBunchInsertionIntoTableValue(List<PromptTriggerInformationItem> list) {
        if (list != null && list.size() > 0) {
            String str = "";
            String last = ",";
            for (int i = 0; i < list.size(); i++) {
                PromptTriggerInformationItem item = list.get(i);
                if (i == list.size() - 1) {
                    last = "";
                }
                str = str + "(" + item.getPromptTriggerInformationID() + ", "
                        + item.getPromptID() + ", "
                        + item.getSessionDefID() + ", "
                        + item.getTriggerYokeUser() + " )" + last;
            }
            return str;
        }
        return null;
    }
}
