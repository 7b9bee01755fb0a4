/*
 * Base class that makes every bean Serializable and gives subclasses the version id 1L.
 */
package com.mellenor.bean;

import java.io.Serializable;

public class SuperBean implements Serializable {

	protected static final long serialVersionUID = 1L;
	
}
