/*
 * Empty marker interface with no methods; implementing it adds no behavior.
 */
package com.mironor.ideliver.api;

public interface DialogLimit {
	
}
