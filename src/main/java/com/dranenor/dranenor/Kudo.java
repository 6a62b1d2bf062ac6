/*
 * Builds one kudo record from a JSON object through JSONGet, so absent keys become empty strings
 * or 0. The fields match Comment's except that there is no body.
 */
package com.dranenor.dranenor;

import org.json.JSONObject;

public class Kudo {
	public String id;
	public String target_post_id;
	public String app_user_id;
	public String display_name;
	public String profile_image_url;
	public int profile_image_width;
	public int profile_image_height;
	public int profile_image_rotation;
	public String venue_id;
	public String venue_name;
	public String posted_datetime;
	
	public Kudo( JSONObject elm ) {
		this.id = JSONGet.getString( "id", elm );
		this.target_post_id = JSONGet.getString( "target_post_id", elm );
		this.app_user_id = JSONGet.getString( "app_user_id", elm );
		this.display_name = JSONGet.getString( "display_name", elm );
		this.profile_image_url = JSONGet.getString( "profile_image_url", elm );
		this.profile_image_width = JSONGet.getInt( "profile_image_width", elm );
		this.profile_image_height = JSONGet.getInt( "profile_image_height", elm );
		// Read from the key profile_image_rotate.
		this.profile_image_rotation = JSONGet.getInt( "profile_image_rotate", elm );
		this.venue_id = JSONGet.getString( "venue_id" , elm );
		this.venue_name = JSONGet.getString( "venue_name" , elm );
		// Stored as the raw server string without date parsing.
		this.posted_datetime = JSONGet.getString( "posted_datetime" , elm );
	}
}
