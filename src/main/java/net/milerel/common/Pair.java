/*
 * Two public, mutable fields holding values of any two types.
 */
package net.milerel.common;

public class Pair<A, B> {
	public A first;
	public B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
