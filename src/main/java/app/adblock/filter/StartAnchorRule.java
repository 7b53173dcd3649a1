/*
 * Matches URLs that begin with the pattern's first '*'-separated part and contain the remaining
 * parts in order after it.
 */
package app.adblock.filter;

public class StartAnchorRule extends FilterRule {
	public String[] parts;

	public StartAnchorRule( String pattern, int optionIndex ) {
		parts = pattern.substring( optionIndex + 1 ).split( "\\*" );
	}

	@Override
	public boolean matches( String url, String refererUrl, String acceptHeader ) {
		// A '^' in the first part matches any character isSeparatorChar accepts.
		if ( !DomainRule.startsWithAt( url, parts[0], 0 ) )
			return false;

		int start = parts[0].length();
		for ( int i = 1; i < parts.length; i++ ) {
			start = url.indexOf( parts[i], start );
			if ( start == -1 )
				return false;
			start += parts[i].length();
		}
		return true;
	}
}
