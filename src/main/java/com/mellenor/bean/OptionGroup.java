/*
 * Option group of a goods item, holding its name, id, options, how many are selected and whether a
 * choice is required. getOptList swaps a null list for a new empty one and getSize reports 0 for a
 * null list, so neither of them hands back null or fails.
 */
package com.mellenor.bean;

import com.mellenor.ui.api.CountSize;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个选项组实例
 */
public class OptionGroup extends SuperBean implements CountSize {

	/**
	 * Private and equal to SuperBean's value; inside this class it hides the inherited field.
	 */
	private static final long serialVersionUID = 1L;
	
	/** 选项组名称*/
    private String optGName;
    /** 选项组Id*/
    private String optGId;
    /** 该选项组当前选中个数 */
    private int selectNum;
    /** 选项列表*/
    private List<Option> optList = new ArrayList<Option>();
    /** 该选项组是否必填*/
    private boolean required;

    public OptionGroup(){};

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
    	if(optList == null)
    		optList = new ArrayList<Option>();
        return optList;
    }

    /**
     * Accepts only an ArrayList, while the getter exposes the field as a List.
     */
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

	@Override
	public int getSize() {
		return optList == null ? 0 : optList.size();
	}
}
