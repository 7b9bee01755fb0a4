/*
 * Declares an empty class with no fields or methods.
 */
package com.mironor.ideliver.util;

public class HttpAsynTask
{

}
