/*
 * Links an option to a branch prompt and its place in the branch sequence. It also formats a list
 * of such links as value tuples for a multi-row insert. The fields can be filled through the
 * three-argument constructor or through the setters after the no-argument one.
 */
package com.alrozo.reallife_exp.model;

import java.util.List;

public class OptionBranchItem {
	private int OptionID;
	private int BranchPromptID;
	private int BranchSeq;

	/**
	 * Leaves all three ids at 0 until their setters are called.
	 */
	public OptionBranchItem() {

	}

	public OptionBranchItem(int optionID, int branchPromptID, int branchSeq) {
		super();
		OptionID = optionID;
		BranchPromptID = branchPromptID;
		BranchSeq = branchSeq;
	}

	public int getBranchPromptID() {
		return BranchPromptID;
	}

	public int getBranchSeq() {
		return BranchSeq;
	}

	/**
	 * Uses only the list argument. Each item becomes "(OptionID, BranchPromptID, BranchSeq )",
	 * e.g. "(4, 9, 1 ),(5, 9, 2 )" for two items. A null or empty list returns null.
	 */
	public String getBunchInsertionIntoTableValue(
			List<OptionBranchItem> swOptionBranchItemList) {
		if (swOptionBranchItemList != null
				&& swOptionBranchItemList.size() > 0) {
			String returnValues = "";
			String terminateCharacter = ",";
			for (int i = 0; i < swOptionBranchItemList.size(); i++) {
				OptionBranchItem swOptionBranchItem = swOptionBranchItemList
						.get(i);
				if (i == swOptionBranchItemList.size() - 1) {
					terminateCharacter = "";
				}
				returnValues = returnValues + "("
						+ swOptionBranchItem.getOptionID() + ", "
						+ swOptionBranchItem.getBranchPromptID() + ", "
						+ swOptionBranchItem.getBranchSeq() + " )"
						+ terminateCharacter;
			}
			return returnValues;
		} else
			return null;
	}

	public int getOptionID() {
		return OptionID;
	}

	public void setBranchPromptID(int branchPromptID) {
		BranchPromptID = branchPromptID;
	}

	public void setBranchSeq(int branchSeq) {
		BranchSeq = branchSeq;
	}

	public void setOptionID(int optionID) {
		OptionID = optionID;
	}

}
