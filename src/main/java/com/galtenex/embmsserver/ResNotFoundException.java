/*
 * Checked exception with no message or cause, distinguished only by type.
 */
package com.galtenex.embmsserver;

public class ResNotFoundException extends Exception {

	private static final long serialVersionUID = 2266335839644753402L;

	public ResNotFoundException(){
		super();
	}


}
