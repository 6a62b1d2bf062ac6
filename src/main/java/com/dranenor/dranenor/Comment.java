/*
 * Builds one comment record from a JSON object by reading each key through JSONGet, so a missing
 * or unreadable key leaves an empty string or 0 rather than throwing.
 */
package com.dranenor.dranenor;

import org.json.JSONObject;

public class Comment {
	public String id;
	public String target_post_id;
	public String body;
	public String app_user_id;
	public String display_name;
	public String profile_image_url;
	public int profile_image_width;
	public int profile_image_height;
	public String venue_id;
	public String venue_name;
	/**
	 * Kept as the raw server string; it is not parsed into a date here.
	 */
	public String posted_datetime;
	/**
	 * Filled from the JSON key profile_image_rotate, not profile_image_rotation.
	 */
	public int profile_image_rotation;
	
	public Comment( JSONObject commentsElm ) {
		this.id = JSONGet.getString( "id", commentsElm );
		this.target_post_id = JSONGet.getString( "target_post_id", commentsElm );
		this.body = JSONGet.getString( "body", commentsElm );
		this.app_user_id = JSONGet.getString( "app_user_id", commentsElm );
		this.display_name = JSONGet.getString( "display_name", commentsElm );
		this.profile_image_url = JSONGet.getString( "profile_image_url", commentsElm );
		this.profile_image_width = JSONGet.getInt( "profile_image_width", commentsElm );
		this.profile_image_height = JSONGet.getInt( "profile_image_height", commentsElm );
		this.venue_id = JSONGet.getString( "venue_id", commentsElm );
		this.venue_name = JSONGet.getString( "venue_name", commentsElm );
		this.posted_datetime = JSONGet.getString( "posted_datetime", commentsElm );
		this.profile_image_rotation = JSONGet.getInt( "profile_image_rotate", commentsElm );
	}
}
