/*
 * Callback that receives counts of added bytes, such as cached image sizes.
 */
package de.bravemex.platform;

public interface MemoryTracker
{
	public void addBytes(long nbytes);
}
