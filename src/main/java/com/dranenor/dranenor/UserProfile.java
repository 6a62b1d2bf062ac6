/*
 * Holds a user's profile as public fields that start with defaults and are overwritten by parse.
 * parse reads each field from a JSONObject through JSONGet under a fixed key, in field order,
 * inside one try block. The first exception silently ends parsing: fields read before it keep
 * their new values, later ones keep what they held, and the code checks at the end are skipped.
 * When every read succeeds, those checks run last and force unknown purpose and display name type
 * codes back to their defaults.
 */
package com.dranenor.dranenor;

import org.json.JSONObject;

public class UserProfile {
	
	public String classNameOriginal = "";
	public String id = "";
	public String externalId = "";

	public String externalType = "";
	public String status = "";
	public String registeredDateTime = "";
	/**
	 * Read as an int, while most other values here, even age and is_active, are kept as strings.
	 */
	public int minutesSinceActive = 0;
	public String isActive = "";
	public String acceptedTermsConditionsVersion = "";

	public String description = "";
	public String birthDate = "";
	public String gender = "";
	public String occupation = "";

	public String firstName = "";
	public String lastName = "";
	public String email = "";
	public String displayName = "FN";
	public String imUserName = "";
	public String imPassword = "";
	public String imHostUrl = "";
	public String displayNameType = "";
	public String age = "";
	public String purpose = "S";
	public String profileImageUrl = "";
	public String profileImageWidth = "";
	public String profileImageHeight = "";
	public String notifications = "";
	public String state = "";
	/**
	 * Has no initializer, so it is 0 until parse reads profile_image_rotate.
	 */
	public int rotation;
	
	public String venueId = "";
	public String venueName = "";
	public boolean isFavorite = false;
	public int kudosTagId = 0;

	/**
	 * Can be called again on the same object; each call overwrites only the fields it reaches
	 * before any exception, so a failed call can leave old and new values mixed.
	 */
	public void parse(JSONObject obj)
	{
		try {

	      	classNameOriginal = JSONGet.getString("class_name_original", obj);
	       	id = JSONGet.getString("id", obj);
	       	externalId = JSONGet.getString("external_id", obj);
	
	       	externalType = JSONGet.getString("external_type_cd", obj);
	       	status = JSONGet.getString("status_cd", obj);
	       	registeredDateTime = JSONGet.getString("registeredDateTime", obj);
	       	minutesSinceActive = JSONGet.getInt("minutes_since_active", obj);
	       	isActive = JSONGet.getString("is_active", obj);
	       	acceptedTermsConditionsVersion = JSONGet.getString("accepted_terms_conditions_version", obj);
	
	       	description = JSONGet.getString("description", obj);
	       	birthDate = JSONGet.getString("birth_date", obj);
	       	gender = JSONGet.getString("gender", obj);
	       	occupation = JSONGet.getString("occupation", obj);
	
	       	firstName = JSONGet.getString("first_name", obj);
	       	lastName = JSONGet.getString("last_name", obj);
	       	email = JSONGet.getString("email", obj);
	       	displayName = JSONGet.getString("display_name", obj);
	       	imUserName = JSONGet.getString("im_username", obj);
	       	imPassword = JSONGet.getString("im_password", obj);
	       	imHostUrl = JSONGet.getString("im_host_url", obj);
	       	displayNameType = JSONGet.getString("display_name_type_cd", obj);
	       	age = JSONGet.getString("age", obj);
	       	purpose = JSONGet.getString("purpose_cd", obj);
	       	profileImageUrl = JSONGet.getString("profile_image_url", obj);
	       	profileImageWidth = JSONGet.getString("profile_image_width", obj);
	       	profileImageHeight = JSONGet.getString("profile_image_height", obj);
	       	notifications = JSONGet.getString("notifications_cd", obj);
	       	state = JSONGet.getString("state_cd", obj);
	       	venueName = JSONGet.getString("venue_name", obj);
	       	venueId = JSONGet.getString("venue_id", obj);
	       	
	       	isFavorite = JSONGet.getBool("isFavorite", obj);
	       	kudosTagId = JSONGet.getInt("kudosTagId", obj);
	       	
	       	rotation = JSONGet.getInt("profile_image_rotate", obj);
	       	
	       	// Only S and B are kept; any other code becomes S, e.g. "X" or "" gives "S".
	       	if( ! purpose.equals("S") && ! purpose.equals("B"))
	       		purpose = "S";
	       	// The same rule for the display name type: only FN or FNLN survive, anything else
	       	// becomes FN.
	       	if( ! displayNameType.equals("FN") && ! displayNameType.equals("FNLN"))
	       		displayNameType = "FN";
		}catch( Exception ex){			
		}
	}
}
