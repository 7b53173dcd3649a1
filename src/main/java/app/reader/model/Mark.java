/*
 * Serializable value holding a single public int index, with no behaviour.
 */
package app.reader.model;

import java.io.Serializable;

public class Mark implements Serializable{

	public int index;
	
}
