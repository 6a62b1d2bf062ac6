/*
 * Builds an in-app notification from a JSON object. Sender name, image, id and target come through
 * JSONGet, and generated_datetime is parsed into a Date.
 */
package com.dranenor.dranenor;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class Notification {
	public String name;
	public String body;
	public String type;
	public String url;
	public int rotation;
	public String id;
	public String target;
	public Date date;
	
	@SuppressLint("SimpleDateFormat") public Notification( JSONObject jsonObject ) {
		this.name = JSONGet.getString( "originating_user_display_name", jsonObject );
		this.body = JSONGet.getString( "body", jsonObject );
		this.type = JSONGet.getString( "type_cd", jsonObject );
		this.url = JSONGet.getString( "originating_user_profile_image_url", jsonObject );
		this.rotation = JSONGet.getInt( "originating_user_profile_image_rotate", jsonObject );
		this.id = JSONGet.getString( "originating_app_user_id", jsonObject );
		this.target = JSONGet.getString( "target_id", jsonObject );

		String datetime = JSONGet.getString( "generated_datetime", jsonObject );
		// The text is read as UTC in yyyy-MM-dd HH:mm:ss form, so 12:00:00 in the JSON means noon
		// UTC whatever the device time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		simpleDateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
		try {
			this.date = simpleDateFormat.parse( datetime );
		} catch ( ParseException ex ) {
			// A missing key yields an empty string, which fails to parse and falls back to the
			// current time.
			Calendar c = Calendar.getInstance();
			this.date = c.getTime(); 
		}
	}
}
