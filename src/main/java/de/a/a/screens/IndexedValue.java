/*
 * Holds a count and a current index that starts at zero.
 */
package de.a.a.screens;

public final class IndexedValue {
	public int index = 0;
	public int count;

	public IndexedValue(int inCount)
	{
		count = inCount;
	}
}
