/*
 * Listener with one argument-free callback, connected().
 */
package com.galtenex.modem;

public interface IEmbmsALEventListener {
	public void connected();
}
