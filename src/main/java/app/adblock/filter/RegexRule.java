/*
 * Matches when the regex between start and end is found anywhere in the URL; start 1 and end 10 on
 * /banner\d+/ compile banner\d+.
 */
package app.adblock.filter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexRule extends FilterRule {
	public Pattern pattern2;

	public RegexRule( String pattern, int start, int end ) {
		pattern2 = Pattern.compile( pattern.substring( start, end ) );
	}

	@Override
	public boolean matches( String url, String refererUrl, String acceptHeader ) {
		Matcher matcher = pattern2.matcher( url );
		return matcher.find();
	}
}
