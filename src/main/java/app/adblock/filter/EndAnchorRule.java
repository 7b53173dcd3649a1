/*
 * Matches URLs that end with a '*'-separated pattern, checking its parts from the end backwards.
 */
package app.adblock.filter;

public class EndAnchorRule extends FilterRule {
	public String[] parts;

	public EndAnchorRule( String pattern, int optionIndex ) {
		parts = pattern.substring( optionIndex, pattern.length() - 1 ).split( "\\*" );
	}

	@Override
	public boolean matches( String url, String refererUrl, String acceptHeader ) {
		if ( !url.endsWith( parts[parts.length - 1] ) )
			return false;

		int index = url.length() - parts[parts.length - 1].length();
		// check all the parts, proceeding backwards
		for ( int i = parts.length - 2; i >= 0; i-- ) {
			index = url.lastIndexOf( parts[i], index - parts[i].length() );
			if ( index == -1 )
				return false;
		}
		return true;
	}
}
