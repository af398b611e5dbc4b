package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.ui.events.GestureEvent;
import de.talrolor.ui.events.GestureListener;

/**
 * Display list of strings and handles events.
 */
public class FileList extends ListPanel {
	
  private static Logger log = LoggerFactory.getLogger( FileList.class );

  /**
   * Creates a new empty file list panel.
   * @param parent the parent object in the view hierarchy
   * @param actionListener the listener which is notified when an item is pressed and released
   * @param app the <code>MIDlet</code> this panel is started from
   */
	public FileList(	ContainerPanel parent, GestureListener actionListener, RemoteMidlet app ) {
		super( parent, actionListener, app );
  }
	
	
	/**
	 * Returns the first selected item, or null when nothing is selected. It locks selectedItems so
	 * the size check and the read see the same contents.
	 */
	public final FileItem flagRepaint() {
		synchronized( selectedItems ) {
			if( selectedItems.size()>0) {
			  return (FileItem) selectedItems.firstElement();
			}
		}
		return null;
	}


	

	/**
	 * Inserts a new item into the list.
	 * @param strings the string array
	 */
	@Override
	protected final void addTextItem( String[] strings ) {
		// A new item clears the pressed state of the previous one.
		if( pressedItem != null ) pressedItem.setSelected( false );
                
                int nextTop = posX + padding;
		// Each new row is placed below the existing ones. With three items and rowHeight 40, it
		// starts at posY + 120.
		int nextY = posY + items.size() * rowHeight;
		// The item width leaves the padding on both sides.
		int setWidth = width - padding * 2;
		int setHeight = rowHeight;
		FileItem fileItem = new FileItem( strings, nextTop, nextY, setWidth, setHeight, this, this.font );
		items.addElement( fileItem );
	}
	
	
	/**
	 * Handles gesture events.
	 * <p>A release on the first item goes straight to the listener; drives (type "0") cannot be dragged.
	 * @param event the gesture event
	 */
	@Override
	public final synchronized void handleEvent( GestureEvent event ) {
      if( event.type == 1 ) {
        int ptrX = event.startX;
        ListItem li = itemAt( event.startY );
        // A release on the first row goes straight to the listener and bypasses the list's own
        // release handling.
        if( li != null && li == items.firstElement() ) {
          // UP function
          RemoteMidlet.sleepFor( 1 );
          if( listener != null ) {
            listener.onItemReleased( li, indexAt( event.startY ) );
          }          
        } else {
          super.handleEvent( event );          
        }
      } else if( event.type == 3 ) {        
        int ptrX = event.startX;
        ListItem li = itemAt( event.startY );
        // The first row and items whose texts[3] is "0" cannot be dragged.
        if( li != null && li != items.firstElement() && !li.texts[3].equals( "0" )) {
          if( selectable ) {
            RemoteMidlet.sleepFor( 1 );
            // Dragging an already selected item keeps the whole selection, so several items can be
            // dragged together. Dragging any other item replaces the selection with that item.
            if( !li.isSelected() ) {
              clearSelection();
              setSelected( itemAt( event.startY ), true );              
            }
          }
          if( listener != null ) listener.onItemDragged( li, event.startX, event.startY );
        }
      } else {
        super.handleEvent( event );
      }		
    }
}
