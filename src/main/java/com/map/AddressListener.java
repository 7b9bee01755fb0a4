/*
 * Callback through which a resolved MyAddress is handed to listening code.
 */
package com.map;

public interface AddressListener {
	public void onAddress(MyAddress address);
}
