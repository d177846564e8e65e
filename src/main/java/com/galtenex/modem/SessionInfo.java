/*
 * Bundles SAI and frequency int arrays; the constructor stores and the getters return the same
 * array references.
 */
package com.galtenex.modem;

public class SessionInfo {
	
	public int[] SAI;
	public int[] frequency;
	
	public SessionInfo(int[] SAI, int[] frequency) {
		this.SAI = SAI;
		this.frequency = frequency;
	}
	
	public int[] getSAI() {
		return SAI;
	}
	
	public int[] getFrequency() {
		return frequency;
	}
}
