/*
 * Represents one chosen variant of a Goods item. It implements IChoose, so it can sit in the cart
 * list next to plain Goods. The constructor copies the id and price from the parent and also seeds
 * ids with that id. Name and unit reads and writes pass straight through to the parent Goods, so
 * they are shared with it. Equality and hashing use gId and ids only, so two selections of the
 * same goods match until their ids strings differ.
 */
package com.mellenor.model;

import com.mellenor.bean.SuperBean;
import com.mellenor.utils.ParseUtils;

import java.util.ArrayList;
import java.util.List;

public class ChosenGoods extends SuperBean implements IChoose {

	private String ids;

	private String names;

	private int chosenNum = 0;

	private float price;
	private List<SubGoods> chosenSGList = new ArrayList<SubGoods>(); // 商品的套餐属性
	private List<Option> chosenOptList = new ArrayList<Option>(); // 选择了的商品的规格

	private Goods parent;
	private String gId;

	/**
	 * parent must not be null, because the constructor reads it at once and the name and unit
	 * methods call through it later.
	 */
	public ChosenGoods(Goods parent) {
		this.parent = parent;
		gId = parent.getgId();
		price = parent.getPrice();
		// Starting ids equal to gId makes a fresh selection equal to any other fresh selection of
		// the same goods until setIds changes one of them.
		ids = parent.getgId();
	}

	@Override
	public String getgId() {
		return gId;
	}

	@Override
	public void setgId(String gId) {
		this.gId = gId;
	}

	public Goods getParent() {
		return parent;
	}

	public void setParent(Goods parent) {
		this.parent = parent;
	}

	@Override
	public String getNames() {
		return names;
	}

	@Override
	public void setNames(String names) {
		this.names = names;
	}

	@Override
	public String getIds() {
		return ids;
	}

	@Override
	public void setIds(String ids) {
		this.ids = ids;
	}

	/**
	 * Returns the stored price run through ParseUtils.formatPrice1; the field itself is left as
	 * setPrice stored it.
	 */
	public float getPrice() {
		float formatPrice = ParseUtils.formatPrice1(price);
		return formatPrice;
	}

	@Override
	public void setPrice(float price) {
		this.price = price;
	}

	public int getChosenNum() {
		return chosenNum;
	}

	public void setChosenNum(int chosenNum) {
		this.chosenNum = chosenNum;
	}

	public List<SubGoods> getChosenSGList() {
		return chosenSGList;
	}

	public void setChosenSGList(List<SubGoods> chosenSGList) {
		this.chosenSGList = chosenSGList;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((gId == null) ? 0 : gId.hashCode());
		result = prime * result + ((ids == null) ? 0 : ids.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChosenGoods other = (ChosenGoods) obj;
		if (gId == null) {
			if (other.gId != null)
				return false;
		} else if (!gId.equals(other.gId))
			return false;
		if (ids == null) {
			if (other.ids != null)
				return false;
		} else if (!ids.equals(other.ids))
			return false;
		return true;
	}

	public List<Option> getChosenOptList() {
		return chosenOptList;
	}

	public void setChosenOptList(List<Option> chosenOptList) {
		this.chosenOptList = chosenOptList;
	}

	/**
	 * Renames the parent Goods, not this object, so every selection that shares that parent sees
	 * the new name.
	 */
	@Override
	public void setgName(String name) {
		parent.setgName(name);

	}

	@Override
	public String getgName() {
		return parent.getgName();
	}

	@Override
	public String getUnit() {
		return parent.getUnit();
	}

	@Override
	public void setUnit(String unit) {
		parent.setUnit(unit);
	}

}
