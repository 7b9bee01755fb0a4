package com.selrizo;

/**
 * QuickReturn 快速返回接口
 * 
 */
public interface IQuickReturn {

	/**
	 * 初始化quick return监听
	 * 
	 */
	public void initQuickReturn();

	/**
	 * 显示或隐藏quick return view
	 * 
	 */
	public void makeQuickReturn();
}
