/*
 * Turns adblock-style filter text into a FilterRule subclass and holds the string helpers that the
 * rules match with. parse strips an optional "@@" exception prefix and picks a subclass by testing
 * syntaxes in a fixed order. It then stores the flag and the interned full text on the result.
 * That text, "@@" included, is the identity used by equals, hashCode and toString. In
 * indexOfPattern a '^' stands for any character that isSeparatorChar accepts.
 */
package app.adblock.filter;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class FilterRule {
   
	/**
	 * Characters that belong to a URL token; anything else, digits included, counts as a
	 * separator.
	 */
	public static final char[] URL_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-.%".toCharArray();

	public boolean exception;
	public String pattern;

	public boolean isException() {
		return exception;
	}
	
	public abstract boolean matches(String url, String resourceType, String domain);

	public boolean matches(String url, String resourceType, String domain, String referer, boolean thirdParty) {
		return matches(url, resourceType, domain);
	}
	
	public static FilterRule parse(String rule) {
		FilterRule fr = null;
		boolean exception = false;
		int posRule = 0;

		if (startsWithAt(rule, "@@", posRule)) {
			exception = true;
			posRule += 2;
		}
		
		if (startsWithAt(rule, "--", posRule)) {
			fr = new RegexRule(rule, posRule+2, rule.length());
		} else if (rule.contains("$")) {
			fr = new OptionsRule(rule, posRule).simplify();
		} else if ((startsWithAt(rule, "||https://", posRule) || startsWithAt(rule, "||http://", posRule))) {
			fr = new StartAnchorRule(rule, posRule+1);
		} else if (startsWithAt(rule, "||", posRule)) {
			fr = new DomainRule(rule, posRule);
		} else if (startsWithAt(rule, "|", posRule)) {
			fr = new StartAnchorRule(rule, posRule);
		} else if (rule.endsWith("|")) {
			fr = new EndAnchorRule(rule, posRule);
		} else if (startsWithAt(rule, "/", posRule) && rule.endsWith("/")) {
			fr = new RegexRule(rule, posRule+1, rule.length() - 1);
		} else {
			fr = new WildcardRule(rule, posRule);
		}
	
		// Flag and text are set after construction, so subclass constructors still see false and
		// null.
		if (fr != null) {
			fr.exception = exception;
			fr.pattern = rule.intern();
		}
		
		return fr;
	}	

	public static boolean isSeparatorChar(char ch) {
		for (char c : URL_CHARS) {
			if (c == ch) {
				return false;
			}
		}
		return true;
	}

	public static boolean startsWithAt(String rule, String prefix, int index) {
		return rule.startsWith(prefix, index);
	}

	/** Finds the pattern in s; '^' in the pattern matches any separator character. */
	public static final int indexOfPattern(String s, int offset, int count, String pattern, int patternOffset, int patternCount, int fromIndex) {
		// Works on s from offset for count chars and returns an index relative to offset. An empty
		// pattern matches at fromIndex (clamped to 0), or at count when fromIndex is past the end.
		if (fromIndex >= count) {
			return (patternCount == 0 ? count : -1);
		}
		if (fromIndex < 0) {
			fromIndex = 0;
		}

		if (patternCount == 0) {
			return fromIndex;
		}

		int i, j, k;
		int start;
		int end;
		int matchEnd;
		char first = pattern.charAt(patternOffset);

		start = offset + fromIndex;
		// Last start position that still leaves room for the pattern: offset 0, count 10 and
		// patternCount 3 give 7.
		end = offset + (count - patternCount);

		loop:
		for (i = start; i <= end; i++) {
			char ch = s.charAt(i);

			if (first != '^') {
				if (ch != first) {
					while (++i <= end && s.charAt(i) != first)
						;
				}
			} else {
				if (!isSeparatorChar(ch)) {
					while (++i <= end && !isSeparatorChar(s.charAt(i)))
						;
				}
			}

			if (i <= end) {
				// Checks the rest of the pattern up to i + patternCount. Example: s "a/b" with
				// pattern "^b": 'a' is skipped, '/' starts a match, 'b' matches, and the result is
				// 1.
				for (j = i + 1, matchEnd = j + patternCount - 1, k = patternOffset + 1;
						j < matchEnd && (pattern.charAt(k) == '^' ? isSeparatorChar(s.charAt(j)) : s.charAt(j) == pattern.charAt(k));
						j++, k++) {
				}

				if (j == matchEnd) {
					return i - offset;
				}

				continue loop;
			}
		}
		return -1;
	}

	/**
	 * Example with ',': "a,,b" gives [a, b], or [a, "", b] with allowEmpty. A trailing empty token
	 * needs allowEmpty and a final delimiter, so "a," then gives [a, ""].
	 */
	public static final String[] split2(String str, char cond, boolean allowEmpty) {
		if (str == null) {
			return null;
		} else {
			int lastpos = str.length();
			if (lastpos == 0) {
				return new String[0];
			} else {
				ArrayList<String> tokens = new ArrayList<String>();
				int pos = 0;
				boolean hasChars = false;
				boolean meetDelimiter = false;

				for (int i = 0; i < lastpos; ++i) {
					if (str.charAt(i) == cond) {
						if (hasChars || allowEmpty) {
							tokens.add(str.substring(pos, i).intern());
							hasChars = false;
							meetDelimiter = true;
						}

						pos = i + 1;
					} else {
						hasChars = true;
						meetDelimiter = false;
					}
				}

				if (hasChars || allowEmpty && meetDelimiter) {
					tokens.add(str.substring(pos, lastpos).intern());
				}

				String[] result = new String[tokens.size()];
				return tokens.toArray(result);
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
	    if(obj == this)
	        return true;
	    else if(obj instanceof FilterRule)
	        return ((FilterRule)obj).pattern.equals(pattern);
	    else
	        return super.equals(obj);
	}
	
	@Override
	public int hashCode() {
	    return pattern.hashCode();
	}

	@Override
	public final String toString() {
		return pattern;
	}
}
