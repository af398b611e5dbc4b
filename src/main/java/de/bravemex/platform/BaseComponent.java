/*
 * Declares an abstract subclass that adds no members of its own.
 */
package de.bravemex.platform;

public abstract class BaseComponent
	extends
	c.b.d.a_2
{
}
