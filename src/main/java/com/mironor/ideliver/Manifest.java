/*
 * Holds this package's JPush message permission name as a constant.
 */
package com.mironor.ideliver;

public final class Manifest { 
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.mironor.ideliver.permission.JPUSH_MESSAGE";
    }
}
