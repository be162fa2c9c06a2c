/*
 * Mutable pair holding two public values of independent types.
 */
package com.gardatix.pinpoint.library;

public class Tuple <A, B> {
	public A first;
	public B second;
}
