/*
 * Bean for an activity item whose identity rests on aId alone. Two Gift objects with the same aId
 * but different qty or price are equal, and they collapse into one in a HashSet.
 */
package com.mellenor.bean;

/**
 * 活动赠品或加价购商品: price 为 0 表示免费, 大于 0 为加价购, 小于 0 为减价;
 * qty 为选中数量, maxQty 为最多可选数量。Equality uses aId only.
 */
public class Gift extends SuperBean {

	private String aId;
	private String aName;
	private float price;
	private String unit;
	private int qty;
	private int maxQty;

	public String getaId() {
		return aId;
	}

	/**
	 * Changing aId after the gift is in a HashSet, or used as a map key, leaves it filed under the
	 * old hash.
	 */
	public void setaId(String aId) {
		this.aId = aId;
	}

	public String getaName() {
		return aName;
	}

	public void setaName(String aName) {
		this.aName = aName;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public int getMaxQty() {
		return maxQty;
	}

	public void setMaxQty(int maxQty) {
		this.maxQty = maxQty;
	}

	/**
	 * Matches equals: both read only aId, and a null aId hashes to 0.
	 */
	@Override
	public int hashCode() {
		return (aId == null) ? 0 : aId.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// getClass is used rather than instanceof, so a subclass instance never equals a plain
		// Gift.
		if (obj == null || getClass() != obj.getClass())
			return false;
		Gift other = (Gift) obj;
		// Two gifts whose aId is null are equal to each other.
		return (aId == null) ? other.aId == null : aId.equals(other.aId);
	}
}
