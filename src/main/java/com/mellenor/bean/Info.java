/*
 * Serializable holder for a data value and an optional origin Class; the one-argument and
 * no-argument constructors leave origin null.
 */
package com.mellenor.bean;

public class Info<T> extends SuperBean {
	
	private T data;
	
	private Class origin;

	public Info(T data) {
		super();
		this.data = data;
	}

	public Info(T data, Class ori) {
		super();
		this.data = data;
		origin = ori;
	}
	
	public Info(){};

	public Class getOriginClzz() {
		return origin;
	}

	public void setOrigin(Class origin) {
		this.origin = origin;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

}
