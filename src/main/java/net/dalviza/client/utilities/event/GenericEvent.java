/*
 * Plain event carrying only its source object.
 */
package net.dalviza.client.utilities.event;

import java.util.EventObject;

public class GenericEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public GenericEvent(Object source) {
		super(source);
	}

}
