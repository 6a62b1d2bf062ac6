/*
 * Stand-in for the app's chat server (the real one can't be had). A small XMPP server for the
 * Smack 3.2.1 client in BackgroundThreads.connectToIm: direct TLS on the port (no STARTTLS),
 * SASL PLAIN where authzid and authcid are "node@domain" (plain "node" is taken too), the
 * password checked through checkLogin( node, password ), stream restart, resource binding and
 * session, an empty roster, presence, and <message> routing by bare JID with from stamped as
 * "node@domain/resource". Messages for a user who is not online are kept in memory and handed
 * over after that user's first presence at the next login. Other iq get/set get an error reply.
 * One thread per connection, listening on 127.0.0.1 only.
 *
 * The key, stubs/chat.p12 (self-signed CN=localhost, also the runs' trust store), was made with:
 *   keytool -genkeypair -alias chat -keyalg RSA -keysize 2048 -validity 36500 -dname CN=localhost
 *     -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore stubs/chat.p12
 *     -storepass changeit -keypass changeit
 * Runs that connect to it need -Djavax.net.ssl.trustStore=stubs/chat.p12
 * -Djavax.net.ssl.trustStorePassword=changeit (the app uses SSLSocketFactory.getDefault()).
 */
package com.dranenor.stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class ChatServer {

	private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
	// The app adds its message listener only after login() (which already sends a presence)
	// and its own presence, so kept messages wait this long after the first presence.
	private static final long OFFLINE_DELAY_MS = 500;
	private static final Pattern ATTR = Pattern.compile( "([\\w:.-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')" );

	private final int port;
	private final String domain;
	private final BiPredicate<String, String> checkLogin;
	private SSLServerSocket serverSocket;
	private final List<Conn> conns = new ArrayList<Conn>();
	private final Map<String, List<String>> offline = new HashMap<String, List<String>>();
	private int nextId = 0;

	public ChatServer( int port, String domain, BiPredicate<String, String> checkLogin ) {
		this.port = port;
		this.domain = domain.toLowerCase();
		this.checkLogin = checkLogin;
	}

	public void start() throws Exception {
		KeyStore ks = KeyStore.getInstance( "PKCS12" );
		try ( InputStream in = new FileInputStream( System.getProperty( "dranenor.chatKeystore", "stubs/chat.p12" ) ) ) {
			ks.load( in, KEYSTORE_PASSWORD );
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
		kmf.init( ks, KEYSTORE_PASSWORD );
		SSLContext ctx = SSLContext.getInstance( "TLS" );
		ctx.init( kmf.getKeyManagers(), null, null );
		serverSocket = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket( port, 50, InetAddress.getByName( "127.0.0.1" ) );
		Thread t = new Thread( new Runnable() {
			public void run() {
				try {
					while ( true ) {
						Conn c = new Conn( serverSocket.accept() );
						synchronized ( ChatServer.this ) {
							conns.add( c );
						}
						Thread ct = new Thread( c, "chat-conn" );
						ct.setDaemon( true );
						ct.start();
					}
				} catch ( IOException e ) {
					// the server socket was closed by stop()
				}
			}
		}, "chat-accept" );
		t.setDaemon( true );
		t.start();
	}

	public void stop() {
		List<Conn> all;
		synchronized ( this ) {
			all = new ArrayList<Conn>( conns );
		}
		try {
			if ( serverSocket != null ) serverSocket.close();
		} catch ( IOException e ) {
		}
		for ( Conn c : all ) {
			c.send( "</stream:stream>" );  // a clean end, so Smack does not try to reconnect
			c.close();
		}
	}

	/** Sends a stanza to the available sessions of its bare JID, or keeps it for later. */
	private synchronized void route( String bareJid, String xml ) {
		boolean sent = false;
		for ( Conn c : new ArrayList<Conn>( conns ) ) {
			if ( c.available && bareJid.equals( c.bareJid ) ) {
				c.send( xml );
				sent = true;
			}
		}
		if ( !sent ) {
			List<String> list = offline.get( bareJid );
			// Nothing limits or expires these lists; they last only as long as this server object,
			// so a restart loses every kept message.
			if ( list == null ) offline.put( bareJid, list = new ArrayList<String>() );
			list.add( xml );
		}
	}

	/** One client connection: reads top-level elements and answers them. */
	private class Conn implements Runnable {
		final Socket socket;
		final Reader in;
		final Writer out;
		int peeked = -2;
		String node;          // set once SASL succeeded
		String bareJid;       // node@domain
		String fullJid;       // set once a resource is bound
		volatile boolean available = false;
		boolean hadPresence = false;

		Conn( Socket socket ) throws IOException {
			this.socket = socket;
			in = new InputStreamReader( socket.getInputStream(), StandardCharsets.UTF_8 );
			out = new OutputStreamWriter( socket.getOutputStream(), StandardCharsets.UTF_8 );
		}

		public void run() {
			try {
				El e;
				while ( ( e = next() ) != null ) handle( e );
				send( "</stream:stream>" );
			} catch ( Exception e ) {
				// connection lost
			} finally {
				close();
			}
		}

		void handle( El e ) throws Exception {
			String name = e.name;
			if ( name.equals( "stream:stream" ) ) {
				int id;
				synchronized ( ChatServer.this ) {
					id = ++nextId;
				}
				send( "<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
						+ " id='c" + id + "' from='" + esc( domain ) + "' version='1.0'><stream:features>"
						+ ( node == null ? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
								: "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>" )
						+ "</stream:features>" );
			} else if ( name.equals( "auth" ) && node == null ) {
				String user = null;
				if ( "PLAIN".equals( e.attrs.get( "mechanism" ) ) ) {
					String[] parts = new String( Base64.getMimeDecoder().decode( e.text.toString().trim() ), StandardCharsets.UTF_8 ).split( "\0", -1 );
					if ( parts.length == 3 ) {
						String authc = toNode( parts[1] );
						String authz = parts[0].isEmpty() ? authc : toNode( parts[0] );
						if ( authc != null && authc.equals( authz ) && checkLogin.test( authc, parts[2] ) ) user = authc;
					}
				}
				if ( user == null ) {
					send( "<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>" );
				} else {
					node = user;
					bareJid = node + "@" + domain;
					// the client now restarts the stream; the next element read is its new header
					send( "<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>" );
				}
			} else if ( node == null ) {
				// Any element other than a stream header or auth that arrives before login is
				// dropped without a reply, whereas an XMPP server would end the stream with a
				// not-authorized error.
				return;  // nothing but SASL before authentication
			} else if ( name.equals( "iq" ) ) {
				handleIq( e );
			} else if ( name.equals( "presence" ) && fullJid != null && e.attrs.get( "to" ) == null ) {
				String type = e.attrs.get( "type" );
				if ( "unavailable".equals( type ) ) {
					available = false;
				} else if ( type == null ) {
					if ( !hadPresence ) Thread.sleep( OFFLINE_DELAY_MS );
					hadPresence = true;
					synchronized ( ChatServer.this ) {
						available = true;
						List<String> kept = offline.remove( bareJid );
						if ( kept != null ) for ( String xml : kept ) send( xml );
					}
				}
			} else if ( name.equals( "message" ) && fullJid != null && e.attrs.get( "to" ) != null ) {
				e.attrs.put( "from", fullJid );
				// Only the bare JID counts, so a message addressed to one full JID reaches every
				// available session of that user. Any domain is accepted, even one that is not
				// this server's, and if nobody matches, the message is kept here.
				route( e.attrs.get( "to" ).split( "/" )[0].toLowerCase(), e.toString() );
			}
		}

		void handleIq( El e ) {
			String type = e.attrs.get( "type" );
			String id = e.attrs.get( "id" );
			El child = e.kids.isEmpty() ? null : e.kids.get( 0 );
			String ns = child == null ? null : child.attrs.get( "xmlns" );
			String head = "<iq type='result'" + ( id == null ? "" : " id='" + esc( id ) + "'" );
			if ( !"get".equals( type ) && !"set".equals( type ) ) {
				return;  // results and errors the client sends need no answer
			} else if ( "set".equals( type ) && "urn:ietf:params:xml:ns:xmpp-bind".equals( ns ) && fullJid == null ) {
				El res = child.child( "resource" );
				String resource = res == null || res.text.toString().trim().isEmpty() ? "r" + System.nanoTime() : res.text.toString().trim();
				// There is no conflict check: a second connection that binds the same resource
				// gets the same full JID, and both sessions stay connected.
				fullJid = bareJid + "/" + resource;
				send( head + "><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + esc( fullJid ) + "</jid></bind></iq>" );
			} else if ( "set".equals( type ) && "urn:ietf:params:xml:ns:xmpp-session".equals( ns ) ) {
				send( head + "/>" );
			} else if ( "get".equals( type ) && "jabber:iq:roster".equals( ns ) ) {
				send( head + "><query xmlns='jabber:iq:roster'/></iq>" );
			} else {
				send( "<iq type='error'" + ( id == null ? "" : " id='" + esc( id ) + "'" ) + "><error type='cancel'>"
						+ "<service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>" );
			}
		}

		/** "node@domain" or "node" to the lower-case node; null for another domain. */
		String toNode( String user ) {
			user = user.trim().toLowerCase();
			int at = user.indexOf( '@' );
			if ( at < 0 ) return user.isEmpty() ? null : user;
			return user.substring( at + 1 ).equals( domain ) && at > 0 ? user.substring( 0, at ) : null;
		}

		void send( String xml ) {
			try {
				synchronized ( this ) {
					out.write( xml );
					out.flush();
				}
			} catch ( IOException e ) {
				close();
			}
		}

		void close() {
			available = false;
			synchronized ( ChatServer.this ) {
				conns.remove( this );
			}
			try {
				socket.close();
			} catch ( IOException e ) {
			}
		}

		// ---- a small XML reader for the client's stream ----

		int read() throws IOException {
			int c = peeked == -2 ? in.read() : peeked;
			peeked = -2;
			if ( c < 0 ) throw new IOException( "end of stream" );
			return c;
		}

		/** The text of a tag between '<' and '>', quotes respected. */
		String readTag() throws IOException {
			StringBuilder sb = new StringBuilder();
			char quote = 0;
			for ( int c = read(); quote != 0 || c != '>'; c = read() ) {
				if ( quote == 0 && ( c == '"' || c == '\'' ) ) quote = (char) c;
				else if ( c == quote ) quote = 0;
				sb.append( (char) c );
			}
			return sb.toString();
		}

		/**
		 * The next top-level element: a stanza with its children, a stream header (as an
		 * element named "stream:stream" without children), or null at the stream's end.
		 */
		El next() throws IOException {
			while ( true ) {
				int c;
				try {
					c = read();
				} catch ( IOException e ) {
					return null;
				}
				if ( c != '<' ) continue;  // whitespace keep-alives between stanzas
				String tag = readTag();
				if ( tag.startsWith( "?" ) || tag.startsWith( "!" ) ) continue;
				if ( tag.startsWith( "/" ) ) return null;  // </stream:stream>
				El e = parseTag( tag );
				if ( e.name.equals( "stream:stream" ) || tag.endsWith( "/" ) ) return e;
				readContent( e );
				return e;
			}
		}

		El parseTag( String tag ) {
			if ( tag.endsWith( "/" ) ) tag = tag.substring( 0, tag.length() - 1 );
			int sp = 0;
			while ( sp < tag.length() && !Character.isWhitespace( tag.charAt( sp ) ) ) sp++;
			El e = new El( tag.substring( 0, sp ) );
			Matcher m = ATTR.matcher( tag.substring( sp ) );
			while ( m.find() ) e.attrs.put( m.group( 1 ), unesc( m.group( 2 ) != null ? m.group( 2 ) : m.group( 3 ) ) );
			return e;
		}

		void readContent( El e ) throws IOException {
			StringBuilder text = new StringBuilder();
			while ( true ) {
				int c = read();
				if ( c != '<' ) {
					text.append( (char) c );
					continue;
				}
				e.text.append( unesc( text.toString() ) );
				text.setLength( 0 );
				String tag = readTag();
				if ( tag.startsWith( "/" ) ) return;
				if ( tag.startsWith( "![CDATA[" ) ) {
					while ( !tag.endsWith( "]]" ) ) tag = tag + ">" + readTag();
					e.text.append( tag, 8, tag.length() - 2 );
				} else if ( !tag.startsWith( "?" ) && !tag.startsWith( "!" ) ) {
					El kid = parseTag( tag );
					e.kids.add( kid );
					if ( !tag.endsWith( "/" ) ) readContent( kid );
				}
			}
		}
	}

	/** A parsed element: name, attributes, text and children (written back text first). */
	private static class El {
		final String name;
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		final StringBuilder text = new StringBuilder();
		final List<El> kids = new ArrayList<El>();

		El( String name ) {
			this.name = name;
		}

		El child( String n ) {
			for ( El k : kids ) if ( k.name.equals( n ) ) return k;
			return null;
		}

		public String toString() {
			StringBuilder sb = new StringBuilder( "<" ).append( name );
			for ( Map.Entry<String, String> a : attrs.entrySet() ) sb.append( ' ' ).append( a.getKey() ).append( "=\"" ).append( esc( a.getValue() ) ).append( '"' );
			sb.append( '>' ).append( esc( text.toString() ) );
			for ( El k : kids ) sb.append( k );
			return sb.append( "</" ).append( name ).append( '>' ).toString();
		}
	}

	static String esc( String s ) {
		return s.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" ).replace( "'", "&apos;" );
	}

	/**
	 * Entities other than the five predefined ones and numeric references, such as &nbsp;, are
	 * left in the text as written rather than rejected as an XML parser would reject them.
	 */
	static String unesc( String s ) {
		if ( s.indexOf( '&' ) < 0 ) return s;
		StringBuilder sb = new StringBuilder();
		for ( int i = 0; i < s.length(); i++ ) {
			int semi = s.indexOf( ';', i );
			if ( s.charAt( i ) != '&' || semi < 0 ) {
				sb.append( s.charAt( i ) );
				continue;
			}
			String ent = s.substring( i + 1, semi );
			if ( ent.equals( "lt" ) ) sb.append( '<' );
			else if ( ent.equals( "gt" ) ) sb.append( '>' );
			else if ( ent.equals( "amp" ) ) sb.append( '&' );
			else if ( ent.equals( "quot" ) ) sb.append( '"' );
			else if ( ent.equals( "apos" ) ) sb.append( '\'' );
			else if ( ent.startsWith( "#x" ) ) sb.appendCodePoint( Integer.parseInt( ent.substring( 2 ), 16 ) );
			else if ( ent.startsWith( "#" ) ) sb.appendCodePoint( Integer.parseInt( ent.substring( 1 ) ) );
			else sb.append( '&' ).append( ent ).append( ';' );
			i = semi;
		}
		return sb.toString();
	}
}
