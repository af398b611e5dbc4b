/*
 * Receives a LabeledCheckBox together with the value passed to its setChecked.
 */
package de.a.a.screens;

public interface CheckChangeListener {
	
	public void onCheckChanged(LabeledCheckBox cb,boolean value);
	
}
