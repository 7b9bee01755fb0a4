/*
 * Serializable holder that pairs a data value with the Class it came from; both fields are
 * package-private.
 */
package com.mellenor.bean;

public class FmInfoBean<T> extends SuperBean {

	T data;
	
	//传递信息的Bean最初来自哪个类
	Class originClzz;
	
	public FmInfoBean(T data, Class ori){
		this.data = data; originClzz = ori;
	}
	
	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public Class getOriginClzz() {
		return originClzz;
	}

	public void setOriginClzz(Class originClzz) {
		this.originClzz = originClzz;
	}
	
}
