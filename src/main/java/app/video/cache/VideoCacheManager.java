/*
 * Owns one ExoPlayer SimpleCache for video data in a video folder under the external or internal
 * cache directory, capped by least-recently-used eviction. isCached asks that cache whether any
 * span exists under a URL's default cache key.
 */
package app.video.cache;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import app.core.WorkerPool;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.NavigableSet;

public class VideoCacheManager {

	public static VideoCacheManager instance = null;

	public File videoDir = null;

	public Context context = null;

	public SimpleCache cache = null;

	/**
	 * ExoPlayer allows one SimpleCache per folder within a process, so callers should reach the
	 * cache through this method rather than the constructor.
	 */
	public static VideoCacheManager getInstance( Context context ) {
		if ( instance == null ) {
			instance = new VideoCacheManager( context.getApplicationContext() );
		}

		return instance;
	}

	/**
	 * Null until getInstance has run once.
	 */
	public static VideoCacheManager getExistingInstance() {
		return instance;
	}

	public VideoCacheManager( Context context ) {
		new WorkerPool( 3, 10 );
		this.context = context;
		File cacheDir = getVideoDir();

		// The cap is 512 * 1024 * 1024 = 536,870,912 bytes; least recently used spans are evicted
		// beyond it.
		cache = new SimpleCache( cacheDir, new LeastRecentlyUsedCacheEvictor( 512 * 1024 * 1024 ) );
	}

	/**
	 * Computed once and kept in videoDir. Below API 19 the internal cache is used; otherwise the
	 * external cache when storage is mounted, else the internal one. The folder is created if
	 * absent, and errors are swallowed.
	 */
	public File getVideoDir() {
		try {
			if ( videoDir == null ) {
				if ( Build.VERSION.SDK_INT < 19 ) {
					videoDir = new File( context.getCacheDir(), "video" );
				} else if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) ) {
					videoDir = new File( context.getExternalCacheDir(), "video" );
				}
				if ( videoDir == null ) {
					videoDir = new File( context.getCacheDir(), "video" );
				}
				if ( videoDir != null && !videoDir.exists() ) {
					videoDir.mkdirs();
				}
			}
		} catch ( Exception e ) {
		}
		return videoDir;
	}

	public void preload( String tag, String url, DataSource.Factory listener, long size ) {
		if ( TextUtils.isEmpty( url ) || size == 0 ) {
			return;
		}

		if ( isCached( url ) ) {
			return;
		}
	}

	public boolean isCached( String url ) {
		if ( url == null || url.length() == 0 ) {
			return false;
		}

		Uri uri = Uri.parse( url );
		// The key comes from CacheKeyFactory.DEFAULT for a DataSpec holding only the URI, so it
		// must match the key used when the data was written; any cached span, even a partial one,
		// counts.
		String key = CacheKeyFactory.DEFAULT.buildCacheKey( new DataSpec( uri ) );

		NavigableSet<CacheSpan> navigableSet = cache.getCachedSpans( key );
		if ( navigableSet != null && navigableSet.size() > 0 ) {
			return true;
		}
		return false;
	}

}
