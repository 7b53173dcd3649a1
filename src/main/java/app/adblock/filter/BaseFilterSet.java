/*
 * Holds the cosmetic block and exception filters of one type, deduplicated by full text, after
 * dropping lines that use syntax this code does not support. Each subclass's getType tells its
 * filters which marker to expect.
 */
package app.adblock.filter;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class BaseFilterSet {

	public abstract CosmeticFilter.FilterType getType();

	/**
	 * Any listed name right after a colon rejects the line, e.g. example.com##div:has(.ad).
	 */
	public Pattern unsupportedPattern = Pattern.compile( ":(\\-abp\\-|has|is|contains|if|matches|min\\-|nth\\-ancestor|upward|watch\\-attr|style)" );

	public Set<CosmeticFilter> blockFilters = new HashSet<>();
	public Set<CosmeticFilter> exceptionFilters = new HashSet<>();

	public void clearFilters() {
		exceptionFilters.clear();
		blockFilters.clear();
	}

	public void addBlockFilter( String text ) {
		if ( unsupportedPattern.matcher( text ).find() )
			return;
		if ( text.contains( "+js" ) )
			return;
		if ( text.contains( "->m:" ) )
			return;
		if ( text.contains( "\\" ) )
			return;

		// Locks on the class, which all three subclasses share, so adds to any set are serialized.
		synchronized ( BaseFilterSet.class ) {
			blockFilters.add( new CosmeticFilter( text, false, getType() ) );
		}
	}

	public void onLoadDone() {

	}

	public void addExceptionFilter( String text ) {
		if ( unsupportedPattern.matcher( text ).find() )
			return;
		if ( text.contains( "+js" ) )
			return;
		if ( text.contains( "->m:" ) )
			return;
		if ( text.contains( "\\" ) )
			return;
		synchronized ( BaseFilterSet.class ) {
			exceptionFilters.add( new CosmeticFilter( text, true, getType() ) );
		}
	}
}
