/*
 * Predicate deciding whether a key and value pair, given a caller-supplied object, is accepted.
 */
package de.a.a.screens;

public interface ValueFilter
{
	public boolean accept(String key, String value,Object user);
}
