package de.a.a.screens;

import app.dialog.Graphics;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.Message;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.Localizer;
import de.talrolor.ui.events.GestureListener;
import de.talrolor.ui.events.ScrollInfo;

/**
 * Combines file list and scroll bar.
 */
public class FileBrowserBase extends ContainerPanel implements GestureListener
{

  private static Logger log = LoggerFactory.getLogger( FileBrowserBase.class );

  /**
   * Creates a new empty file browser base.
   * @param parent the parent panel in the hierarchy
   * @param midlet the <code>MIDlet</code> this panel is started from
   */
  public FileBrowserBase( ContainerPanel parent, RemoteMidlet midlet ) {
    super( parent );
    this.app = midlet;

    // add text label for current path
    loadingLabel = new EllipsizedPathLabel( Localizer.translate( "loading..." ), this );
    loadingLabel.setStartColor( Theme.bevelDark );
    loadingLabel.setFont( MainScreen.fontSmall );
    loadingLabel.useSingleLine();
    loadingLabel.setAlignment( 0 );
    loadingLabel.setVisible( true );
    addChild( loadingLabel );

    // add file list
    fileList = new FileList( this, this, midlet );
    fileList.setVisible( true );
    addChild( fileList );

    // add scrollbar
    scrollBar = new ThumbnailScrollBar( this, this );
    scrollBar.setVisible( true );
    addChild( scrollBar );
    scrollBarWidth = MainScreen.scale( 5 );
  }

  String path = "";
  RemoteMidlet app;
  EllipsizedPathLabel loadingLabel;

  /** the list inside the browser */
  FileList fileList;

  /** display the filelist position */
  ThumbnailScrollBar scrollBar;

  int scrollBarWidth;

  @Override
  public void layout(){
    try {
      // spacing between text path label and filelist
      int bVert = (int)( MainScreen.shortSide * 0.03 );
      int pathHeight = loadingLabel.computeHeight( 1 );
      loadingLabel.setSize( width - (bVert * 2), pathHeight + bVert );
      loadingLabel.setPosition( posX + bVert, posY );
      // The list starts below the label plus one gap and takes the remaining height.
      fileList.setBounds( posX, loadingLabel.posY + loadingLabel.height + bVert, width, height - bVert - loadingLabel.getHeight() );

      // add space between file list and scroll bar
      if( scrollBar != null ) {
        // The scroll bar overlaps the right edge of the list and is one pixel shorter than it.
        scrollBar.setBounds( posX + width - scrollBarWidth, fileList.posY + 1, scrollBarWidth, fileList.height - 1 );
        scrollBar.setPosition( fileList.getScrollRatio(), fileList.getViewRatio() );
      }
    } catch( Exception ex ) {
      log.error( "arrangeItems(): ", ex );
    }
  }

  @Override
  public final void paint( Graphics g ) {
    if( isVisible() ) {
      // timestamp is only updated when debug logging is on.
      if( log.isDebugEnabled() ) timestamp = System.currentTimeMillis();
      super.paint( g );
      log.isDebugEnabled();
    }
  }

  /**
   * Update scroll bar when something happens inside the browser.
   * @param e the <code>ScrollEvent</code> description
   */
  @Override
  public final void onGesture( ScrollInfo e ) {
    if ( e != null ) {
      // Converts scroll bar movement into list movement. With height 600 and a 500-high bar, a
      // scroll of 10 becomes 12.
      e.scrollY *= (float) height / scrollBar.getHeight(); // adjust due smaller scrollbar
      fileList.onGesture( e );
    }
  }

  /**
   * Adds a file list listener.
   * @param listener the listener object
   */
  public final void addEntry( ListListener listener ) {
    fileList.setListener( listener );
  }

  /**
   * Does all messages and arrow key handling.
   * <p>Does not handle non-arrow key events.
   * @param action the action
   */
  public final void handleAction( Message action ){
    // Repeating scroll starts in requestRepaint and stops only here, on an end message. The
    // message is passed to the list either way.
    if ( action.getType() == Message.TYPE_END ) {
      scrollBar.setRepeating( false );
    }
    fileList.handleMessage( action );
  }


  /**
   * Set a new current path to be displayed in the label.
   * @param newPath
   */
  public final void setPath( String newPath ) {
    path = newPath;
    // FileBrowser builds open requests from this label's text, so the label has to show the path
    // as sent.
    loadingLabel.setTextLine( path );
    loadingLabel.requestRepaint();
  }


  /**
   * Updates the position of the scrollbar and repaints the visible area.
   */
  @Override
  public final void requestRepaint() {
    scrollBar.setPosition( fileList.getScrollRatio(), fileList.getViewRatio() );
    // Repeating scroll starts only when less than 40% of the list is visible and the list moves
    // faster than one item height.
    if ( fileList.getViewRatio() < 0.4f && Math.abs( fileList.speed ) > ListPanel.itemHeight ) {
      scrollBar.setRepeating( true );
    }
    // The clip region is only set when this panel's owner and that owner's owner are both visible.
    // Otherwise nothing is repainted.
    if ( owner != null && owner.isVisible() &&
         owner.owner != null && owner.owner.isVisible() ) {
      app.requestRedraw( posX, posY, width, height );
    }
  }

  /**
   * Returns the file list.
   * @return the pane object
   */
  public final ListPanel getFileList() {
    return fileList;
  }

  /**
   * Returns the current path.
   * @return the path
   */
  public final String getPath() {
    return path;
  }
}
