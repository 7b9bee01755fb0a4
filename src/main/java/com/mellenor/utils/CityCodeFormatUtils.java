/*
 * Declares an empty utility class with no fields or methods.
 */
package com.mellenor.utils;

public class CityCodeFormatUtils {
}
