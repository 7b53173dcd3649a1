package app.adblock.filter;

/**
 * Rule anchored to a domain, optionally followed by path parts.
 */
public final class DomainRule extends FilterRule {
	public String domain;
	public String[] pathParts;

	/**
	 * The domain runs from startIndex+2 to the first '^' or, failing that, the first '/'. With
	 * neither present, the rest of the rule becomes the domain. A separator as the last character
	 * leaves pathParts null.
	 */
	public DomainRule( String rule, int startIndex ) {
		int endIndex = rule.indexOf( "^", startIndex + 2 );
		if ( endIndex == -1 ) {
			endIndex = rule.indexOf( "/", startIndex + 2 );
			if ( endIndex == -1 ) {
				domain = rule.substring( startIndex + 2 ).intern();
				pathParts = null;
				return;
			} else {
				domain = rule.substring( startIndex + 2, endIndex ).intern();
				if ( endIndex + 1 == rule.length() ) {
					return;
				}
			}
		} else {
			domain = rule.substring( startIndex + 2, endIndex ).intern();
			if ( rule.length() == endIndex + 1 ) {
				return;
			}
		}
		// Path parts start at the separator itself. For example, "||ads.example^x*y" gives domain
		// "ads.example" and parts from "^x*y".
		pathParts = split2( rule.substring( endIndex ), '*', false );
	}

	/**
	 * Checks that key occurs in rule at startIndex, where '^' in key accepts any separator
	 * character. A start position that would overrun the rule returns false.
	 */
	public static final boolean startsWithAt( String rule, String key, int startIndex ) {
		if ( startIndex < 0 || startIndex > ( rule.length() - key.length() ) )
			return false;
		char c1, c2;
		for ( int i = 0, j = startIndex, len = key.length(); --len >= 0; i++, j++ ) {
			c1 = key.charAt( i );
			c2 = rule.charAt( j );
			if ( c1 == '^' ) {
				if ( isSeparatorChar( c2 ) )
					continue;
			} else if ( c1 == c2 ) {
				continue;
			}
			return false;
		}
		return true;
	}

	@Override
	public final boolean matches( String url, String refererUrl, String acceptHeader ) {
		// The second argument is treated as a host. It must equal domain or end with "." plus
		// domain, so "cdn.ads.example" matches "ads.example" but "badads.example" does not.
		if ( refererUrl == null || !refererUrl.endsWith( domain ) ) {
			return false;
		}
		if ( domain.length() > 0 ) { // check for an exact match if the domain
										// is not empty
			if ( refererUrl.length() != domain.length()
					&& refererUrl.charAt( refererUrl.length() - domain.length() - 1 ) != '.' ) {
				return false;
			}
		}
		if ( pathParts == null ) {
			return true;
		}
		// check for the path
		int schemeEnd = url.indexOf( "://", refererUrl.length() + 6 );
		int end = schemeEnd != -1 ? schemeEnd - 4 : url.length(); // if there is
																	// a scheme,
																	// don't
																	// check it
		int start = url.indexOf( "/", refererUrl.length() + 6 );
		// check the first part against the start of the path
		if ( startsWithAt( url, pathParts[0], start ) ) {
			start += pathParts[0].length();
			for ( int i = 1; i < pathParts.length; i++ ) {
				int index = indexOfPattern( url, 0, end, pathParts[i], 0, pathParts[i].length(), start );
				if ( index == -1 )
					return false;
				start = index + pathParts[i].length();
			}
			return true;
		} else
			return false;
	}
}
