package de.a.a.screens;

import app.dialog.Font;
import app.logging.Logger;
import app.logging.LoggerFactory;

/**
 * Display different types of string arrays.
 */
public class FileItem extends ListItem {
	
  private static Logger log = LoggerFactory.getLogger( FileItem.class );
		
  /**
   * Creates a new empty file item.
   */
	public FileItem( String[] strings, int x, int y, int w, int h, ListPanel list, Font font ) {
		super( strings, x, y, w, h, list, font );
	}
	
	
	/**
	 * Checks whether the file item is a folder or a drive.
     * @return <code>true</code> if it is a folder or a drive.
	 */
	public final boolean isFolder() {
		// "1" and "0" both count as folders. FileBrowser treats "1" as a directory and "0" as a
		// drive.
		if( texts[3].equals( "1" ) || texts[3].equals( "0" ) ) 
		return true;
		else return false;
	}
	
}
