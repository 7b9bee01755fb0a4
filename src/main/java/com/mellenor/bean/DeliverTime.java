/*
 * Bean for one selectable delivery slot; checked is local selection state and does not affect the
 * other fields.
 */
package com.mellenor.bean;

/**
 * 可选的送达时间: id 作为 tmId, date 作为 orderDate 发送, content 用于显示。
 */
public class DeliverTime extends SuperBean {

	private int id;
	private String date;
	private String content;
	/**
	 * This flag covers this object only. Keeping a single slot checked across a list is left to
	 * the caller.
	 */
	private boolean checked;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
