/*
 * An immutable chat message holding its text, its date string and whether it was received.
 */
package com.dranenor.dranenor;

public class UserMessage {
	final public String body;
	final public String date;
	final public Boolean isIncoming;
	
	public UserMessage( String body, String date, Boolean isIncoming ) {
		this.body = body;
		this.date = date;
		this.isIncoming = isIncoming;
	}
}
