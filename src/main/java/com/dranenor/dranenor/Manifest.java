/*
 * Declares one custom permission name as a string constant.
 */
package com.dranenor.dranenor;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE="com.dranenor.dranenor.permission.C2D_MESSAGE";
    } 
}
