/*
 * Common contract for entries in the cart's goods list, implemented by both Goods and ChosenGoods.
 * It exposes the chosen count, the chosen sub-goods and options, an ids/names pair, and the goods
 * id, name, unit and price.
 */
package com.mellenor.model;

import java.util.List;

public interface IChoose {
	public int getChosenNum();

	public void setChosenNum(int chosenNum);

	public List<SubGoods> getChosenSGList();

	public List<Option> getChosenOptList();

	public void setNames(String names);

	public String getNames();

	public void setIds(String ids);

	public String getIds();

	public String getgId();

	public void setgId(String gId);

	public void setgName(String gName);

	public String getgName();

	public float getPrice();

	public String getUnit();

	public void setUnit(String unit);

	public void setPrice(float price);

}
