/*
 * Turns a past Date into a short relative label. It compares calendar fields of now and that date
 * from years down to minutes, and stops at the first unit whose difference is positive.
 */
package com.dranenor.dranenor;

import java.util.Calendar;
import java.util.Date;

public class DateConverter {

	/**
	 * Fields are compared, not elapsed time: 23:50 yesterday against 00:10 today gives yesterday,
	 * and 10:59 against 11:01 the same day gives 1 hour ago. A null date throws inside the try, so
	 * the empty string is returned.
	 */
	public static String getDeltaDate( Date date ) {
		String result = "";
		try {
			Calendar now = Calendar.getInstance();
			Calendar past = Calendar.getInstance();
			past.setTime( date );
	        
			// check years
	        int deltaValue = now.get( Calendar.YEAR ) - past.get( Calendar.YEAR );
	        if ( deltaValue > 0 ) {
	        	if ( deltaValue > 1 )
	        		result = Integer.toString( deltaValue ) + " years ago";
	        	else
	        		result = "last year";
	        } else {
	        	// check days
	        	deltaValue = now.get( Calendar.DAY_OF_YEAR ) - past.get( Calendar.DAY_OF_YEAR );
	        	if ( deltaValue > 0 ) {
	        		if ( deltaValue > 1 )
	        			result = Integer.toString( deltaValue ) + " days ago";
	        		else
	        			result = "yesterday";
	        	} else {
	        		// check hours
	        		deltaValue = now.get( Calendar.HOUR_OF_DAY ) - past.get( Calendar.HOUR_OF_DAY );
	            	if ( deltaValue > 0 ) {
	            		if ( deltaValue > 1 )
	            			result = Integer.toString( deltaValue ) + " hours ago";
	            		else
	            			result = "1 hour ago";
	            	} else {
	            		// check minutes
		        		deltaValue = now.get( Calendar.MINUTE ) - past.get( Calendar.MINUTE );
		            	if ( deltaValue > 0 ) {
		            		if ( deltaValue > 1 )
		            			result = Integer.toString( deltaValue ) + " minutes ago";
		            		else
		            			result = "1 minute ago";
		            	} else {
		            		// Also reached when every compared difference is zero or negative.
		            		result = "now";
		            	}
	            	}
	        	}
	        }
		} catch ( Exception ex )
		{}
        return( result );
	}
	
}
