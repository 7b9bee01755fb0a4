/*
 * Goods item with an optional extended property choice. equals and hashCode both use
 * ExtendedPropId, GoodsCode and GoodsName, so hash-based collections key entries on that trio.
 * clone is shallow, so PropList is shared with the copy. getGoodsProp finds one property by PropId
 * in PropList.
 */
package com.mironor.ideliver.bean;

public class Goods implements Cloneable {
	public String PicUrl;
	public String GoodsCode;
	public String GoodsName;
	public String LogoUrl;
	public String GoodsID;
	public String SalePrice;// 价格
	public String Unit;
	public String SendPieces;// 购物车中件数
	public String Status;
	public String DetailPicUrl;
	/**
	 * Starts at -1 and keeps that value until setBookPieces is called.
	 */
	private int bookPieces = -1;
	private String ExtendedPropId = null;
	private String ExtendedPropName = null;
	/**
	 * Starts at 0, while ExtendedPropId and ExtendedPropName start null, until their setters run.
	 */
	private float ExtendedPropQtum = 0;

	public int getBookPieces() {
		return bookPieces;
	}

	public void setBookPieces(int bookPieces) {
		this.bookPieces = bookPieces;
	}

	public String getExtendedPropId() {
		return ExtendedPropId;
	}

	public void setExtendedPropId(String value) {
		ExtendedPropId = value;
	}

	public String getExtendedPropName() {
		return ExtendedPropName;
	}

	public void setExtendedPropName(String value) {
		ExtendedPropName = value;
	}

	public float getExtendedPropQtum() {
		return ExtendedPropQtum;
	}

	public void setExtendedPropQtum(float value) {
		ExtendedPropQtum = value;
	}

	public GoodsProp PropList[] = null;

	/**
	 * Reports only whether PropList is non-null; an empty array still returns true.
	 */
	public boolean HasExtProp() {
		return PropList == null ? false : true;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// 浅拷贝
		return super.clone();
	}

	/**
	 * Linear scan returning the first PropList entry whose PropId equals PropID, or null when
	 * PropList is null or has no match; a null PropID throws NullPointerException as soon as the
	 * list has an element.
	 */
	public GoodsProp getGoodsProp(String PropID) {
		if (PropList != null) {
			for (GoodsProp gp : PropList) {
				if (PropID.equals(gp.PropId)) {
					return gp;
				}
			}
		}
		return null;
	}

	@Override
	public int hashCode() {
		// Standard 31-based combination of the same three fields equals compares, so equal objects
		// get equal hashes; a null field contributes 0.
		final int prime = 31;
		int result = 1;
		// 当我们设置商品不同的扩展属性时候 认为不同样的商品
		result = prime * result
				+ ((ExtendedPropId == null) ? 0 : ExtendedPropId.hashCode());

		result = prime * result
				+ ((GoodsCode == null) ? 0 : GoodsCode.hashCode());
		result = prime * result
				+ ((GoodsName == null) ? 0 : GoodsName.hashCode());
		return result;
	}

	/**
	 * Exact class match is required, so a subclass instance never equals a Goods; two nulls in a
	 * field count as equal.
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
		if (ExtendedPropId == null) {
			if (other.ExtendedPropId != null)
				return false;
		} else if (!ExtendedPropId.equals(other.ExtendedPropId))
			return false;
		if (GoodsCode == null) {
			if (other.GoodsCode != null)
				return false;
		} else if (!GoodsCode.equals(other.GoodsCode))
			return false;
		if (GoodsName == null) {
			if (other.GoodsName != null)
				return false;
		} else if (!GoodsName.equals(other.GoodsName))
			return false;
		return true;
	}
}
