/*
 * Holds one goods entry from a category: its identity, name, price and display fields. It also
 * holds what can be chosen for it: one spec group, several option groups and several sub-goods
 * (package) entries. Separately, it keeps the options and sub-goods picked so far and a chosen
 * count. It implements IChoose itself, with ids and names mapped onto gId and gName, so it can
 * stand wherever an IChoose is expected, beside ChosenGoods. Equality and hashing use gId and
 * gName only, so price, picks and counts never affect matching in collections.
 */
package com.mellenor.model;

import com.mellenor.bean.SuperBean;

import java.util.ArrayList;
import java.util.List;

public class Goods extends SuperBean implements IChoose {
	private static final long serialVersionUID = 1L;
	private String gId;// 商品ID
	private String picUrl;// 商品图片URL:string
	private String gName;// 商品名称:string
	private float price;// 商品价格
	private String unit;// 商品单位 杯 份 句 随意写
	private int state;// 商品是否显示：int
	private int saleNum;// 商品的售出数量的显示：int
	private String salesUrl;// 商品销售图片的URL：string
	private String detailPic;// 商品详描述图片URL：string(s）
	private List<String> detailList = new ArrayList<String>(); // 促销图片
	private OptionGroup specGroup; // 商品规格
	private boolean subGoodsRequired;// 是否必须选择商品属性(套餐属性)
	private List<OptionGroup> optGList = new ArrayList<OptionGroup>(); // 商品的选项(许多个)
	private List<SubGoods> subGList = new ArrayList<SubGoods>(); // 商品的套餐属性(许多个)

	/**
	 * These two lists hold the current picks, while optGList and subGList hold what is offered.
	 * ChosenGoods keeps its own separate pair of pick lists.
	 */
	private List<SubGoods> chosenSGList = new ArrayList<SubGoods>(); // 商品的套餐属性
	private List<Option> chosenOptList = new ArrayList<Option>(); // 选择了的商品的规格

	/**
	 * Both position and insertPos stay at -1 until their setters are called.
	 */
	private int position = -1; // 在分类列表中的位置
	/**
	 * Defaults to 0 and changes only through setChosenNum.
	 */
	private int chosenNum; // 已选择数量
	private int insertPos = -1; // 已添加到购物车中的第几条(它自己)的位置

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
	 * Mixes only gId and gName, matching equals. A Goods renamed while it is a key in a HashMap or
	 * HashSet will not be found under its new hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((gId == null) ? 0 : gId.hashCode());
		result = prime * result + ((gName == null) ? 0 : gName.hashCode());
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
	 * Always returns gId, because setIds never stores anything, so for a plain Goods the ids key
	 * and the goods id cannot differ.
	 */
	@Override
	public String getIds() {
		return gId;
	}

	/**
	 * Leaves the object unchanged whatever is passed in.
	 */
	@Override
	public void setIds(String ids) {
		// ids 即 gId，此处不做设置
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
	 * Writes gName, so calling it also changes this object's equality and hash code.
	 */
	@Override
	public void setNames(String names) {
		this.gName = names;
	}

	@Override
	public String getNames() {
		return gName;
	}

}
