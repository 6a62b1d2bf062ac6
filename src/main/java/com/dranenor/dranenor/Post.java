/*
 * Builds a feed post from a JSON object with three parts: a post object holding the author, venue,
 * body and image fields, a kudos object and a comments object. Each part is read in its own try,
 * so a failure in one leaves the others intact. The kudos and comments objects each carry a count
 * and an array of the same name, which become Kudo and Comment records.
 */
package com.dranenor.dranenor;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class Post {
	public String id;
	public String app_user_id;
	public String display_name;
	public String profile_image_url;
	public int profile_image_width;
	public int profile_image_height;
	public int profile_image_rotation;
	public String venue_id;
	public String venue_name;
	public String target_cd;
	public String body;
	public String posted_datetime;
	public String purpose_cd;
	public String image_url;
	public int image_width;
	public int image_height;
	public int image_rotation;
	public Kudo[] kudos;
	public Comment[] comments;
	public Date date;
	
	@SuppressLint("SimpleDateFormat") public Post( JSONObject jsonObject ) {
		// commentsElm first holds the post object and is later reused for the comments object.
		JSONObject commentsElm;
		JSONArray commentsElmA;
		JSONObject kudosElm;
		JSONArray kudosElmA;
		int count; // counter for comments and kudos
		int cnt2; // general counter
		
		// If the post key is absent, every field in this block, date included, stays null or 0.
		try {
			commentsElm = jsonObject.getJSONObject( "post" );
			this.id = JSONGet.getString( "id", commentsElm );
			this.app_user_id = JSONGet.getString( "app_user_id", commentsElm );
			this.display_name = JSONGet.getString( "display_name", commentsElm );
			this.profile_image_url = JSONGet.getString( "profile_image_url", commentsElm );
			this.profile_image_width = JSONGet.getInt( "profile_image_width", commentsElm );
			this.profile_image_height = JSONGet.getInt( "profile_image_height", commentsElm );
			this.venue_id = JSONGet.getString( "venue_id", commentsElm );
			this.venue_name = JSONGet.getString( "venue_name", commentsElm );
			this.target_cd = JSONGet.getString( "target_cd", commentsElm );
			this.body = JSONGet.getString( "body", commentsElm );
			this.posted_datetime = JSONGet.getString( "posted_datetime", commentsElm );
			this.purpose_cd = JSONGet.getString( "purpose_cd", commentsElm );
			this.image_url = JSONGet.getString( "image_url", commentsElm );
			this.image_width = JSONGet.getInt( "image_width", commentsElm );
			this.image_height = JSONGet.getInt( "image_height", commentsElm );
			this.profile_image_rotation = JSONGet.getInt( "profile_image_rotate", commentsElm );
			this.image_rotation = JSONGet.getInt( "image_rotate", commentsElm );
			
			String datetime = JSONGet.getString( "posted_datetime", commentsElm );
			// Writes the raw timestamp to standard error each time a post is built.
			System.err.println( "datetime = " + datetime );
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
			simpleDateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
			try {
				// Read as UTC; an empty or malformed string falls back to the current time.
				this.date = simpleDateFormat.parse( datetime );
			} catch ( ParseException ex ) {
				Calendar c = Calendar.getInstance();
				this.date = c.getTime(); 
			}
		} catch ( Exception ex )
		{}
		
		try {
			kudosElm = jsonObject.getJSONObject( "kudos" );
			count = kudosElm.getInt( "count" );
			// The array is sized from count, not from the length of the JSON array.
			this.kudos = new Kudo[ count ];
			if ( count > 0 ) {
				kudosElmA = kudosElm.getJSONArray( "kudos" );
				for ( cnt2 = 0; cnt2 < count; cnt2++ ) {
					// If the JSON array holds fewer entries than count (say count 3 with 2
					// entries), getJSONObject throws and kudos becomes empty. A negative count
					// fails the same way.
					this.kudos[ cnt2 ] = new Kudo( kudosElmA.getJSONObject( cnt2 ) );
				}
			}
		} catch ( Exception ex ) {
			ex.printStackTrace();
			// Either way kudos is never left null after construction.
			this.kudos = new Kudo[ 0 ];
		}

		try {
			commentsElm = jsonObject.getJSONObject( "comments" );
			count = commentsElm.getInt( "count" );
			this.comments = new Comment[ count ];
			if ( count > 0 ) {
				commentsElmA = commentsElm.getJSONArray( "comments" );
				for ( cnt2 = 0; cnt2 < count; cnt2++ ) {
					this.comments[ cnt2 ] = new Comment( commentsElmA.getJSONObject( cnt2 ) );
				}
			}
		} catch  ( Exception ex ) {
			ex.printStackTrace();
			// Same rule for comments: any failure leaves an empty array, never null.
			this.comments = new Comment[ 0 ];
		}
	}
}
