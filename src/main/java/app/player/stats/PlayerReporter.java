/*
 * Sends player events to Logger as flat string maps under the f_player key; the instance created
 * by getInstance holds no state.
 */
package app.player.stats;

import android.content.Context;

import app.common.log.Logger;

import java.util.HashMap;
import java.util.concurrent.Executors;

public class PlayerReporter {

	public static PlayerReporter instance = null;

	public static PlayerReporter getInstance( Context context ) {
		if ( instance == null ) {
			instance = new PlayerReporter( context.getApplicationContext() );
		}
		return instance;
	}

	public PlayerReporter( Context context ) {
		Executors.newFixedThreadPool( 3 );
	}

	/**
	 * Builds one map per event: a null message or null args become empty strings, args otherwise
	 * goes through toString, and the error code and current epoch milliseconds are written as
	 * decimal text.
	 */
	public static void reportEvent( String tag, String sessionId, String event, int errorCode, String errorMessage, Object args ) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put( "tag", tag );
		map.put( "sid", sessionId );
		map.put( "name", event );
		map.put( "code", "" + errorCode );
		map.put( "msg", errorMessage == null ? "" : errorMessage );
		map.put( "data", args == null ? "" : args.toString() );
		map.put( "cts", "" + System.currentTimeMillis() );
		Logger.log( "f_player", map );
	}

	public void logEvent( String tag, String sessionId ) {

	}

}
