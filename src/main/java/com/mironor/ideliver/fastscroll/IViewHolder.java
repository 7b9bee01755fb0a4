/*
 * Declares a single no-argument load callback for implementers to fill in.
 */
package com.mironor.ideliver.fastscroll;

public interface IViewHolder {
	void load();
}
