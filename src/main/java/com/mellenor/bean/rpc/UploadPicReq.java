/*
 * Names the record a picture belongs to and its type code. id starts as an empty string and typeId
 * starts at 0.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 上传图片的请求参数: 图片所属的记录与类型
 */
public class UploadPicReq extends SuperBean {

	private String id = "";
	private int typeId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
}
