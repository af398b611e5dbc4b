/*
 * Receives the connection entry a user picked from a list.
 */
package de.a.a.screens;

import de.a.a.settings.ConnectionEntry;

public interface ItemListener {
public void onItemSelected(ConnectionEntry entry);
}
