package com.mironor.ideliver.bean;

/**
 * 状态更新: ResponseUpdatedStamp 为最新的反馈回复时间戳，与本地保存的不同表示有新回复
 */
public class UpdateInfo {
	public String ResponseUpdatedStamp;
}
