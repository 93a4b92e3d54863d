/*
 * Models one trigger condition, an integer condition code with a from and a to value, linked to a
 * trigger information record by ID, and turns lists of them into multi-row SQL INSERT tuples. The
 * constructor sets all five fields, which are public as well as reachable through their setters.
 */
package com.alrozo.reallife_exp.model;

import java.util.List;

public class PromptTriggerConditionItem {
    public PromptTriggerConditionItem(int promptTriggerConditionID, int promptTriggerInformationID, int triggerCondition, int valueFrom, int valueTo) {
        this.PromptTriggerConditionID = promptTriggerConditionID;
        this.PromptTriggerInformationID = promptTriggerInformationID;
        this.TriggerCondition = triggerCondition;
        this.ValueFrom = valueFrom;
        this.ValueTo = valueTo;
    }

    public int getPromptTriggerConditionID() {
        return PromptTriggerConditionID;
    }

    public void setPromptTriggerConditionID(int promptTriggerConditionID) {
        PromptTriggerConditionID = promptTriggerConditionID;
    }

    public int getPromptTriggerInformationID() {
        return PromptTriggerInformationID;
    }

    public void setPromptTriggerInformationID(int promptTriggerInformationID) {
        PromptTriggerInformationID = promptTriggerInformationID;
    }

    public int getTriggerCondition() {
        return TriggerCondition;
    }

    public void setTriggerCondition(int triggerCondition) {
        TriggerCondition = triggerCondition;
    }

    public int getValueFrom() {
        return ValueFrom;
    }

    public void setValueFrom(int valueFrom) {
        ValueFrom = valueFrom;
    }

    public int getValueTo() {
        return ValueTo;
    }

    public void setValueTo(int valueTo) {
        ValueTo = valueTo;
    }

    public int PromptTriggerConditionID;
    public int PromptTriggerInformationID;
    public int TriggerCondition;
    public int ValueFrom;
    public int ValueTo;

    /**
     * Returns null for a null or empty list. Otherwise it builds one tuple per item in list order,
     * with the five integers in constructor order and no quoting, since none is a string. Example:
     * conditions (1, 2, 3, 10, 20) and (4, 2, 3, 0, 5) give '(1, 2, 3, 10, 20 ),(4, 2, 3, 0, 5 )'.
     */
    public String getBunchInsertionIntoTableValue(List<PromptTriggerConditionItem> list) {
        if (list != null && list.size() > 0) {
            String str = "";
            // Dropped for the last index so no comma follows the final tuple.
            String last = ",";
            for (int i = 0; i < list.size(); i++) {
                PromptTriggerConditionItem item = list.get(i);
                if (i == list.size() - 1) {
                    last = "";
                }
                str = str + "(" + item.getPromptTriggerConditionID() + ", "
                        + item.getPromptTriggerInformationID() + ", "
                        + item.getTriggerCondition() + ", "
                        + item.getValueFrom() + ", "
                        + item.getValueTo() + " )" + last;
            }
            return str;
        }
        return null;
    }
}
