package com.mellenor.bean;

/**
 * 接口返回: code(1 成功), msg, 以及单个对象 bean。
 * Callers read the fields directly or through the accessors.
 */
public class CodeResult<T> {

	public int code;
	public String msg;
	public T bean;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getBean() {
		return bean;
	}

	public void setBean(T bean) {
		this.bean = bean;
	}
}
