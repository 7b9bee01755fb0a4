package com.mellenor.bean;

/**
 * Counts plus one page of entries. The counts are stored as received and are not checked against
 * each other.
 */
public class Comments extends SuperBean {

	private int allNum;

	private int goodNum;

	private int midNum;

	private int badNum;

	private int page;

	private CommentsCon[] list;

	/**
	 * @return the allNum
	 */
	public int getAllNum() {
		return allNum;
	}

	/**
	 * @param allNum
	 *            the allNum to set
	 */
	public void setAllNum(int allNum) {
		this.allNum = allNum;
	}

	/**
	 * @return the goodNum
	 */
	public int getGoodNum() {
		return goodNum;
	}

	/**
	 * @param goodNum
	 *            the goodNum to set
	 */
	public void setGoodNum(int goodNum) {
		this.goodNum = goodNum;
	}

	/**
	 * @return the midNum
	 */
	public int getMidNum() {
		return midNum;
	}

	/**
	 * @param midNum
	 *            the midNum to set
	 */
	public void setMidNum(int midNum) {
		this.midNum = midNum;
	}

	/**
	 * @return the badNum
	 */
	public int getBadNum() {
		return badNum;
	}

	/**
	 * @param badNum
	 *            the badNum to set
	 */
	public void setBadNum(int badNum) {
		this.badNum = badNum;
	}

	/**
	 * @return the page
	 */
	public int getPage() {
		return page;
	}

	/**
	 * @param page
	 *            the page to set
	 */
	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * @return the list
	 */
	public CommentsCon[] getList() {
		return list;
	}

	/**
	 * @param list
	 *            the list to set
	 */
	public void setList(CommentsCon[] list) {
		this.list = list;
	}

	/**
	 * list prints as an array reference, not its elements.
	 */
	@Override
	public String toString() {
		return "Comments [allNum=" + allNum + ", goodNum=" + goodNum
				+ ", midNum=" + midNum + ", badNum=" + badNum + ", page="
				+ page + ", list=" + list + "]";
	}
}
