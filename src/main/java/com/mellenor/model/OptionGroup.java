/*
 * Describes one group of options offered on a goods item, with its name, id, option list, a select
 * number and a required flag. setOptList can store null. getOptList repairs that case by
 * installing a new empty list, while getSize simply reports 0.
 */
package com.mellenor.model;

import com.mellenor.bean.SuperBean;
import com.mellenor.ui.api.CountSize;

import java.util.ArrayList;
import java.util.List;

public class OptionGroup extends SuperBean implements CountSize {
	private static final long serialVersionUID = 1L;
	private String optGName; // 规格项名称
	private String optGId;// 规格项的ID
	private List<Option> optList = new ArrayList<Option>();
	private int selectNum; // 选择数量
	private boolean required; // 是否必选项

	public String getOptGName() {
		return optGName;
	}

	public void setOptGName(String optGName) {
		this.optGName = optGName;
	}

	public String getOptGId() {
		return optGId;
	}

	public void setOptGId(String optGId) {
		this.optGId = optGId;
	}

	public List<Option> getOptList() {
		if (optList == null)
			optList = new ArrayList<Option>();
		return optList;
	}

	public void setOptList(ArrayList<Option> optList) {
		this.optList = optList;
	}

	public int getSelectNum() {
		return selectNum;
	}

	public void setSelectNum(int selectNum) {
		this.selectNum = selectNum;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	@Override
	public String toString() {
		return "OptionGroup [optGName=" + optGName + ", optGId=" + optGId
				+ ", optList=" + optList + ", selectNum=" + selectNum
				+ ", required=" + required + "]";
	}

	/**
	 * Implements CountSize by counting options without creating a list, so calling it never
	 * changes optList.
	 */
	@Override
	public int getSize() {
		return optList == null ? 0 : optList.size();
	}

}
