/*
 * Resolves a possibly relative URL against an optional base, returning null on any failure.
 */
package app.torrerix;

import java.net.URL;

public class UrlResolver {
	public static String resolve(String url, String baseUrl) {
		try {
			URL base = baseUrl == null ? null : new URL(baseUrl);
			URL target = new URL(base, url);
			return target.toURI().toString();
		} catch (Exception e) {
		}
		return null;
	}
}
