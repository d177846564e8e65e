/*
 * Checked exception with no message or cause; only its type carries meaning.
 */
package com.galtenex.embmsserver;

public class InstallRESException extends Exception {

	private static final long serialVersionUID = 5672770230484259670L;

	public InstallRESException(){
		super();
	}
	

}
