/*
 * Mutable holder for one timeline row: a view type code from the constants below, plus fields for
 * text, time, button labels, price and a comment, each reached through a plain getter and setter.
 * OrderDetailAdapter fills only the type, name, detail and time fields, and getLog renders only
 * TEXT rows.
 */
package com.mellenor.ui.activity.orderdetail;

import com.mellenor.bean.Comment;

public class ViewContentBean {
    
    /** 一般文本   **/
    public static final int TEXT = 0;
    /** 一般文本可扩展  **/
    public static final int TEXT_EXTEND = 1;
    /** 一个按钮      **/
    public static final int ONE_BUTTON = 2;
    /** 两个按钮    **/
    public static final int TOW_BUTTON = 3;
    /** 评价  **/
    public static final int COMMENT = 4;
    
    /**
     * Defaults to 0, which equals TEXT, so a bean whose type is never set counts as a text row.
     */
    private int viewType;
    
    private String price;
    public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	private String TEXT_name;
    /**
     * In getLog an empty string hides the detail line.
     */
    private String TEXT_detail;
    
    // 时间
    private long TEXT_time;
    
    private String ONE_BUTTON_text;
    
    private String TOW_BUTTON_text1;
    private String TOW_BUTTON_text2;
    
    private Comment comment;
    
    public String getTEXT_name() {
		return TEXT_name;
	}

	public void setTEXT_name(String tEXT_name) {
		TEXT_name = tEXT_name;
	}

	public String getTEXT_detail() {
		return TEXT_detail;
	}

	public void setTEXT_detail(String tEXT_detail) {
		TEXT_detail = tEXT_detail;
	}

	public long getTEXT_time() {
		return TEXT_time;
	}

	public void setTEXT_time(long tEXT_time) {
		TEXT_time = tEXT_time;
	}

	public String getONE_BUTTON_text() {
		return ONE_BUTTON_text;
	}

	public void setONE_BUTTON_text(String oNE_BUTTON_text) {
		ONE_BUTTON_text = oNE_BUTTON_text;
	}

	public String getTOW_BUTTON_text1() {
		return TOW_BUTTON_text1;
	}

	public void setTOW_BUTTON_text1(String tOW_BUTTON_text1) {
		TOW_BUTTON_text1 = tOW_BUTTON_text1;
	}

	public String getTOW_BUTTON_text2() {
		return TOW_BUTTON_text2;
	}

	public void setTOW_BUTTON_text2(String tOW_BUTTON_text2) {
		TOW_BUTTON_text2 = tOW_BUTTON_text2;
	}
	
	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}

	public int getViewType() {
        return viewType;
    }
    
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

}
