/*
 * Serializable goods category node with type id, name, level and parent id; every value, including
 * Num, is a string.
 */
package com.mironor.ideliver.bean;

import java.io.Serializable;

public class GoodsCategory implements Serializable {

	private static final long serialVersionUID = 1L;
	public String TypeId;
	public String TypeName;
	public String LevelId;
	public String ParentId;
	/**
	 * 商品分类里面的商品分类下面的商品数量
	 */
	public String Num;

}
