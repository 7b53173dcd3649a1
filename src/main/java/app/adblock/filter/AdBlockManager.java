/*
 * Decides whether a WebView resource request should be blocked by ad-filter rules, and records
 * what it blocked. A background load parses whitelist entries, custom rules and rule files line by
 * line through parseRule. parseRule sorts each line into network block or exception rules, a set
 * of host hashes, or one of three cosmetic filter sets. shouldIntercept checks the page against
 * the whitelist, then asks findBlockingRule, which tries exception rules, host hashes and block
 * rules in that order under a read lock. The volatile updating flag makes lookups answer null
 * while a reload runs.
 */
package app.adblock.filter;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.browser.bookmark.RuleStore;
import app.common.ResourceRequest;
import app.netcache.asset.StringUtil;
import app.feed.FeedItem;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AdBlockManager {

	/**
	 * Single thread, so queued reloads run one at a time and never overlap.
	 */
	public ExecutorService executor = Executors.newSingleThreadExecutor();

	public static volatile AdBlockManager instance;

	/**
	 * Double-checked locking; instance is volatile, so another thread sees a fully built manager,
	 * and building it queues the first rule load.
	 */
	public static AdBlockManager getInstance() {
		if ( instance == null ) {
			synchronized ( AdBlockManager.class ) {
				if ( instance == null ) {
					instance = new AdBlockManager();
				}
			}
		}
		return instance;
	}

	public boolean blockEnabled;

	public volatile boolean updating;

	private final ReentrantReadWriteLock rulesLock = new ReentrantReadWriteLock();

	public ArrayList<FilterRule> blockRules = new ArrayList<>();

	public ArrayList<FilterRule> exceptionRules = new ArrayList<>();

	/**
	 * Holds String hash codes of domains from hosts-style and bare-domain lines, not the names
	 * themselves; findBlockingRule compares only these hashes against the exact request host.
	 */
	public Set<Integer> ruleHashes = new HashSet<Integer>( 100 );

	public CssFilterSet cssFilters = new CssFilterSet();

	public ElementFilterSet elementFilters = new ElementFilterSet();

	public ScriptFilterSet scriptFilters = new ScriptFilterSet();

	/**
	 * Whitelist entries; shouldIntercept skips blocking when the page host contains any item's
	 * content as a substring.
	 */
	public ArrayList<FeedItem> excludedItems = new ArrayList<>();

	/**
	 * One entry per distinct blocked URL, since BlockRecord.equals compares only url; recordBlock
	 * bumps count on repeats.
	 */
	public List<BlockRecord> blockedRecords = Collections.synchronizedList( new ArrayList<BlockRecord>() );

	/**
	 * Returns a FilterRule only for network-style lines that FilterRule.parse handles; every other
	 * accepted line is stored as a side effect (host hash or cosmetic filter) and null comes back,
	 * so callers add only non-null results.
	 */
	public FilterRule parseRule( String ruleString ) {
		if ( TextUtils.isEmpty( ruleString ) )
			return null;
		char firstChar = ruleString.charAt( 0 );

		// comments and section headers are skipped, global cosmetic rules only when enabled
		if ( firstChar == '!' || firstChar == '[' || ( firstChar == '#' && !this.blockEnabled ) ) {
			return null;
		}

		// A '#' anywhere marks a cosmetic line, even mid-line; with no '#' the line is
		// hosts-style, a bare domain or a network rule.
		int index = ruleString.indexOf( "#" );
		if ( index == -1 ) {
			index = ruleString.lastIndexOf( " " );
			if ( index != -1 ) {
				String domain = ruleString.substring( index + 1 );
				if ( !StringUtil.isValidDomain( domain ) )
					return null;
				ruleHashes.add( new Integer( domain.hashCode() ) );
			} else {
				if ( !StringUtil.isValidDomain( ruleString ) ) {
					// A '$' followed by a non-alphanumeric character rejects the line, e.g. a$$b;
					// a$script goes on to FilterRule.parse.
					index = ruleString.indexOf( "$" );

					if ( index != -1 && index + 1 < ruleString.length() ) {
						if ( !Character.isLetterOrDigit( ruleString.charAt( index + 1 ) ) ) {
							return null;
						}
					}

					return FilterRule.parse( ruleString );
				}
				ruleHashes.add( new Integer( ruleString.hashCode() ) );
			}
		} else if ( index + 1 < ruleString.length() ) {
			// cosmetic或者exception cosmetic
			char c = ruleString.charAt( index + 1 );
			switch ( c ) {
			case '@':
				// The character after '@' picks the set: example.com#@#.ad goes to element
				// exceptions, #@$# to CSS, #@%# to script; anything else, or '@' as the last
				// character, is dropped.
				switch ( index + 2 < ruleString.length() ? ruleString.charAt( index + 2 ) : 0 ) {
				case '#':
					elementFilters.addExceptionFilter( ruleString );
					break;
				case '$':
					cssFilters.addExceptionFilter( ruleString );
					break;
				case '%':
					scriptFilters.addExceptionFilter( ruleString );
					break;
				default:
					return null;
				}
				break;
			case '#':
				elementFilters.addBlockFilter( ruleString );
				break;
			case '$':
				// CSS block lines need #$# and a closing brace at the very end, e.g.
				// example.com#$#.ad { display:none }.
				if ( index + 2 >= ruleString.length() || ruleString.charAt( index + 2 ) != '#' || !ruleString.endsWith( "}" ) )
					return null;
				cssFilters.addBlockFilter( ruleString );
				break;
			case '%':
				scriptFilters.addBlockFilter( ruleString );
				break;
			default:
				return null;
			}

		}
		// Reached by hosts, domain and cosmetic lines alike, and by a line whose only '#' is its
		// last character.
		return null;
	}

	/**
	 * Loading starts at once on the executor; until it runs the rule lists are empty, so nothing
	 * is blocked.
	 */
	public AdBlockManager() {
		startLoading();
	}

	/**
	 * Returns the matching block rule's text, the host itself for a hash hit, or null when the
	 * request may pass. updating is checked before and after taking the read lock, so a reload
	 * starting in between still yields null.
	 */
	public String findBlockingRule( String url, String domain, String host, String refererUrl, String acceptHeader, boolean isMainFrame ) {
		if ( updating )
			return null;

		rulesLock.readLock().lock();
		try {
			if ( updating )
				return null;

			boolean blocked = false;
			// Any matching exception rule lets the request pass, whatever the block rules say.
			for ( FilterRule rule : exceptionRules ) {
				if ( rule.matches( url, domain, refererUrl, acceptHeader, isMainFrame ) ) {
					blocked = true;
					break;
				}
			}
			if ( blocked )
				return null;

			// Exact host only: with ads.example.com listed, x.ads.example.com has a different hash
			// and goes on to the block rules.
			if ( host != null ) {
				// fast check host
				if ( ruleHashes.contains( new Integer( host.hashCode() ) ) ) {
					return host;
				}
			}

			// First match wins, in load order.
			for ( FilterRule rule : blockRules ) {
				if ( rule.matches( url, domain, refererUrl, acceptHeader, isMainFrame ) ) {
					return rule.toString();
				}
			}
			return null;
		} finally {
			rulesLock.readLock().unlock();
		}
	}

	public List<BlockRecord> getBlockedRecords() {
		return blockedRecords;
	}

	/**
	 * Locks the list itself, the same monitor Collections.synchronizedList uses, so lookup and add
	 * or increment form one step. A repeated URL increments the stored record, and the new
	 * record's host and rule are dropped.
	 */
	public void recordBlock( BlockRecord record ) {
		synchronized ( blockedRecords ) {
			int index = blockedRecords.indexOf( record );
			if ( index >= 0 ) {
				record = blockedRecords.get( index );
				record.count++;
			} else {
				record.count = 1;
				blockedRecords.add( record );
			}
		}
	}

	public static WebResourceResponse BLOCKED_RESPONSE = new WebResourceResponse( "text/*", null, new ByteArrayInputStream( "当前资源被拦截".getBytes() ) );

	/**
	 * Returns BLOCKED_RESPONSE to block or null to let the WebView load normally; any Throwable,
	 * e.g. from a null Accept header reaching an image option, also yields null.
	 */
	public WebResourceResponse shouldIntercept( String pageUrl, WebResourceRequest request ) {
		// 白名单
		try {
			String pageDomain = ResourceRequest.extractHost( pageUrl );

			if ( pageDomain != null ) {
				for ( FeedItem item : excludedItems ) {
					if ( item.content != null && pageDomain.contains( item.content ) )
						return null;
				}
			}

			// The URL is percent-decoded before parsing, so rules match the decoded text; the
			// authority, port included, goes in as domain and the bare host as host.
			String urlString = Uri.decode( request.getUrl().toString() );
			Uri uri = Uri.parse( urlString );

			String acceptHeader = request.getRequestHeaders().get( "Accept" );
			boolean isMainFrame = request.isForMainFrame();

			String blockedRule = findBlockingRule( urlString, uri.getAuthority(), uri.getHost(), pageUrl, acceptHeader, isMainFrame );

			if ( blockedRule != null ) {
				BlockRecord record = new BlockRecord();
				// record.host is the page's host, not the blocked resource's.
				record.host = ResourceRequest.extractHost( pageUrl );
				record.rule = blockedRule;
				record.url = urlString;
				recordBlock( record );
				return BLOCKED_RESPONSE;
			}
		} catch ( Throwable e ) {
		}
		return null;
	}

	/**
	 * Each call queues one more full reload behind any that is running.
	 */
	public void startLoading() {
		executor.execute( new Runnable() {
			public void run() {
				reloadRules( AdBlockManager.this );
			}
		} );
	}

	/**
	 * Reads one rule per line; a null or empty path does nothing. Any error ends reading at that
	 * line and keeps the rules already added. Lists are filled without the write lock; when called
	 * from loadRules, the updating flag keeps findBlockingRule out.
	 */
	public void loadRuleFile( String path ) {
		long start = System.currentTimeMillis();

		if ( path == null || path.length() == 0 )
			return;
		BufferedReader rdr = null;
		try {
			rdr = new BufferedReader( new FileReader( path ) );
			String line = null;
			while ( ( line = rdr.readLine() ) != null ) {
				FilterRule rule = parseRule( line );
				if ( rule == null )
					continue;
				( rule.isException() ? exceptionRules : blockRules ).add( rule );
			}
		} catch ( Throwable t ) {
		} finally {
			try {
				if ( rdr != null )
					rdr.close();
			} catch ( Throwable t ) {
			}
		}

	}

	/**
	 * Full rebuild: clears every list, then loads the whitelist, the custom items, the custom block
	 * rules and each enabled rule file. updating stays true throughout, so findBlockingRule lets requests pass instead of
	 * reading half-built lists.
	 */
	public void loadRules() {
		try {
			updating = true;
			long start = System.currentTimeMillis();

			elementFilters.clearFilters();
			scriptFilters.clearFilters();
			cssFilters.clearFilters();

			rulesLock.writeLock().lock();
			try {
				blockRules.clear();
				exceptionRules.clear();
				ruleHashes.clear();
			} finally {
				rulesLock.writeLock().unlock();
			}
			excludedItems.clear();
			HashSet<String> ruleCache = new HashSet<>();

			FeedItem whitelistFeed = RuleStore.fetchWhitelist();
			if ( whitelistFeed != null && whitelistFeed.items != null ) {
				for ( FeedItem item : whitelistFeed.items ) {
					// Type 0, or any type with bit 2 set such as 2 or 3, is kept; type 1 is not.
					if ( item.type == 0 || ( item.type & 2 ) != 0 ) {
						excludedItems.add( item );
					}
				}
			}

			// Items from loadCustomRules(true) join the whitelist as they are, while those from
			// loadCustomRules(false) below are parsed as rules.
			FeedItem customizeRules = RuleStore.loadCustomRules( true );
			if ( customizeRules != null && customizeRules.items != null ) {
				for ( FeedItem item : customizeRules.items ) {
					excludedItems.add( item );
				}
			}

			FeedItem customBlockRules = RuleStore.loadCustomRules( false );
			if ( customBlockRules != null && customBlockRules.items != null ) {
				for ( FeedItem item : customBlockRules.items ) {
					FilterRule rule = parseRule( item.content );
					if ( rule != null )
						( rule.isException() ? exceptionRules : blockRules ).add( rule );
				}
			}

			FeedItem summary = RuleStore.getEnabledRules();
			if ( summary != null && summary.items != null ) {
				for ( FeedItem item : summary.items ) {
					// Each enabled list names its file under the extra key path, with a null
					// default that loadRuleFile ignores.
					loadRuleFile( item.getExtraString( "path", null ) );
				}
			}
			ruleCache.clear();

			elementFilters.onLoadDone();
			scriptFilters.onLoadDone();
			cssFilters.onLoadDone();

		} catch ( Exception e ) {
		}
		// Outside the try, so an Exception during loading still reopens matching with whatever was
		// loaded.
		updating = false;
	}

	public static void reloadRules( AdBlockManager adBlockManager ) {
		adBlockManager.loadRules();
	}

}
