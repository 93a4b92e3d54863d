package com.alrozo.reallife_exp.model;

/**
 * Pairs a numeric id with a tool name. Neither value is checked, so a null name or a duplicate id
 * is accepted.
 */
public class MenuToolItem {
	private int id;
	private String toolName;
	
	public MenuToolItem(int id, String toolName) {
		super();
		this.id = id;
		this.toolName = toolName;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @return the toolName
	 */
	public String getToolName() {
		return toolName;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @param toolName the toolName to set
	 */
	public void setToolName(String toolName) {
		this.toolName = toolName;
	}

}
