/*
 * Holds one user's profile and login details as plain mutable strings, all set at once by the
 * constructor.
 */
package com.dranenor.dranenor;

public class UserData {
	public	String	firstName;
	public	String	lastName;
	public	String	type;
	public	String	id;
	public	String	email;
	public	String	birthday;
	public	String	token;
	public	String	occupation;
	public	String	gender;
	
	public UserData( String firstName, String lastName, String type, String id, String email, String birthday, String token, String occupation, String gender ) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.type = type;
		this.id = id;
		this.email = email;
		this.birthday = birthday;
		this.token = token;
		this.occupation = occupation;
		this.gender = gender;
	}
	
	/**
	 * Resets every field to an empty string except type, which is set to none.
	 */
	public void clear() {
		this.firstName = "";
		this.lastName = "";
		this.type = "none";
		this.id = "";
		this.email = "";
		this.birthday = "";
		this.token = "";
		this.occupation = "";
		this.gender = "";
	}
	
}
