/*
 * Single-method callback that receives a string value from its caller.
 */
package de.a.a.screens;

public interface StringCallback {
public void accept(String str);
}
