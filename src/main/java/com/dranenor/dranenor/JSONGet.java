/*
 * Reads values from org.json objects without throwing. Each getter returns a default (empty
 * string, 0 or false) when the key is missing or the value does not convert.
 */
package com.dranenor.dranenor;

import android.annotation.SuppressLint;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

public class JSONGet {
	
	public static final int getInt( String name, JSONObject jsonObject ) {
		int result = 0;
		try {
			result = Integer.parseInt( getString( name, jsonObject ) );
		} catch ( Exception ex )
		{}
		return( result );
	}
	
	public final static String getString( String name, JSONObject jsonObject ) {
		String result = "";
		try {
			try {
				result = jsonObject.getString( name );
			} catch ( Exception ex ) {
				result = Integer.toString( jsonObject.getInt( name ) );
			}
			// Unescapes twice, so a stored double backslash followed by n becomes a real newline.
			result = StringEscapeUtils.unescapeJava( StringEscapeUtils.unescapeJava( result ) );
		}
		catch ( Exception ex )
		{}
		return( result );
	}
	
	@SuppressLint("DefaultLocale") public final static boolean getBool( String name, JSONObject jsonObject ) {
		boolean result = false;
		try {
			String stringValue = getString( name, jsonObject );
			// Case-insensitive, so TRUE and True count, while 1 and yes do not.
			if ( stringValue.toLowerCase().equals( "true" ) )
				result = true;
		} catch ( Exception ex )
		{}
		return( result );
	}
	
}
