/*
 * Holds one answer option of a prompt (its id, prompt id, caption, sequence and value) and formats
 * a list of options as value tuples for a multi-row insert. The caption is the only quoted column.
 */
package com.alrozo.reallife_exp.model;

import java.util.List;

public class OptionItem {
	private int OptionID;
	private int PromptID;
	private String Caption;
	private int OptionSeq;
	private int OptionVal;
	/**
	 * Leaves Caption null and the ints at 0. Formatting such an item fails unless setCaption is
	 * called first, because the caption is used without a null check.
	 */
	public OptionItem(){
		
	}
	/**
	 * OptionVal is not a parameter, so it stays 0 until setOptionVal is called.
	 */
	public OptionItem(int optionID, int promptID, String caption,
			int optionSeq) {
		super();
		OptionID = optionID;
		PromptID = promptID;
		Caption = caption;
		OptionSeq = optionSeq;
	}
	/**
	 * Each item becomes "(OptionID, PromptID, 'Caption', OptionSeq, OptionVal )", with commas
	 * between tuples and none after the last. Quotes in the caption are doubled, so "it's" is
	 * written as 'it''s'; a quote has no special meaning as a regex, so replaceAll acts as a plain
	 * replace. A null caption throws, and a null or empty list returns null.
	 */
	public String getBunchInsertionIntoTableValue(List<OptionItem> swOptionItemList) {
		if (swOptionItemList != null && swOptionItemList.size() > 0) {
			String returnValues = "";
			String terminateCharacter = ",";
			for (int i = 0; i < swOptionItemList.size(); i++) {
				OptionItem swOptionItem = swOptionItemList.get(i);
				if (i == swOptionItemList.size() - 1) {
					terminateCharacter = "";
				}
				returnValues = returnValues + "("
						+ swOptionItem.getOptionID() + ", "
						+ swOptionItem.getPromptID() + ", '"
						+ swOptionItem.getCaption().replaceAll("'", "''") + "', "
						+ swOptionItem.getOptionSeq() + ", "
						+swOptionItem.getOptionVal() + " )"
						+ terminateCharacter;
			}
			return returnValues;
		} else
			return null;
	}
	public String getCaption() {
		return Caption;
	}
	public int getOptionID() {
		return OptionID;
	}
	public int getOptionSeq() {
		return OptionSeq;
	}
	public int getOptionVal() {
		return OptionVal;
	}
	public int getPromptID() {
		return PromptID;
	}
	public void setCaption(String caption) {
		Caption = caption;
	}
	public void setOptionID(int optionID) {
		OptionID = optionID;
	}
	public void setOptionSeq(int optionSeq) {
		OptionSeq = optionSeq;
	}
	public void setOptionVal(int optionVal) {
		OptionVal = optionVal;
	}
	public void setPromptID(int promptID) {
		PromptID = promptID;
	}
	

}
