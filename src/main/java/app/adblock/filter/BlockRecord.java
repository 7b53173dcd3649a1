/*
 * One blocked request for reporting: page host, matching rule, resource URL and hit count,
 * serialized to JSON.
 */
package app.adblock.filter;

import org.json.JSONObject;

public class BlockRecord {

	public String url;

	public String host;

	public String rule;

	public int count;

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put( "host", host );
			obj.put( "rule", rule );
			obj.put( "count", count );
			obj.put( "url", url );
		} catch ( Exception e ) {
		}
		return obj;
	}

	/**
	 * Equal only by url; a record whose other url is null equals nothing but itself.
	 */
	public boolean equals( Object o ) {
		if ( this == o )
			return true;
		if ( o instanceof BlockRecord ) {
			BlockRecord br = ( BlockRecord ) o;
			if ( br.url == null )
				return false;
			return br.url.equals( url );
		}
		return false;
	}

	public String toString() {
		return toJson().toString();
	}

}
