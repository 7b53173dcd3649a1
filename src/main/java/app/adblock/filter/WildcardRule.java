/*
 * Matches when every '*'-separated part is found in the URL, each search starting where the
 * previous hit ended; a -1 from indexOfPattern fails the rule.
 */
package app.adblock.filter;

public class WildcardRule extends FilterRule {
	public String[] parts;

	public WildcardRule( String pattern, int optionIndex ) {
		parts = split2( pattern.substring( optionIndex ), '*', false );
	}

	@Override
	public boolean matches( String url, String refererUrl, String acceptHeader ) {
		int pos = 0;
		for ( String part : parts ) {
			int start = indexOfPattern( url, 0, url.length(), part, 0, part.length(), pos );
			if ( start == -1 )
				return false;
			pos = start + part.length();
		}
		return true;
	}
}
