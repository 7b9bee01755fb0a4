package com.mellenor.bean;

/**
 * Plain holder for an advert's image, link and share texts. All fields start null.
 */
public class AdDetails extends SuperBean {

	private String adImageUrl;

	private String adDetailUrl;

	private String shareADImage;

	private String shareADTitle;

	private String shareADText;

	/**
	 * @return the adImageUrl
	 */
	public String getAdImageUrl() {
		return adImageUrl;
	}

	/**
	 * @param adImageUrl
	 *            the adImageUrl to set
	 */
	public void setAdImageUrl(String adImageUrl) {
		this.adImageUrl = adImageUrl;
	}

	/**
	 * @return the adDetailUrl
	 */
	public String getAdDetailUrl() {
		return adDetailUrl;
	}

	/**
	 * @param adDetailUrl
	 *            the adDetailUrl to set
	 */
	public void setAdDetailUrl(String adDetailUrl) {
		this.adDetailUrl = adDetailUrl;
	}

	/**
	 * @return the shareADImage
	 */
	public String getShareADImage() {
		return shareADImage;
	}

	/**
	 * @param shareADImage
	 *            the shareADImage to set
	 */
	public void setShareADImage(String shareADImage) {
		this.shareADImage = shareADImage;
	}

	/**
	 * @return the shareADTitle
	 */
	public String getShareADTitle() {
		return shareADTitle;
	}

	/**
	 * @param shareADTitle
	 *            the shareADTitle to set
	 */
	public void setShareADTitle(String shareADTitle) {
		this.shareADTitle = shareADTitle;
	}

	/**
	 * @return the shareADText
	 */
	public String getShareADText() {
		return shareADText;
	}

	/**
	 * @param shareADText
	 *            the shareADText to set
	 */
	public void setShareADText(String shareADText) {
		this.shareADText = shareADText;
	}

	/**
	 * Lists every field and is meant for logging.
	 */
	@Override
	public String toString() {
		return "AdDetails [adImageUrl=" + adImageUrl + ", adDetailUrl="
				+ adDetailUrl + ", shareADImage=" + shareADImage
				+ ", shareADTitle=" + shareADTitle + ", shareADText="
				+ shareADText + "]";
	}

}
