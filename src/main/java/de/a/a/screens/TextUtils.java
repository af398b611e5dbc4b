package de.a.a.screens;

import app.dialog.Font;
import java.util.Vector;

/**
 * Utilities for formatting Strings.
 */
public final class TextUtils {

	/**
	 * Wraps the sequence of char to fit into the available width. This method
	 * also considers word boundaries.
	 * 
	 * @param text String to be rendered
	 * @param font The font used for rendering
	 * @param width The available width in pixels
	 * @return A vector containing the lines, or null if an argument is invalid.
	 */
	public static Vector wrapText(String text, Font font, int width){
		Vector v = null;
		
		if (text != null && font != null && width > 0){
			int i = 0;
			int start = 0;
			int index = -1;
			
			v = new Vector();
			
			// Breaks at the last space, newline or tab seen. With none, it breaks before the
			// character that overflows. The whitespace at a break is dropped. Returns null for
			// null text or font, or for width <= 0; empty text gives an empty vector.
			while (i < text.length()){
				if (text.charAt(i) == ' ' || text.charAt(i) == '\n' || text.charAt(i) == '\t'){
					index = i;
				}
				
				if (font.substringWidth(text, start, i - start + 1) > width){
					if (index >= 0){
						v.addElement(text.substring(start, index));
						i = index + 1;
						index = -1;
						start = i;
					} else {
						v.addElement(text.substring(start, i));
						start = i;
					}
				}
				
				i++;
			}
			
			// add rest
			if (start < text.length()){
				v.addElement(text.substring(start));
			}
		}
		
		return v;
	}
}
