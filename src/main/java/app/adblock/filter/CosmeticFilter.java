/*
 * Wraps one cosmetic rule line and checks that it contains the marker for its type and kind;
 * equality and hashing use the full text, so hash sets hold each line once.
 */
package app.adblock.filter;

public class CosmeticFilter {

	public enum FilterType {
		ELEMENT, CSS, SCRIPT
	}

	public String text;
	public String marker;

	/**
	 * Throws RuntimeException when the text lacks the marker.
	 */
	public CosmeticFilter( String text, boolean isExcept, FilterType type ) {
		this.text = text;
		marker = getMarker( isExcept, type );
		int markerIndex = text.indexOf( marker );
		if ( markerIndex == -1 ) {
			throw new RuntimeException( marker + "未找到" );
		}
		text.substring( 0, markerIndex ).split( "," );
		text.substring( markerIndex + marker.length() );
	}

	/**
	 * Element rules use ##, CSS #$# and script #%#; exceptions insert '@' after the first '#'.
	 */
	public String getMarker( boolean isExcept, FilterType type ) {
		String marker = null;
		if ( type == FilterType.ELEMENT ) {
			if ( isExcept ) {
				marker = "#@#";
			} else {
				marker = "##";
			}
		} else if ( type == FilterType.CSS ) {
			if ( isExcept ) {
				marker = "#@$#";
			} else {
				marker = "#$#";
			}
		} else if ( type == FilterType.SCRIPT ) {
			if ( isExcept ) {
				marker = "#@%#";
			} else {
				marker = "#%#";
			}
		}
		return marker;
	}

	/**
	 * Also equals a String with identical text; anything else falls back to identity.
	 */
	public boolean equals( Object obj ) {
		if ( obj instanceof CosmeticFilter ) {
			return ( ( CosmeticFilter ) obj ).text.equals( text );
		}
		if ( obj instanceof String ) {
			return ( obj.equals( text ) );
		}

		return super.equals( obj );
	}

	public int hashCode() {
		return text.hashCode();
	}
}
