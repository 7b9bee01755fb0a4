/*
 * Business-area record with code, name and shop count. Equality and hashing use only ScopeCode and
 * ScopeName, so two entries differing only in ShopCount are treated as the same key in sets and
 * maps.
 */
package com.mironor.ideliver.bean;

/**
 * 某个商圈
 * 
 * 
 */
public class ShopScope {
	public String ScopeCode;
	public String ScopeName;
	public String ShopCount;

	public ShopScope() {

	}

	/**
	 * Stores the three arguments as given, with no validation.
	 */
	public ShopScope(String ScopeCode, String ScopeName, String ShopCount) {

		this.ScopeCode = ScopeCode;
		this.ScopeName = ScopeName;
		this.ShopCount = ShopCount;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((ScopeCode == null) ? 0 : ScopeCode.hashCode());
		result = prime * result
				+ ((ScopeName == null) ? 0 : ScopeName.hashCode());
		return result;
	}

	/**
	 * Exact class match is required; two null codes or names compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ShopScope other = (ShopScope) obj;
		if (ScopeCode == null) {
			if (other.ScopeCode != null)
				return false;
		} else if (!ScopeCode.equals(other.ScopeCode))
			return false;
		if (ScopeName == null) {
			if (other.ScopeName != null)
				return false;
		} else if (!ScopeName.equals(other.ScopeName))
			return false;
		return true;
	}
	

}
