/*
 * Holds a venue's details as public string fields filled once, in the constructor, from a
 * JSONObject. Each field reads the key of the same name through JSONGet.
 */
package com.dranenor.dranenor;

import org.json.JSONObject;

public class Venue {

	public String id;
	public String type_cd;
	public String status_cd;
	public String name;
	public String display_name;
	public String description;
	public String address_1;
	public String address_2;
	public String city;
	public String state_province;
	public String postal_cd;
	public String country_cd;
	public String phone;
	public String website;
	public String email;
	public String last_updated_datetime;
	public String latitude;
	public String longitude;
	public String distance;

	/**
	 * There is no try block here, unlike UserProfile.parse, so an exception from any read leaves
	 * the constructor and no Venue is built.
	 */
	public Venue(JSONObject obj) {
		id = JSONGet.getString("id", obj);
		type_cd = JSONGet.getString("type_cd", obj);
		status_cd = JSONGet.getString("status_cd", obj);
		name = JSONGet.getString("name", obj);
		display_name = JSONGet.getString("display_name", obj);
		description = JSONGet.getString("description", obj);
		address_1 = JSONGet.getString("address_1", obj);
		address_2 = JSONGet.getString("address_2", obj);
		city = JSONGet.getString("city", obj);
		state_province = JSONGet.getString("state_province", obj);
		postal_cd = JSONGet.getString("postal_cd", obj);
		country_cd = JSONGet.getString("country_cd", obj);
		phone = JSONGet.getString("phone", obj);
		website = JSONGet.getString("website", obj);
		email = JSONGet.getString("email", obj);
		last_updated_datetime = JSONGet.getString("last_updated_datetime", obj);
		// Latitude, longitude and distance stay strings, so any numeric use needs a conversion by
		// the caller.
		latitude = JSONGet.getString("latitude", obj);
		longitude = JSONGet.getString("longitude", obj);
		distance = JSONGet.getString("distance", obj);
	}
}
