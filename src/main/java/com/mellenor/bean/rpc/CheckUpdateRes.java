/*
 * Holds the reply to an update check: whether a newer build exists, its name, size, release time,
 * notes and download link.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 检查版本更新的结果: isUpdate 大于 0 表示有新版本; size 以 KB 计, releaseTime 为秒级时间戳;
 * updateInfo 中的 <LF> 表示换行。
 */
public class CheckUpdateRes extends SuperBean {

	private int isUpdate;
	private String versionName = "";
	/**
	 * Because the value is in KB, dividing by 1024 gives MB; for example, 2048 shows as 2.0 MB.
	 */
	private long size;
	/**
	 * The value is in seconds, so multiply it by 1000 before passing it to millisecond APIs such
	 * as java.util.Date; for example, 1000 becomes 1000000.
	 */
	private long releaseTime;
	/**
	 * Replace the literal <LF> markers with real line breaks before showing this text.
	 */
	private String updateInfo = "";
	private String downloadUrl = "";

	public int getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(int isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(long releaseTime) {
		this.releaseTime = releaseTime;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
