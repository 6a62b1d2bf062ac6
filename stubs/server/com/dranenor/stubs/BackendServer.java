/*
 * Stand-in for the app's HTTP backend, which can't be had here. Written from the app's client code
 * alone (BackgroundThreads and the classes that parse its replies): it keeps devices, users,
 * check-ins, posts, tags, favourites, blocks, notifications and pictures in memory for the life of
 * the server and computes every reply from that state and the request. The app POSTs to
 * baseUrl() + SOLICITATION; pictures are served by plain GET under /img/. Hotels come from the file
 * named by the property dranenor.venues (default stubs/venues.json). The external sign-in is not
 * rebuilt: its account id and type are taken as given, and its token is not checked.
 */
package com.dranenor.stubs;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
	private static final double NEAR_MILES = 50;		// radius of "nearby" for hotels, posts and users
	private static final int PAGE = 20;				// posts per page
	private static final int MAX_NOTIFICATIONS = 150;	// the app has 150 notification rows
	private static final int MAX_REPLY = 240000;		// a page ends before its posts pass this many chars
	private static final String PLACEHOLDER = "none.jpg";
	private static final String[] VENUE_KEYS = { "id", "type_cd", "status_cd", "name", "display_name", "description",
			"address_1", "address_2", "city", "state_province", "postal_cd", "country_cd", "phone", "website", "email",
			"last_updated_datetime", "latitude", "longitude" };

	private static class Device { String id, key, uid = "", os = "", osVersion = "", appVersion = ""; }

	private static class User {
		String id = "", uxtc = "", uxid = "", status = "", state = "", imPassword = "";
		String firstName = "", lastName = "", email = "", birthDate = "", occupation = "", gender = "";
		String description = "", displayType = "FN", purpose = "S", notifications = "", terms = "", venueId = "";
		String picture = "";	// stored image name, "" when none
		int pictureWidth, pictureHeight;
		long registered, active;
		double[] fix;			// last location the app sent
	}

	private static class Post {
		long id, time;
		String uid, venueId, venueName, target, body, purpose, image = "";
		int imageWidth, imageHeight;
		double[] at;
	}

	/** A kudo ("K") or a comment ("C") on a post. */
	private static class Tag { long id, postId, time; String type, uid, body, venueId, venueName; }

	private static class Note {
		long id, time;
		String to, from, type, body, target, source;	// source names what made it, so undoing it removes it
		boolean read;
	}

	private static class Req {
		final Map<String, String> form = new HashMap<>();
		byte[] picture;
		String s( String name ) { String v = form.get( name ); return v == null ? "" : v; }
	}

	private static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fail( String msg ) { super( msg ); }
	}

	private final int port;
	private HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
	private final String imHost = System.getProperty( "dranenor.imHost", "localhost" );

	private final Map<String, Device> devices = new HashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> externalUsers = new HashMap<>();	// uxtc + " " + uxid -> user id
	private final Map<String, JSONObject> venues = new LinkedHashMap<>();
	private final List<Post> posts = new ArrayList<>();					// oldest first
	private final List<Tag> tags = new ArrayList<>();						// oldest first
	private final Map<String, Long> userKudos = new HashMap<>();			// "uid>tuid" -> tag id
	private final Set<String> favorites = new LinkedHashSet<>();			// "uid>tuid"
	private final Set<String> blocks = new HashSet<>();					// "uid>tuid": uid blocked tuid
	private final List<Note> notes = new ArrayList<>();					// oldest first
	private final Map<String, byte[]> images = new HashMap<>();			// "<n>.jpg" -> JPEG bytes
	private long lastId;	// one counter for every id, so ids rise with time

	public BackendServer( int port ) {
		this.port = port;
		dateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
	}

	public void start() throws IOException {
		String path = System.getProperty( "dranenor.venues", "stubs/venues.json" );
		try {
			JSONArray list = new JSONObject( new String( Files.readAllBytes( Paths.get( path ) ), UTF_8 ) ).getJSONArray( "venues" );
			for ( int i = 0; i < list.length(); i++ ) {
				venues.put( list.getJSONObject( i ).getString( "id" ), list.getJSONObject( i ) );
			}
		} catch ( JSONException e ) {
			throw new IOException( "Bad venue file " + path + ": " + e.getMessage(), e );
		}
		// The picture of a signed-in user who has none yet (see profile).
		BufferedImage blank = new BufferedImage( 256, 256, BufferedImage.TYPE_INT_RGB );
		for ( int x = 0; x < 256; x++ ) {
			for ( int y = 0; y < 256; y++ ) {
				blank.setRGB( x, y, 0x9E9E9E );
			}
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write( blank, "jpg", jpeg );
		images.put( PLACEHOLDER, jpeg.toByteArray() );

		server = HttpServer.create( new InetSocketAddress( "127.0.0.1", port ), 0 );
		server.createContext( "/", this::handle );
		server.start();
	}

	public void stop() {
		if ( server != null ) {
			server.stop( 0 );
		}
	}

	public String baseUrl() {
		return host() + "/ws/processor/";
	}

	/** True when imUsername ("dranenor_" + user id) and password belong to an existing user. */
	public synchronized boolean checkImLogin( String imUsername, String password ) {
		User u = imUsername != null && imUsername.startsWith( "dranenor_" ) ? users.get( imUsername.substring( 9 ) ) : null;
		return u != null && u.imPassword.equals( password );
	}

	// ---- HTTP ----

	private String host() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void handle( HttpExchange ex ) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type = "application/json; charset=utf-8";
		synchronized ( this ) {
			if ( path.startsWith( "/img/" ) ) {
				out = images.get( path.substring( 5 ) );
				type = "image/jpeg";
			} else if ( path.startsWith( "/ws/processor/" ) ) {
				out = reply( path.substring( 14 ), ex ).getBytes( UTF_8 );
			} else {
				out = null;
			}
		}
		ex.getResponseHeaders().set( "Content-Type", type );
		ex.sendResponseHeaders( out == null ? 404 : 200, out == null || out.length == 0 ? -1 : out.length );
		try ( OutputStream os = ex.getResponseBody() ) {
			if ( out != null ) {
				os.write( out );
			}
		}
	}

	private String reply( String solicitation, HttpExchange ex ) {
		JSONObject obj = new JSONObject();
		String status = "DONE", msg = "Request completed.";
		try {
			serve( solicitation, parse( ex ), obj );
		} catch ( Fail e ) {
			status = "ERROR";
			msg = e.getMessage();
			obj = new JSONObject();
		} catch ( Exception e ) {
			status = "ERROR";
			msg = "The request failed: " + e;
			obj = new JSONObject();
		}
		return jo( "status", status, "msg", msg, "obj", obj ).toString();
	}

	/**
	 * Form values arrive Java-escaped (the app's MyNameValuePair); multipart text parts arrive
	 * plain, and the part named p carries the JPEG.
	 */
	private Req parse( HttpExchange ex ) throws IOException {
		Req r = new Req();
		byte[] body = ex.getRequestBody().readAllBytes();
		String contentType = String.valueOf( ex.getRequestHeaders().getFirst( "Content-Type" ) );
		if ( contentType.toLowerCase( Locale.ROOT ).startsWith( "multipart/" ) ) {
			String boundary = param( contentType, "boundary" );
			byte[] next = ( "\r\n--" + boundary ).getBytes( ISO_8859_1 );
			int pos = indexOf( body, ( "--" + boundary ).getBytes( ISO_8859_1 ), 0 ) - 2;
			while ( pos >= -2 && pos + next.length + 2 <= body.length && body[ pos + next.length ] != '-' ) {
				int head = pos + next.length + 2;
				int data = indexOf( body, "\r\n\r\n".getBytes( ISO_8859_1 ), head );
				int end = data < 0 ? -1 : indexOf( body, next, data + 4 );
				if ( end < 0 ) {
					break;
				}
				String headers = new String( body, head, data - head, ISO_8859_1 );
				byte[] value = Arrays.copyOfRange( body, data + 4, end );
				if ( !param( headers, "filename" ).isEmpty() ) {
					if ( param( headers, "name" ).equals( "p" ) ) {
						r.picture = value;
					}
				} else {
					r.form.put( param( headers, "name" ), new String( value, charset( headers ) ) );
				}
				pos = end;
			}
		} else {
			for ( String pair : new String( body, charset( contentType ) ).split( "&" ) ) {
				int eq = pair.indexOf( '=' );
				if ( !pair.isEmpty() ) {
					String value = eq < 0 ? "" : URLDecoder.decode( pair.substring( eq + 1 ), charset( contentType ) );
					r.form.put( URLDecoder.decode( eq < 0 ? pair : pair.substring( 0, eq ), charset( contentType ) ),
							StringEscapeUtils.unescapeJava( value ) );
				}
			}
		}
		return r;
	}

	private static String param( String header, String key ) {
		Matcher m = Pattern.compile( "(?i)(?:^|[;\\s])" + key + "=(\"([^\"]*)\"|[^;\\s]*)" ).matcher( header );
		return !m.find() ? "" : m.group( 2 ) != null ? m.group( 2 ) : m.group( 1 );
	}

	private static Charset charset( String header ) {
		try {
			return Charset.forName( param( header, "charset" ) );
		} catch ( Exception e ) {
			return UTF_8;
		}
	}

	private static int indexOf( byte[] data, byte[] part, int from ) {
		for ( int i = Math.max( from, 0 ); i <= data.length - part.length; i++ ) {
			int j = 0;
			while ( j < part.length && data[ i + j ] == part[ j ] ) {
				j++;
			}
			if ( j == part.length ) {
				return i;
			}
		}
		return -1;
	}

	// ---- the solicitations ----

	private void serve( String solicitation, Req r, JSONObject obj ) throws IOException {
		// Everything but these two needs the user signed in on the request's device.
		boolean open = solicitation.equals( "INITDEVICE" ) || solicitation.equals( "LOGINEXTERNALUSER" );
		User me = open ? null : me( r );
		switch ( solicitation ) {
		case "INITDEVICE": {
			Device d = devices.get( r.s( "did" ) );
			if ( d == null || !d.key.equals( r.s( "skey" ) ) ) {
				// Unknown or missing keys: a new device, not linked to any user yet.
				d = new Device();
				d.id = Long.toString( ++lastId );
				d.key = token();
				devices.put( d.id, d );
			}
			d.os = r.s( "dxos" );
			d.osVersion = r.s( "dxv" );
			d.appVersion = r.s( "htv" );
			User u = users.get( d.uid );
			if ( u != null ) {
				u.active = System.currentTimeMillis();
			}
			put( obj, "deviceProfile", jo( "deviceId", d.id, "securityKey", d.key ),
					"userProfile", u == null ? profile( new User(), null, false ) : profile( u, u, false ) );
			return;
		}
		case "LOGINEXTERNALUSER": {
			Device d = device( r );
			String key = r.s( "uxtc" ) + " " + r.s( "uxid" );
			if ( r.s( "uxtc" ).isEmpty() || r.s( "uxid" ).isEmpty() ) {
				throw new Fail( "The sign-in gave no account id." );
			}
			User u = users.get( externalUsers.get( key ) );
			if ( u == null ) {
				u = new User();
				u.id = Long.toString( ++lastId );
				u.uxtc = r.s( "uxtc" );
				u.uxid = r.s( "uxid" );
				u.status = "N";
				u.state = "I";
				u.imPassword = token();
				u.registered = System.currentTimeMillis();
				users.put( u.id, u );
				externalUsers.put( key, u.id );
			}
			signInFields( u, r );
			d.uid = u.id;
			u.active = System.currentTimeMillis();
			put( obj, "userProfile", profile( u, u, true ) );
			return;
		}
		case "UPDATEUSERPROFILE":
			signInFields( me, r );
			if ( r.s( "utc" ).equals( "F" ) ) {
				if ( r.s( "dntc" ).equals( "FN" ) || r.s( "dntc" ).equals( "FNLN" ) ) {
					me.displayType = r.s( "dntc" );
				}
				if ( r.s( "pcd" ).equals( "S" ) || r.s( "pcd" ).equals( "B" ) ) {
					me.purpose = r.s( "pcd" );
				}
				me.description = r.s( "udesc" );
				me.notifications = r.s( "nc" );
				me.terms = r.s( "atc" );
				if ( !me.status.equals( "B" ) ) {
					me.status = "A";
				}
				me.state = me.venueId.isEmpty() ? "CO" : "OK";
			}
			put( obj, "userProfile", profile( me, me, false ) );
			return;
		case "UPLOADPROFILEPHOTO":
			if ( r.picture == null ) {
				throw new Fail( "No picture was sent." );
			}
			int[] size = jpegSize( r.picture );
			me.picture = store( r.picture );
			me.pictureWidth = size[ 0 ];
			me.pictureHeight = size[ 1 ];
			put( obj, "photoURL", imageUrl( me.picture ) );
			return;
		case "ADDPOST": {
			if ( me.venueId.isEmpty() ) {
				throw new Fail( "Check in to a hotel before posting." );
			}
			if ( !r.s( "tc" ).equals( "E" ) && !r.s( "tc" ).equals( "V" ) ) {
				throw new Fail( "Unknown post target: " + r.s( "tc" ) );
			}
			if ( r.s( "b" ).trim().isEmpty() && r.picture == null ) {
				throw new Fail( "The post is empty." );
			}
			Post p = new Post();
			if ( r.picture != null ) {
				int[] imageSize = jpegSize( r.picture );
				p.image = store( r.picture );
				p.imageWidth = imageSize[ 0 ];
				p.imageHeight = imageSize[ 1 ];
			}
			p.id = ++lastId;
			p.time = System.currentTimeMillis();
			p.uid = me.id;
			p.venueId = me.venueId;
			p.venueName = venues.get( me.venueId ).optString( "name", "" );
			p.target = r.s( "tc" );
			p.body = r.s( "b" );
			p.purpose = me.purpose;
			p.at = origin( r, me );
			posts.add( p );
			put( obj, "postWithTags", postWithTags( p ) );
			return;
		}
		case "TAGPOST": {
			Post p = post( r, me );
			if ( r.s( "ttc" ).equals( "K" ) ) {
				if ( findTag( t -> t.postId == p.id && t.type.equals( "K" ) && t.uid.equals( me.id ) ) == null ) {
					addTag( me, p, "K", "", "gave your post kudos." );
				}
			} else if ( r.s( "ttc" ).equals( "C" ) ) {
				if ( r.s( "b" ).trim().isEmpty() ) {
					throw new Fail( "The comment is empty." );
				}
				addTag( me, p, "C", r.s( "b" ), "commented on your post: " + html( r.s( "b" ) ) );
			} else {
				throw new Fail( "Unknown tag type: " + r.s( "ttc" ) );
			}
			put( obj, "postWithTags", postWithTags( p ) );
			return;
		}
		case "DELETETAG": {
			long id = id( r, "tid" );
			Tag t = findTag( x -> x.id == id && x.uid.equals( me.id ) );
			if ( t == null ) {
				throw new Fail( "No such tag of yours." );
			}
			tags.remove( t );
			notes.removeIf( n -> n.source.equals( "T" + t.id ) );
			return;
		}
		case "DELETEPOST": {
			long id = id( r, "upid" );
			Post p = posts.stream().filter( x -> x.id == id && x.uid.equals( me.id ) ).findFirst().orElse( null );
			if ( p == null ) {
				throw new Fail( "No such post of yours." );
			}
			removePost( p );
			return;
		}
		case "TAGUSER": {
			User u = other( r, me );
			String key = me.id + ">" + u.id;
			if ( !userKudos.containsKey( key ) ) {
				userKudos.put( key, ++lastId );
				notify( u, me, "U", "gave you kudos.", me.id, "U" + key );
			}
			put( obj, "tag_id", userKudos.get( key ).intValue() );
			return;
		}
		case "FAVORITEUSER": {
			User u = other( r, me );
			if ( favorites.add( me.id + ">" + u.id ) ) {
				notify( u, me, "F", "added you as a favorite.", me.id, "F" + me.id + ">" + u.id );
			}
			return;
		}
		case "UNFAVORITEUSER": {
			String key = me.id + ">" + other( r, me ).id;
			favorites.remove( key );
			notes.removeIf( n -> n.source.equals( "F" + key ) );
			return;
		}
		case "BLOCKUSER":
			blocks.add( me.id + ">" + other( r, me ).id );
			return;
		case "DELETEUSER": {
			String mine = me.id + ">", theirs = ">" + me.id;
			for ( Post p : new ArrayList<>( posts ) ) {
				if ( p.uid.equals( me.id ) ) {
					removePost( p );
				}
			}
			tags.removeIf( t -> t.uid.equals( me.id ) );
			notes.removeIf( n -> n.to.equals( me.id ) || n.from.equals( me.id ) );
			favorites.removeIf( k -> k.startsWith( mine ) || k.endsWith( theirs ) );
			blocks.removeIf( k -> k.startsWith( mine ) || k.endsWith( theirs ) );
			userKudos.keySet().removeIf( k -> k.startsWith( mine ) || k.endsWith( theirs ) );
			images.remove( me.picture );
			externalUsers.values().remove( me.id );
			devices.values().forEach( d -> d.uid = d.uid.equals( me.id ) ? "" : d.uid );
			users.remove( me.id );
			return;
		}
		case "GETUSERPROFILE":
			put( obj, "userProfile", profile( user( r.s( "tuid" ), me ), me, false ) );
			return;
		case "GETPOSTWITHTAGS":
			put( obj, "postWithTags", postWithTags( post( r, me ) ) );
			return;
		case "GETHOMEPOSTS": {
			String pfc = r.s( "pfc" );
			if ( !Arrays.asList( "A", "V", "S", "B" ).contains( pfc ) ) {
				throw new Fail( "Unknown post filter: " + pfc );
			}
			double[] from = origin( r, me );
			page( me, id( r, "lpid" ), obj, p -> visible( p, me ) && ( pfc.equals( "V" )
					? !me.venueId.isEmpty() && p.venueId.equals( me.venueId )
					: near( from, p.at ) && ( pfc.equals( "A" ) || pfc.equals( p.purpose ) ) ) );
			return;
		}
		case "GETUSERPOSTS": {
			User u = user( r.s( "tuid" ), me );
			page( me, id( r, "lpid" ), obj, p -> p.uid.equals( u.id ) && visible( p, me ) );
			return;
		}
		case "GETNEARBYUSERS": {
			String pfc = r.s( "pfc" );
			if ( !Arrays.asList( "E", "V", "S", "B" ).contains( pfc ) ) {
				throw new Fail( "Unknown user filter: " + pfc );
			}
			double[] from = where( me );
			List<User> found = new ArrayList<>();
			for ( User u : users.values() ) {
				if ( u != me && u.status.equals( "A" ) && u.state.equals( "OK" ) && !blocks.contains( me.id + ">" + u.id )
						&& ( pfc.equals( "V" ) ? !me.venueId.isEmpty() && u.venueId.equals( me.venueId )
						: near( from, where( u ) ) && ( pfc.equals( "E" ) || pfc.equals( u.purpose ) ) ) ) {
					found.add( u );
				}
			}
			found.sort( Comparator.comparingDouble( u -> from == null ? 0 : miles( from, where( u ) ) ) );
			put( obj, "appUserList", userList( found, me ) );
			return;
		}
		case "GETFAVORITEUSERS": {
			List<User> found = new ArrayList<>();
			for ( String key : favorites ) {
				User u = users.get( key.substring( key.indexOf( '>' ) + 1 ) );
				if ( key.startsWith( me.id + ">" ) && u != null && !blocks.contains( me.id + ">" + u.id ) ) {
					found.add( u );
				}
			}
			Collections.reverse( found );
			put( obj, "appUserFavoriteList", userList( found, me ) );
			return;
		}
		case "GETNOTIFICATIONS": {
			long before = id( r, "lnid" );
			JSONArray items = new JSONArray();
			for ( int i = notes.size() - 1; i >= 0; i-- ) {
				Note n = notes.get( i );
				User from = users.get( n.from );
				if ( shown( n, me ) && ( before == 0 || n.id < before ) && items.length() < MAX_NOTIFICATIONS ) {
					items.put( jo( "id", Long.toString( n.id ), "originating_user_display_name", html( displayName( from ) ),
							"body", n.body, "type_cd", n.type, "originating_user_profile_image_url", imageUrl( from.picture ),
							"originating_user_profile_image_rotate", 0, "originating_app_user_id", from.id,
							"target_id", n.target, "generated_datetime", date( n.time ) ) );
				}
				if ( n.to.equals( me.id ) ) {
					n.read = true;
				}
			}
			put( obj, "notifications", jo( "count", items.length(), "items", items ) );
			return;
		}
		case "APPUSERVENUECHECKIN": {
			JSONObject v = venues.get( r.s( "vid" ) );
			if ( v == null ) {
				throw new Fail( "Unknown hotel: " + r.s( "vid" ) );
			}
			if ( fix( r ) != null && miles( fix( r ), venueAt( v ) ) > NEAR_MILES ) {
				throw new Fail( "That hotel is too far from where you are." );
			}
			me.venueId = r.s( "vid" );
			me.state = "OK";
			return;
		}
		case "GETVENUELIST": {
			double[] from = fix( r );
			if ( from == null ) {
				throw new Fail( "A location is needed to find hotels." );
			}
			List<JSONObject> found = new ArrayList<>();
			for ( JSONObject v : venues.values() ) {
				if ( miles( from, venueAt( v ) ) <= NEAR_MILES ) {
					found.add( v );
				}
			}
			found.sort( Comparator.comparingDouble( v -> miles( from, venueAt( v ) ) ) );
			JSONArray items = new JSONArray();
			for ( JSONObject v : found ) {
				JSONObject o = new JSONObject();
				for ( String key : VENUE_KEYS ) {
					put( o, key, v.optString( key, "" ) );
				}
				items.put( put( o, "distance", String.format( Locale.US, "%.1f", miles( from, venueAt( v ) ) ) ) );
			}
			put( obj, "venues", jo( "count", items.length(), "items", items ) );
			return;
		}
		default:
			throw new Fail( "Unknown solicitation: " + solicitation );
		}
	}

	// ---- rules ----

	private Device device( Req r ) {
		Device d = devices.get( r.s( "did" ) );
		if ( d == null || !d.key.equals( r.s( "skey" ) ) ) {
			throw new Fail( "Unknown device or security key." );
		}
		return d;
	}

	/** The user signed in on the request's device, who must be the one named by uid. */
	private User me( Req r ) {
		User u = users.get( device( r ).uid );
		if ( u == null || !u.id.equals( r.s( "uid" ) ) ) {
			throw new Fail( "This device is not signed in as that user." );
		}
		u.active = System.currentTimeMillis();
		if ( fix( r ) != null ) {
			u.fix = fix( r );
		}
		return u;
	}

	/** A user the requester may see: existing and not blocked by the requester. */
	private User user( String id, User me ) {
		User u = users.get( id );
		if ( u == null || blocks.contains( me.id + ">" + id ) ) {
			throw new Fail( "No such user." );
		}
		return u;
	}

	private User other( Req r, User me ) {
		if ( r.s( "tuid" ).equals( me.id ) ) {
			throw new Fail( "That is your own account." );
		}
		return user( r.s( "tuid" ), me );
	}

	private Post post( Req r, User me ) {
		long id = id( r, "upid" );
		for ( Post p : posts ) {
			if ( p.id == id && visible( p, me ) ) {
				return p;
			}
		}
		throw new Fail( "No such post." );
	}

	/** Posts of blocked users are hidden; posts for one hotel ("V") show only to its guests. */
	private boolean visible( Post p, User me ) {
		return !blocks.contains( me.id + ">" + p.uid )
				&& ( p.target.equals( "E" ) || p.uid.equals( me.id ) || p.venueId.equals( me.venueId ) );
	}

	private boolean shown( Note n, User me ) {
		return n.to.equals( me.id ) && !blocks.contains( me.id + ">" + n.from );
	}

	private static long id( Req r, String name ) {
		try {
			return Long.parseLong( r.s( name ).trim() );
		} catch ( NumberFormatException e ) {
			throw new Fail( "Missing or bad " + name + ": " + r.s( name ) );
		}
	}

	private static void signInFields( User u, Req r ) {
		u.firstName = r.s( "fn" ).isEmpty() ? u.firstName : r.s( "fn" );
		u.lastName = r.s( "ln" ).isEmpty() ? u.lastName : r.s( "ln" );
		u.email = r.s( "e" ).isEmpty() ? u.email : r.s( "e" );
		u.birthDate = r.s( "ubd" ).isEmpty() ? u.birthDate : r.s( "ubd" );
		u.occupation = r.s( "uo" ).isEmpty() ? u.occupation : r.s( "uo" );
		u.gender = r.s( "g" ).isEmpty() ? u.gender : r.s( "g" );
	}

	/** Newest first, strictly older than lpid (0 = from the newest), at most PAGE posts. */
	private void page( User me, long lpid, JSONObject obj, Predicate<Post> filter ) {
		JSONArray list = new JSONArray();
		int size = 0;
		for ( int i = posts.size() - 1; i >= 0 && list.length() < PAGE; i-- ) {
			Post p = posts.get( i );
			if ( ( lpid == 0 || p.id < lpid ) && filter.test( p ) ) {
				JSONObject o = postWithTags( p );
				size += o.toString().length();
				if ( size > MAX_REPLY && list.length() > 0 ) {
					break;	// the next page starts here
				}
				list.put( o );
			}
		}
		int unread = 0;
		for ( Note n : notes ) {
			unread += shown( n, me ) && !n.read ? 1 : 0;
		}
		put( obj, "notificationsCount", unread, "postsWithTags", list );
	}

	private Tag findTag( Predicate<Tag> test ) {
		return tags.stream().filter( test ).findFirst().orElse( null );
	}

	private void addTag( User me, Post p, String type, String body, String noteBody ) {
		Tag t = new Tag();
		t.id = ++lastId;
		t.postId = p.id;
		t.time = System.currentTimeMillis();
		t.type = type;
		t.uid = me.id;
		t.body = body;
		t.venueId = me.venueId;
		t.venueName = me.venueId.isEmpty() ? "" : venues.get( me.venueId ).optString( "name", "" );
		tags.add( t );
		if ( !p.uid.equals( me.id ) ) {
			notify( users.get( p.uid ), me, type, noteBody, Long.toString( p.id ), "T" + t.id );
		}
	}

	private void removePost( Post p ) {
		posts.remove( p );
		images.remove( p.image );
		notes.removeIf( n -> n.target.equals( Long.toString( p.id ) ) && ( n.type.equals( "K" ) || n.type.equals( "C" ) ) );
		tags.removeIf( t -> t.postId == p.id );
	}

	/** noteBody is shown through Html.fromHtml: user text in it must already be escaped. */
	private void notify( User to, User from, String type, String noteBody, String target, String source ) {
		Note n = new Note();
		n.id = ++lastId;
		n.time = System.currentTimeMillis();
		n.to = to.id;
		n.from = from.id;
		n.type = type;
		n.body = noteBody;
		n.target = target;
		n.source = source;
		notes.add( n );
	}

	// ---- places ----

	/** lat/lon of the request, or null when absent or "0" (the app's "no fix yet"). */
	private static double[] fix( Req r ) {
		try {
			double lat = Double.parseDouble( r.s( "lat" ) ), lon = Double.parseDouble( r.s( "lon" ) );
			return lat == 0 || lon == 0 ? null : new double[] { lat, lon };
		} catch ( NumberFormatException e ) {
			return null;
		}
	}

	/** Where a user is: the checked-in hotel, else the last fix, else unknown (null). */
	private double[] where( User u ) {
		return !u.venueId.isEmpty() ? venueAt( venues.get( u.venueId ) ) : u.fix;
	}

	private double[] origin( Req r, User u ) {
		return fix( r ) != null ? fix( r ) : where( u );
	}

	private static double[] venueAt( JSONObject v ) {
		return new double[] { v.optDouble( "latitude" ), v.optDouble( "longitude" ) };
	}

	/** Without a known origin everything counts as near. */
	private static boolean near( double[] from, double[] to ) {
		return from == null || ( to != null && miles( from, to ) <= NEAR_MILES );
	}

	private static double miles( double[] a, double[] b ) {
		double dLat = Math.toRadians( b[ 0 ] - a[ 0 ] ), dLon = Math.toRadians( b[ 1 ] - a[ 1 ] );
		double h = Math.pow( Math.sin( dLat / 2 ), 2 )
				+ Math.cos( Math.toRadians( a[ 0 ] ) ) * Math.cos( Math.toRadians( b[ 0 ] ) ) * Math.pow( Math.sin( dLon / 2 ), 2 );
		return 2 * 3958.8 * Math.asin( Math.min( 1, Math.sqrt( h ) ) );
	}

	// ---- pictures ----

	/** Width and height of a JPEG; anything else is refused. */
	private static int[] jpegSize( byte[] data ) throws IOException {
		try ( ImageInputStream in = ImageIO.createImageInputStream( new ByteArrayInputStream( data ) ) ) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders( in );
			if ( readers.hasNext() ) {
				ImageReader reader = readers.next();
				if ( reader.getFormatName().equalsIgnoreCase( "jpeg" ) ) {
					reader.setInput( in );
					return new int[] { reader.getWidth( 0 ), reader.getHeight( 0 ) };
				}
			}
		} catch ( IOException e ) {
			// falls through to the refusal
		}
		throw new Fail( "The picture is not a JPEG image." );
	}

	/** Every picture gets a new name, so its URL is new (the app caches pictures by URL for ever). */
	private String store( byte[] jpeg ) {
		String name = ++lastId + ".jpg";
		images.put( name, jpeg );
		return name;
	}

	private String imageUrl( String name ) {
		return name.isEmpty() ? "" : host() + "/img/" + name;
	}

	// ---- replies ----

	/**
	 * The app's own profile gets the placeholder picture while the user has none, because on start
	 * the app waits for a ".jpg" profile picture to load before it routes the user. The sign-in
	 * reply leaves it empty instead, so the app uploads the picture it got from the sign-in (its
	 * setProfilePicture uploads when the URLs differ). Others show the app's own "no picture".
	 */
	private JSONObject profile( User u, User viewer, boolean signIn ) {
		boolean own = u == viewer, linked = !u.id.isEmpty();
		String picture = !u.picture.isEmpty() || !own || signIn || !linked ? u.picture : PLACEHOLDER;
		int minutes = linked ? (int) Math.min( Integer.MAX_VALUE, ( System.currentTimeMillis() - u.active ) / 60000 ) : 0;
		return jo( "class_name_original", "AppUser", "id", u.id, "external_id", own ? u.uxid : "",
				"external_type_cd", own ? u.uxtc : "", "status_cd", u.status,
				"registeredDateTime", linked ? date( u.registered ) : "", "minutes_since_active", minutes,
				"is_active", linked && minutes <= 20 ? "true" : "false", "accepted_terms_conditions_version", u.terms,
				"description", u.description, "birth_date", own ? u.birthDate : "", "gender", u.gender,
				"occupation", u.occupation, "first_name", u.firstName, "last_name", own ? u.lastName : "",
				"email", own ? u.email : "", "display_name", displayName( u ),
				"im_username", linked ? "dranenor_" + u.id : "", "im_password", own ? u.imPassword : "",
				"im_host_url", linked ? imHost : "", "display_name_type_cd", u.displayType, "age", age( u.birthDate ),
				"purpose_cd", u.purpose, "profile_image_url", imageUrl( picture ),
				"profile_image_width", picture.equals( PLACEHOLDER ) ? 256 : u.pictureWidth,
				"profile_image_height", picture.equals( PLACEHOLDER ) ? 256 : u.pictureHeight,
				"notifications_cd", u.notifications, "state_cd", u.state,
				"venue_name", u.venueId.isEmpty() ? "" : venues.get( u.venueId ).optString( "name", "" ),
				"venue_id", u.venueId, "isFavorite", viewer != null && favorites.contains( viewer.id + ">" + u.id ) ? "true" : "false",
				"kudosTagId", viewer == null ? 0 : userKudos.getOrDefault( viewer.id + ">" + u.id, 0L ).intValue(),
				"profile_image_rotate", 0 );
	}

	private JSONObject userList( List<User> list, User viewer ) {
		JSONArray items = new JSONArray();
		for ( User u : list ) {
			items.put( profile( u, viewer, false ) );
		}
		return jo( "count", items.length(), "items", items );
	}

	private JSONObject postWithTags( Post p ) {
		User a = users.get( p.uid );
		JSONArray kudos = new JSONArray(), comments = new JSONArray();
		for ( Tag t : tags ) {
			if ( t.postId == p.id ) {
				User u = users.get( t.uid );
				JSONObject o = jo( "id", Long.toString( t.id ), "target_post_id", Long.toString( p.id ), "app_user_id", u.id,
						"display_name", displayName( u ), "profile_image_url", imageUrl( u.picture ),
						"profile_image_width", u.pictureWidth, "profile_image_height", u.pictureHeight, "profile_image_rotate", 0,
						"venue_id", t.venueId, "venue_name", t.venueName, "posted_datetime", date( t.time ) );
				( t.type.equals( "K" ) ? kudos : comments ).put( t.type.equals( "K" ) ? o : put( o, "body", t.body ) );
			}
		}
		return jo( "post", jo( "id", Long.toString( p.id ), "app_user_id", a.id, "display_name", displayName( a ),
				"profile_image_url", imageUrl( a.picture ), "profile_image_width", a.pictureWidth,
				"profile_image_height", a.pictureHeight, "profile_image_rotate", 0, "venue_id", p.venueId,
				"venue_name", p.venueName, "target_cd", p.target, "body", p.body, "posted_datetime", date( p.time ),
				"purpose_cd", p.purpose, "image_url", imageUrl( p.image ), "image_width", p.imageWidth,
				"image_height", p.imageHeight, "image_rotate", 0 ),
				"kudos", jo( "count", kudos.length(), "kudos", kudos ),
				"comments", jo( "count", comments.length(), "comments", comments ) );
	}

	private static String displayName( User u ) {
		return u.displayType.equals( "FNLN" ) && !u.lastName.isEmpty() ? u.firstName + " " + u.lastName.charAt( 0 ) + "." : u.firstName;
	}

	/** Age in years from a birth date as MM/dd/yyyy (the sign-in's form) or yyyy-MM-dd; else "". */
	private static String age( String birthDate ) {
		for ( String form : new String[] { "MM/dd/yyyy", "yyyy-MM-dd" } ) {
			try {
				LocalDate born = LocalDate.parse( birthDate, DateTimeFormatter.ofPattern( form ) );
				return Integer.toString( Period.between( born, LocalDate.now( ZoneOffset.UTC ) ).getYears() );
			} catch ( Exception e ) {
				// try the next form
			}
		}
		return "";
	}

	private String date( long time ) {
		return dateFormat.format( new Date( time ) );
	}

	private String token() {
		byte[] bytes = new byte[ 16 ];
		random.nextBytes( bytes );
		StringBuilder sb = new StringBuilder();
		for ( byte b : bytes ) {
			sb.append( String.format( "%02x", b ) );
		}
		return sb.toString();
	}

	private static String html( String text ) {
		return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
	}

	private static JSONObject jo( Object... keysAndValues ) {
		return put( new JSONObject(), keysAndValues );
	}

	/**
	 * The app Java-unescapes every string value twice (JSONGet.getString), so text goes out
	 * escaped twice and comes back as stored, backslashes and quotes included.
	 */
	private static JSONObject put( JSONObject o, Object... keysAndValues ) {
		try {
			for ( int i = 0; i < keysAndValues.length; i += 2 ) {
				Object v = keysAndValues[ i + 1 ];
				o.put( (String) keysAndValues[ i ], v instanceof String
						? StringEscapeUtils.escapeJava( StringEscapeUtils.escapeJava( (String) v ) ) : v );
			}
			return o;
		} catch ( JSONException e ) {
			throw new IllegalStateException( e );
		}
	}
}
