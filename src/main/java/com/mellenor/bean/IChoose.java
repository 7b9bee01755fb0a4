/*
 * Common view of a cart line, implemented by Goods and ChosenGoods, so cart code can read ids,
 * price, count, chosen sub-goods and options without knowing which of the two it holds.
 */
package com.mellenor.bean;

import java.util.List;

public interface IChoose {
	public String getIds();

	public void setIds(String ids);

	public float getPrice();

	public void setPrice(float price);

	public int getChosenNum();

	public void setChosenNum(int chosenNum);

	public List<SubGoods> getChosenSGList();

	public List<Option> getChosenOptList();

	public void setNames(String names);

	public String getNames();
	
	public void setUnit(String unit);
	
	public String getUnit();

	public String getgName();

	public void setgName(String name);

	public void setgId(String id);

	public String getgId();
}
