/*
 * Returns its String argument unchanged, including null, and holds no state.
 */
package com.dalrozo.vj.utils;

public class IdentityStringHelper {

	public static String passThrough(String input) {
		return input;
	}
}
