package com.mellenor.bean;

/**
 * 选项组中的一个选项。spec 表示它属于规格组, specPrice 为该规格的单价;
 * parent 是所属的选项组, 由展示选项的一方设置; transient, so it never goes into JSON (OptionGroup
 * holds its options, which would loop) nor into a serialized copy.
 */
public class Option extends SuperBean {

	private String optId;
	private String optName;
	private float price;
	private float specPrice;
	private int state;
	private boolean checked;
	private boolean spec;
	private transient OptionGroup parent;

	public String getOptId() {
		return optId;
	}

	public void setOptId(String optId) {
		this.optId = optId;
	}

	public String getOptName() {
		return optName;
	}

	public void setOptName(String optName) {
		this.optName = optName;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getSpecPrice() {
		return specPrice;
	}

	public void setSpecPrice(float specPrice) {
		this.specPrice = specPrice;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isSpec() {
		return spec;
	}

	public void setSpec(boolean spec) {
		this.spec = spec;
	}

	public OptionGroup getParent() {
		return parent;
	}

	public void setParent(OptionGroup parent) {
		this.parent = parent;
	}
}
