/*
 * Menu item bean holding catalogue data (id, name, price, unit, pictures, sales), its option
 * groups and sub-goods, and the current selection (count, chosen sub-goods and options). It
 * implements IChoose directly, so a cart can hold either a Goods or a ChosenGoods wrapping one,
 * and ChosenGoods reads and writes this object's name and unit. Equality and hashing use gId and
 * gName, and the getClass check means a Goods never equals a ChosenGoods.
 */
package com.mellenor.bean;

import java.util.ArrayList;
import java.util.List;

public class Goods extends SuperBean implements IChoose {
	/** 商品Id */
	private String gId;
	/** 图片 */
	private String picUrl;
	/** 商品名称 */
	private String gName;
	/** 商品单价 */
	private float price;
	/** 商品单位(份/杯/盒)*/
	private String unit;
	/** 商品状态*/
	private int state;
	/** 当前选中的商品数量 */
	private int chosenNum;
	/** 当前该品种商品被订购的分量*/
	private List<SubGoods> chosenSGList = new ArrayList<SubGoods>();
	/** 当前该商品被勾选的选项*/
	private List<Option> chosenOptList = new ArrayList<Option>();
	/** 月销售量*/
	private int saleNum;
	/** 销售页面的URL地址*/
	private String salesUrl;
	/** 详细页面的图片*/
	private String detailPic;
	/**
	 * The list fields start empty rather than null, but their setters accept any list, null
	 * included.
	 */
	private List<String> detailList = new ArrayList<String>();
	/**
	 * Starts null, unlike the list fields around it.
	 */
	private OptionGroup specGroup;
	private List<OptionGroup> optGList = new ArrayList<OptionGroup>();
	private List<SubGoods> subGList = new ArrayList<SubGoods>();
	private boolean subGoodsRequired;
	
	//来源位置,默认值为-1
	private int position = -1;
	//插入位置,默认值为-1
	private int insertPos = -1;
		
	/**
	 * position and insertPos stay -1 until a setter assigns them, so -1 can be read as unset.
	 */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getInsertPos() {
		return insertPos;
	}

	public void setInsertPos(int insertPos) {
		this.insertPos = insertPos;
	}
	
	public String getgId() {
		return gId;
	}

	public void setgId(String gId) {
		this.gId = gId;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getgName() {
		return gName;
	}

	public void setgName(String gName) {
		this.gName = gName;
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
	
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	public int getSaleNum() {
		return saleNum;
	}

	public void setSaleNum(int saleNum) {
		this.saleNum = saleNum;
	}

	public String getSalesUrl() {
		return salesUrl;
	}

	public void setSalesUrl(String salesUrl) {
		this.salesUrl = salesUrl;
	}

	public String getDetailPic() {
		return detailPic;
	}

	public void setDetailPic(String detailPic) {
		this.detailPic = detailPic;
	}

	public List<String> getDetailList() {
		return detailList;
	}

	public void setDetailList(List<String> detailList) {
		this.detailList = detailList;
	}
	
	public OptionGroup getSpecGroup() {
		return specGroup;
	}

	public void setSpecGroup(OptionGroup specGroup) {
		this.specGroup = specGroup;
	}

	public List<OptionGroup> getOptGList() {
		return optGList;
	}

	public void setOptGList(List<OptionGroup> optGList) {
		this.optGList = optGList;
	}

	public List<SubGoods> getSubGList() {
		return subGList;
	}

	public void setSubGList(List<SubGoods> subGList) {
		this.subGList = subGList;
	}
	
	public boolean isSubGoodsRequired() {
		return subGoodsRequired;
	}

	public void setSubGoodsRequired(boolean subGoodsRequired) {
		this.subGoodsRequired = subGoodsRequired;
	}

	/**
	 * Combines gId and gName with the usual multiplier 31. setNames and setgName both change
	 * gName, so renaming a Goods stored in a HashSet or used as a HashMap key changes its hash and
	 * strands it.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result =
				prime * result + ((gId == null) ? 0 : gId.hashCode());
		result =
				prime * result + ((gName == null) ? 0 : gName.hashCode());
		return result;
	}

	/**
	 * Null-safe match on both gId and gName; two Goods with the same id but different names are
	 * unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Goods other = (Goods) obj;
		if (gId == null) {
			if (other.gId != null)
				return false;
		} else if (!gId.equals(other.gId))
			return false;
		if (gName == null) {
			if (other.gName != null)
				return false;
		} else if (!gName.equals(other.gName))
			return false;
		return true;
	}
	
	@Override
	public List<Option> getChosenOptList() {
		return chosenOptList;
	}
	
	@Override
	public List<SubGoods> getChosenSGList() {
		return chosenSGList;
	}
	
	/**
	 * For a plain Goods the ids are the goods id itself: getIds returns gId and setIds discards
	 * its argument, so only ChosenGoods carries distinct extra ids.
	 */
	@Override
	public String getIds() {
		return gId;
	}

	@Override
	public void setIds(String ids) {
		
	}
	
	@Override
	public int getChosenNum() {
		return chosenNum;
	}

	@Override
	public void setChosenNum(int chosenNum) {
		this.chosenNum = chosenNum;
	}

	/**
	 * names and gName share one field here, so setNames and setgName can be used in place of each
	 * other.
	 */
	@Override
	public void setNames(String names) {
		//将名字切换成商品名
		gName = names;
	}

	@Override
	public String getNames() {
		//将名字切换成商品名
		return gName;
	}
}
