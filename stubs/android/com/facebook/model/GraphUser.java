package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's signed-in user (the SDK can't be had here): the identity that a
 * run or a test gives to Session.signInAs, read through the members the app calls.
 */
public class GraphUser {
	private final Map<String, String> properties = new HashMap<String, String>();

	public GraphUser( String id, String firstName, String lastName, String email, String birthday, String gender, String pictureUrl ) {
		properties.put( "id", id );
		properties.put( "first_name", firstName );
		properties.put( "last_name", lastName );
		properties.put( "email", email );
		properties.put( "birthday", birthday );
		properties.put( "gender", gender );
		// Kept as a plain URL string; the Graph API gives picture as an object with the URL under
		// data.
		properties.put( "picture", pictureUrl );
	}

	public String getId() {
		return properties.get( "id" );
	}

	public String getFirstName() {
		return properties.get( "first_name" );
	}

	public String getLastName() {
		return properties.get( "last_name" );
	}

	public String getBirthday() {
		return properties.get( "birthday" );
	}

	public Object getProperty( String name ) {
		return properties.get( name );
	}
}
