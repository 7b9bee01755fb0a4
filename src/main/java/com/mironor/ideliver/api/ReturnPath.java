package com.mironor.ideliver.api;

/**
 * 用来辅助设置 返回到哪个页面
 */
public interface ReturnPath {

	/**
	 * Implementations hold the page to return to. cleanPath is there to drop it once it is no
	 * longer needed.
	 */
	public void setReturnPath(Class<?> cls);

	public Class<?> getReturnPath();

	// 不需要设置了之后 设置为null
	public void cleanPath();

}
