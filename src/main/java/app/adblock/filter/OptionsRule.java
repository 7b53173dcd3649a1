/*
 * Network rule with $ options: an inner FilterRule must match the URL first, then every
 * comma-separated option must pass checkOptions. Options cover page domain lists, content type
 * guessed from the Accept header or URL text, frame kind, third-party status and denyallow host
 * lists. An unknown option makes the rule never match.
 */
package app.adblock.filter;

import android.net.Uri;
import android.text.TextUtils;

public class OptionsRule extends FilterRule {

	public FilterRule rule;
	public String[] options;

	/**
	 * Expects a '$' at or after index. ||ads.com^$script,third-party from 0 gives options script
	 * and third-party and inner pattern ||ads.com^; an empty pattern such as $popup leaves rule
	 * null.
	 */
	public OptionsRule( String pattern, int index ) {
		int sepIndex = pattern.indexOf( "$", index );
		options = pattern.substring( sepIndex + 1 ).split( "," );
		pattern = pattern.substring( index, sepIndex );

		if ( TextUtils.isEmpty( pattern ) )
			return;

		this.rule = FilterRule.parse( pattern );
	}

	@Override
	public boolean matches( String url, String refererUrl, String acceptHeader ) {
		// Callers must use the five-argument matches; this form always throws.
		throw new RuntimeException( "error" );
	}

	public boolean checkOptions( Uri uri, String refererUrl, String acceptHeader, boolean isMainFrame ) {
		if ( options != null ) {
			for ( String option : options ) {
				// name=value options are split at the first '='; options without one leave value
				// null.
				int assignIndex = option.indexOf( "=" );
				String value = null;
				if ( assignIndex != -1 ) {
					value = option.substring( assignIndex + 1 );
					option = option.substring( 0, assignIndex );
				}
				if ( option.equals( "domain" ) ) {
					// The page host comes from refererUrl, or from the request itself when there
					// is none.
					Uri pageUri;
					if ( refererUrl != null ) {
						pageUri = Uri.parse( refererUrl );
					} else {
						pageUri = uri;
					}

					boolean matches = false;
					String host = pageUri.getHost();
					if ( host == null ) {
						return false;
					}
					// With domain=a.com|~b.a.com and page host b.a.com, a.com sets a match, then
					// ~b.a.com hits and returns false. The test is plain endsWith, so
					// notexample.com also ends with example.com.
					String[] domains = value.split( "\\|" );
					for ( String domain : domains ) {
						if ( domain.length() == 0 )
							continue;
						if ( domain.startsWith( "~" ) ) {
							if ( host.endsWith( domain.substring( 1 ) ) ) {
								return false;
							}
							// a negated domain that is not hit counts as a match
							matches = true;
						} else {
							if ( host.endsWith( domain ) ) {
								matches = true;
							}
						}
					}
					if ( !matches )
						return false;
				} else if ( option.equals( "image" ) ) {
					// Type checks are guesses: image reads the Accept header, while script and
					// stylesheet look for .js or .css anywhere in the URL text, so .json also
					// counts as .js.
					if ( !acceptHeader.contains( "image" ) )
						return false;
				} else if ( option.equals( "~image" ) ) {
					if ( acceptHeader.contains( "image" ) )
						return false;
				} else if ( option.equals( "subdocument" ) || option.equals( "frame" ) ) {
					if ( isMainFrame ) {
						return false;
					}
				} else if ( option.equals( "script" ) ) {
					if ( !uri.toString().contains( ".js" ) ) {
						return false;
					}
				} else if ( option.equals( "~script" ) ) {
					if ( uri.toString().contains( ".js" ) ) {
						return false;
					}
				} else if ( option.equals( "stylesheet" ) ) {
					if ( !uri.toString().contains( ".css" ) ) {
						return false;
					}
				} else if ( option.equals( "~stylesheet" ) ) {
					if ( uri.toString().contains( ".css" ) ) {
						return false;
					}
				} else if ( option.equals( "~3p" ) || option.equals( "~third-party" ) ) {
					// Third-party means the request host differs from the page host exactly; with
					// no refererUrl both forms pass.
					if ( refererUrl != null ) {
						if ( !uri.getHost().equals( Uri.parse( refererUrl ).getHost() ) ) {
							return false;
						}
					}
				} else if ( option.equals( "3p" ) || option.equals( "third-party" ) ) {
					if ( refererUrl != null ) {
						if ( uri.getHost().equals( Uri.parse( refererUrl ).getHost() ) ) {
							return false;
						}
					}
				} else if ( option.equals( "denyallow" ) ) {
					Uri pageUri;
					if ( refererUrl != null ) {
						pageUri = Uri.parse( refererUrl );
					} else {
						pageUri = uri;
					}

					boolean matches = false;
					// denyallow tests the request host, not the page: a hit, or a negated entry
					// that is not hit, makes the rule fail, so denyallow=cdn.com spares x.cdn.com.
					String host = uri.getHost();
					if ( host == null ) {
						return false;
					}
					String[] domains = value.split( "\\|" );
					for ( String domain : domains ) {
						if ( domain.length() == 0 )
							continue;
						if ( domain.startsWith( "~" ) ) {
							if ( host.endsWith( domain.substring( 1 ) ) ) {
								return false;
							}
							matches = true;
						} else {
							if ( host.endsWith( domain ) ) {
								matches = true;
							}
						}
					}
					if ( matches )
						return false;
				} else if ( option.equals( "_" ) ) {
				} else if ( option.equals( "all" ) ) {
				} else if ( option.equals( "app" ) ) {
					// Like removeparam and any option not listed, app fails the whole rule; _ and
					// all above pass without a check.
					return false;
				} else if ( option.equals( "removeparam" ) ) {
					return false;
				} else {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public boolean matches( String url, String domain, String refererUrl, String acceptHeader, boolean isMainFrame ) {
		if ( rule == null ) {
			// no inner rule to match against
			return false;
		} else {
			// check the inner rule before checking the options
			if ( rule.matches( url, domain, refererUrl ) ) {
				// The inner rule gets url, domain and refererUrl as its three arguments;
				// checkOptions gets a Uri parsed from the same url.
				return checkOptions( Uri.parse( url ), refererUrl, acceptHeader, isMainFrame );
			}
		}
		return false;
	}

	public FilterRule simplify() {
		// null when no inner rule was parsed
		return rule == null ? null : this;
	}
}
