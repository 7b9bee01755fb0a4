/*
 * Bean for an address record whose coordinates are strings. equals and hashCode read only
 * addrName, lat and lng, and use the private same helper for comparisons that tolerate null.
 * toString prints a subset of the fields.
 */
package com.mellenor.bean;

/**
 * 收货地址或搜索到的地址。sex: 1 先生, 2 女士。
 * Equality uses addrName, lat and lng, so the same place found twice counts once.
 */
public class MyAddress extends SuperBean {

	private String addrId;
	private String addrName;
	private String street;
	private String contact;
	private int sex;
	private String phone;
	private String cityCode;
	private String cityName;
	/**
	 * lat and lng are compared as text, so "30.5" and "30.50" count as different addresses even
	 * though the numbers match.
	 */
	private String lat;
	private String lng;
	private int state;

	public String getAddrId() {
		return addrId;
	}

	public void setAddrId(String addrId) {
		this.addrId = addrId;
	}

	public String getAddrName() {
		return addrName;
	}

	public void setAddrName(String addrName) {
		this.addrName = addrName;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public int hashCode() {
		// Multiplier-31 hash over the same three fields that equals reads, where a null field adds
		// 0. With all three null: 1*31 = 31, 31*31 = 961, 961*31 = 29791.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((addrName == null) ? 0 : addrName.hashCode());
		result = prime * result + ((lat == null) ? 0 : lat.hashCode());
		result = prime * result + ((lng == null) ? 0 : lng.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		MyAddress other = (MyAddress) obj;
		// Fields that equals does not read, such as addrId, phone or state, may differ between
		// equal objects. Changing addrName, lat or lng while the object is in a HashSet leaves it
		// under the old hash.
		return same(addrName, other.addrName) && same(lat, other.lat) && same(lng, other.lng);
	}

	/**
	 * Two nulls match; null and non-null do not.
	 */
	private static boolean same(String a, String b) {
		return (a == null) ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		// street, cityCode and state are left out of the text.
		return "MyAddress [addrId=" + addrId + ", addrName=" + addrName + ", contact=" + contact
				+ ", sex=" + sex + ", phone=" + phone + ", cityName=" + cityName + ", lat=" + lat
				+ ", lng=" + lng + "]";
	}
}
