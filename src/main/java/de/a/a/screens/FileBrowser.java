package de.a.a.screens;

import app.dialog.Command;
import app.dialog.CommandListener;
import app.dialog.Displayable;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;
import de.talrolor.text.Localizer;
import de.bravemex.color.MathUtils;

/**
 * Fullscreen file view. 
 * <p>Contains a file list with items and buttons for folder interaction.
 */
public class FileBrowser extends FileBrowserBase
implements CommandListener, DialogResultListener, ListListener,
ValueFilter, CommandReceiver                                                                              
{
  private static Logger log = LoggerFactory.getLogger( FileBrowser.class );

  /**
   * Creates a new empty file browser.
   * @param parent the parent object in the view hierarchy
   * @param midlet the MIDlet this panel is started from
   */
  public FileBrowser( ContainerPanel parent, final RemoteMidlet midlet ) {
    super( parent, midlet );

    // Registers this browser as the list listener, so taps and drags in the list call
    // onItemReleased and onItemDragged below.
    addEntry( (ListListener) this );
    fileList.enableDragMode();
    
    // add button home
    homeButton = new TextButton( "File.Home", null, "home", midlet, this, false );
    homeButton.setClickListener( (CommandReceiver) this );
    homeButton.setVisible( true );
    addChild( homeButton );

    // add button fileUp
    folderUpButton = new TextButton( "File.FolderUp", null, "folder_up", midlet, this, false );
    folderUpButton.setClickListener( (CommandReceiver) this );
    folderUpButton.setVisible( true );
    addChild( folderUpButton );

    // add button refresh
    refreshButton = new TextButton( "File.Refresh", null, "refresh", midlet, this, false );
    refreshButton.setClickListener( (CommandReceiver) this );
    refreshButton.setVisible( true );
    addChild( refreshButton );

    // add button new folder
    newFolderButton = new TextButton( "File.NewFolder", null, "new_folder", midlet, this, false );
    newFolderButton.setClickListener( (CommandReceiver) this );
    newFolderButton.setVisible( true );
    addChild( newFolderButton );

    // adjustments
    rowHeight = fileList.rowHeight;
    // The inset is 5% of the row height. With rowHeight 40, that is 2.
    int inset = MathUtils.round( rowHeight * 0.05f );
    homeButton.setInset( inset );
    folderUpButton.setInset( inset );
    refreshButton.setInset( inset );
    newFolderButton.setInset( inset );
    homeButton.setIconScale( 0.4f );
    folderUpButton.setIconScale( 0.4f );
    refreshButton.setIconScale( 0.4f );
    newFolderButton.setIconScale( 0.4f );

    // add context menu (drag)
    contextMenu = new ScrollableList( midlet, this );
    // Menu ids begin with "Menu." and are matched by their ending in onCommand(String).
    contextMenu.addFirst( "Menu.OpenWith", new LocalizedText( "Open with.." ), this );
    contextMenu.addLast( "Menu.Move", new LocalizedText( "Move to.." ), this );
    contextMenu.addLast( "Menu.Copy", new LocalizedText( "Copy to.." ), this );
    contextMenu.addLast( "Menu.Rename", new LocalizedText( "Rename" ), this );
    contextMenu.addLast( "Menu.Delete", new LocalizedText( "Delete" ), this );
    contextMenu.addLast( "Menu.Details", new LocalizedText( "Details" ), this );
    addChild( (BaseComponent) contextMenu );

    // new dialogs
    detailDialog = new FileDetailDialog( this, midlet );
    openWithDialog = new OpenWithDialog( this, midlet );
    folderListDialog = new FileBrowserDialog( this, "SY", midlet );
    messageDialog = new ScreenWithPanel( midlet );
    messageDialog.setListener( (ValueFilter) this );
    confirmDialog = new DialogPanel( midlet );
    confirmDialog.setListener( (ValueFilter) this );
  }

  /** the button to go back to the home directory */
  protected TextButton homeButton;
  /** the button to go up a level */
  protected TextButton folderUpButton;
  /** the button to refresh the file list content */
  protected TextButton refreshButton;
  /** the button to add a new directory */
  protected TextButton newFolderButton;

  /* height of each row in the file list */
  private int rowHeight;
  /* the menu to perform actions on the files */
  protected ScrollableList contextMenu;
  /* a dialog to show file details */
  protected FileDetailDialog detailDialog;
  /* a dialog to open a file */
  protected OpenWithDialog openWithDialog;
  /* a dialog for file selection */
  protected FileBrowserDialog folderListDialog;
  /* a dialog to pop up messages from invalid actions */
  protected ScreenWithPanel messageDialog;
  /* a dialog to confirm an action */
  protected DialogPanel confirmDialog;

  private boolean toolbarVisible = false;


  // -------------------

  private void requestFolderList( int folderMode, String header ) {
    fileList.resetMotion();
    // request file system
    folderListDialog.browser.fileList.clearItems();
    folderListDialog.setMode( folderMode );
    folderListDialog.setLabel( new LocalizedText( header ) );
    // show full file all directories path
    RemoteMidlet.connection.sendPlain( "SY.GetFolderList=" + path );
    MainScreen.dialogs.openDialog( folderListDialog );
  }


  /**
   * Lays out this component and all visible children.
   */
  @Override
  public final void layout(){
    // An aspectRatio below 1 uses the landscape arrangement.
    if( aspectRatio < 1 ) {
      arrangeItemsLandscape();
    } else {
      arrangeItemsPortrait();
    }
  }

  /**
   * Arrange filelist and buttons corresponding to aspect ratio.
   */
  private void arrangeItemsLandscape() {
    try {
      // spacing between text path label and filelist
      int bVert = (int)( MainScreen.shortSide * 0.03 );
      int bHori = (int)( MainScreen.shortSide * 0.03 );

      // Four square buttons of a quarter of the height fill the full height. A height of 400 gives
      // four 100-pixel buttons.
      int btnWidth = height / 4;

      int rectX = posX;
      int rectY = posY;
      // The button column is shown only when width is at least height plus btnWidth. Otherwise the
      // label and list use the full width.
      if ( width - height < btnWidth ) {
        // hide button bar
        homeButton.setVisible( false );
        folderUpButton.setVisible( false );
        refreshButton.setVisible( false );
        newFolderButton.setVisible( false );

        // if vertical screen is too narrow, put the textField directly on top of the file list

        int pathHeight = loadingLabel.computeHeight( 1 );
        loadingLabel.setBounds( rectX + bHori, rectY, width - (bHori * 2), pathHeight );
        fileList.setBounds( posX, loadingLabel.posY + loadingLabel.height + bVert, width, height - bVert - loadingLabel.height );

        toolbarVisible = false;
      } else {
        // draw button bar
        homeButton.setVisible( true );
        homeButton.setTextScale( 1.1f );
        homeButton.setBounds( rectX, rectY, btnWidth, btnWidth );
        rectY = rectY + homeButton.height;
        folderUpButton.setVisible( true );
        folderUpButton.setTextScale( 1.1f );
        folderUpButton.setBounds( rectX, rectY, btnWidth, btnWidth );
        rectY = rectY + folderUpButton.height;
        refreshButton.setVisible( true );
        refreshButton.setTextScale( 1.1f );
        refreshButton.setBounds( rectX, rectY, btnWidth, btnWidth );
        rectY = rectY + refreshButton.height;
        newFolderButton.setVisible( true );
        newFolderButton.setTextScale( 1.1f );
        newFolderButton.setBounds( rectX, rectY, btnWidth, btnWidth );

        rectX = rectX + btnWidth;
        rectY = posY;
        int pathHeight = loadingLabel.computeHeight( 1 );
        loadingLabel.setBounds( rectX + bHori, rectY, width - btnWidth - (bHori * 2), pathHeight + bVert );
        // The list is placed right of the buttons and aligned with the label.
        fileList.setBounds( loadingLabel.posX, loadingLabel.posY + loadingLabel.height + bVert, loadingLabel.width, height - bVert - loadingLabel.height );
        toolbarVisible = true;
      }

      // arrange contextMenu size
      int pm = contextMenu.getPreferredWidth();
      int ph = contextMenu.getPreferredSize( pm );
      // The menu width is kept between half and the full panel width, and its height is limited to
      // the panel height.
      if( pm > width ) pm = width; else if( pm < width / 2 ) pm = width / 2;
      if( ph > height ) ph = height; 
      contextMenu.setSize( pm, ph );

      // add space between file list and scroll bar
      if ( scrollBar!= null ) {
        // The scroll bar sits on the list's right edge, because the list does not start at posX.
        scrollBar.setBounds( fileList.posX + fileList.width - scrollBarWidth, fileList.posY + 1, scrollBarWidth, fileList.height - 1 );
        scrollBar.setPosition( fileList.getScrollRatio(), fileList.getViewRatio() );
      }
    } catch( Exception ex ) {
      log.error( "arrangeItemsLandscape(): ", ex );
    }
  }

  /**
   * Arrange filelist and buttons corresponding to aspect ratio.
   */
  private void arrangeItemsPortrait() {
    try {
      int bVert = (int)( MainScreen.shortSide * 0.03 );
      int bHori = (int)( MainScreen.shortSide * 0.03 );

      // spacing between text path label and filelist
      loadingLabel.setBounds( posX + bHori, posY, width - ( bHori * 2 ), loadingLabel.computeHeight( 1 ) + bVert );

      // draw button bar in one row with 4 elements
      if ( height - width >= rowHeight ) {
        int btnWidth = width / 4;

        // adjust filelist
        fileList.setBounds( posX, loadingLabel.posY + loadingLabel.height + bVert, width, height - bVert - loadingLabel.height - rowHeight );

        // place button bar below filelist
        int rectX = posX;
        int rectY = fileList.posY + fileList.height;
        // The text scale is a quarter of the width per row height. Width 480 and rowHeight 60 give
        // 2.0.
        float scale = width / 4.0f / rowHeight; 

        homeButton.setVisible( true );
        homeButton.setTextScale( scale );
        homeButton.setBounds( rectX, rectY, btnWidth, rowHeight );
        rectX = rectX + btnWidth;
        folderUpButton.setVisible( true );
        folderUpButton.setTextScale( scale );
        folderUpButton.setBounds( rectX, rectY, btnWidth, rowHeight );
        rectX = rectX + btnWidth;
        refreshButton.setVisible( true );
        refreshButton.setTextScale( scale );
        refreshButton.setBounds( rectX, rectY, btnWidth, rowHeight );
        rectX = rectX + btnWidth;
        newFolderButton.setVisible( true );
        newFolderButton.setTextScale( scale );
        newFolderButton.setBounds( rectX, rectY, btnWidth, rowHeight );

        toolbarVisible = true;
      } else { // shorten filelist
        // hide button bar
        homeButton.setVisible( false );
        folderUpButton.setVisible( false );
        refreshButton.setVisible( false );
        newFolderButton.setVisible( false );

        fileList.setBounds( posX, loadingLabel.posY + loadingLabel.height + bVert, width, height - bVert - loadingLabel.height );
        toolbarVisible = false;
      }

      // arrange contextMenu size
      int pm = contextMenu.getPreferredWidth();
      if( pm > width ) pm = width; else if( pm < width / 2 ) pm = width / 2;
      // In portrait the menu height is always the short screen side.
      contextMenu.setSize( pm, MainScreen.shortSide );
      
      // add space between file list and scroll bar
      if ( scrollBar!= null ) {
        scrollBar.setBounds( posX + width - scrollBarWidth, fileList.posY + 1, scrollBarWidth, fileList.height - 1 );
        scrollBar.setPosition( fileList.getScrollRatio(), fileList.getViewRatio() );
      }
    } catch( Exception ex ) {
      log.error( "arrangeItems(): ", ex );
    }
  }

  /**
   * Inherits <code>onResult</code> from the <code>DialogResultListener</code> interface.
   * @param resultCode the result code
   * @param paths string representation
   */
  @Override
  public final void onResult( int resultCode, String paths ) {
    if( paths != null ) {
      String copyFiles = "";
      synchronized( fileList.selectedItems ) {
        if( fileList.selectedItems.size() == 1 ) {
          // Every name is followed by the character with code 30, and the target paths come after
          // the last one. The one-item and many-item branches build the same string.
          copyFiles = ( (ListItem)fileList.selectedItems.firstElement() ).getText( 0 ) + "\36";
        } else {
          ListItem item;
          for( int i = 0; i < fileList.selectedItems.size(); i++ ) {
            item = (ListItem)fileList.selectedItems.elementAt( i );
            copyFiles = copyFiles + item.getText( 0 ) + "\36";
          }
        }
      }
      String stuffer = copyFiles + paths;

      // Result codes other than 0 and 1 send nothing. The dialog is hidden in every case.
      if( resultCode == 0 ) {
        RemoteMidlet.connection.sendPlain( "SY.copy" + "Files=" + stuffer );
      } else if( resultCode == 1 ) {
        RemoteMidlet.connection.sendPlain( "SY.move" + "Files=" + stuffer );
      }
    }
    MainScreen.dialogs.closeDialog( folderListDialog );
  }

  /**
   * Called when textbox commands were processed.
   * @param cmd
   * @param dsp
   */
  @Override
  public final void onCommand( Command cmd, Displayable dsp ) {
    
    // The text box is identified by its translated title. Only command type 4 sends anything, and
    // the canvas is switched back either way.
    if( dsp.getTitle().equals( Localizer.translate( "Create New Folder" ) ) ){
      if( cmd.getType() == 4 ){
        String newFolder = RemoteMidlet.textBox.getText();
        RemoteMidlet.connection.sendPlain( "SY.newfolder=" + newFolder );
      }
    } else if( dsp.getTitle().equals( Localizer.translate( "Rename File to" ) ) ) {
      if( cmd.getType() == 4 ) {
        String newFile = RemoteMidlet.textBox.getText();
        // send msg to connection
        RemoteMidlet.connection.sendPlain( "SY.rename" + "File=" + 
                                           ((ListItem)fileList.selectedItems.firstElement()).getText( 0 ) + 
                                           "\36" +
                                           newFile );
      }
    }
    RemoteMidlet.switchCanvas( "last" );
    requestRepaint();
  }


  /**
   * Handles the overriding from <code>ListListener</code> on item pressed.
   * @param item
   * @param index
   */
  @Override
  public final void onItemPressed( ListItem item, int index ) {
    // The path comes from the label text, joined to the item name with a backslash.
    RemoteMidlet.connection.sendPlain( "SY.Open" + "File="
                                       + loadingLabel.getText()
                                       + "\\" + item.getText( 0 ) );
  }

  /**
   * Handles the overriding from <code>ListListener</code> on item press release.
   * @param item
   * @param index
   */
  @Override
  public final void onItemReleased( ListItem item, int index ) {
    RemoteMidlet.connection.sendPlain( "SY.Open" + "File="
                                       + loadingLabel.getText()
                                       + "\\" + item.getText( 0 ) );
  }

  /**
   * Shows a drag menu to open-with..,
   * move-to, copy-to, rename, delete, details.
   */
  @Override
  public final void onItemDragged( final ListItem item, final int x, final int y ) {
    fileList.resetMotion();  // stop moving
    // remove "open-with" for folders and if more than one item is dragged
    if ( fileList.selectedItems.size() == 1 ) {
      FileItem fileItem = fileList.flagRepaint();
      if( fileItem != null && fileItem.isFolder() ) {
        contextMenu.removeItem( "Menu.OpenWith" );
      } else {
        contextMenu.showItem( "Menu.OpenWith" );          
      }
      contextMenu.showItem( "Menu.Rename" );
    } else {
      contextMenu.removeItem( "Menu.OpenWith" );
      contextMenu.removeItem( "Menu.Rename" );
    }

    // set menu width and height
    int pm = contextMenu.getPreferredWidth();
    if( pm > width ) pm = width; else if( pm < width / 2 ) pm = width / 2;
    int ph = contextMenu.getPreferredSize( pm );
    if( ph > height ) ph = height;
    contextMenu.setSize( pm, ph );

    // put menu items on border if finger pos is too left/up/down
    int px = x;
    // A menu that would pass the right edge is moved left of the finger if it fits there, else
    // flush with the right edge. With posX 0, width 480, menu width 200 and x 400, px becomes 200.
    if ( contextMenu.width + x > posX + width ) {
      if ( x - contextMenu.width >= posX ) {
        px = x - contextMenu.width;
      } else {
        px = posX + width - contextMenu.width;
      }
    } 
    int py = y;
    // A menu that would pass the bottom edge is moved up to end at the bottom edge.
    if ( y > posY + height - contextMenu.height ) {
      py = posY + height - contextMenu.height;
    }
    contextMenu.setPosition( px, py );
    contextMenu.setVisible( true );
    requestRepaint();
  }

  /**
   * Sets the data for the file details dialog and shows it.
   */
  public final void showDialog( String header, String[] values, boolean details ) {
    fileList.resetMotion();  // stop moving
    // show dialog
    detailDialog.showDetails( Localizer.translate( header ), LocalizedText.translateAll( values ), details );
    MainScreen.dialogs.openDialog( detailDialog );
  }

  /**
   * Inherits <code>handleEvent</code> from the <code>CommandReceiver</code> interface.
   * @param event the event code
   * @param src the event source object
   * @return <code>true</code>
   */
  @Override
  public final boolean handleEvent( String event, Object src ) {
    // Returns true for every event.
    return true;
  }

  /**
   * Handles the presses for the dialogs.
   * @param id the dialog id
   * @param extra extra information
   * @param caption the dialog caption
   * @return <code>true</code> for successful handling
   */
  @Override
  public final boolean accept( String id, String extra, Object caption ) {
    if( id.equals( "FileSystemMessage" ) ) {
      messageDialog.setVisible( false );
      requestRepaint();
    } else if ( id.startsWith( "DeleteFile." ) ) {
      if ( extra.endsWith( "Ok" ) ){
        // Removes the 11-character "DeleteFile." prefix, leaving the names the Delete menu put
        // into the id. Deletion happens only when extra ends with "Ok"; the dialog is closed
        // either way.
        String fileNames = id.substring( 11 );
        RemoteMidlet.connection.sendPlain( "SY.deletefile=" + fileNames );
      }
      confirmDialog.setVisible( false );
      requestRepaint();
    }
    return true;
  }

  /**
   * Handles the execution of the menu actions.
   */
  @Override
  public final boolean onCommand( String id ) {
    // Every menu action first hides the menu.
    if ( id.startsWith( "Menu" ) ) {
      contextMenu.setVisible( false );
      requestRepaint();
      if ( id.endsWith( "Details" ) ) {
        
        // One item asks the remote side for details. Several items are only counted locally.
        if ( fileList.selectedItems.size() == 1 ) {
          FileItem fileItem = fileList.flagRepaint();
          
          if( fileItem != null ) {
            String fileDetail = path + "\\" + fileItem.getText( 0 );
            RemoteMidlet.connection.sendPlain( "SY.file" + "details=" + fileDetail );
          }
        } else {
          String[] fileDetails;
          synchronized( fileList.selectedItems ) {
            int size = fileList.selectedItems.size();
            int drives = 0, files = 0, dirs = 0;
            ListItem item;
            for( int i = 0; i < size; i++ ) {
              item = (ListItem)fileList.selectedItems.elementAt( i );
              String fileType = item.getText( 3 );
              // "2" is a file and "1" a directory; any other value counts as a drive.
              if( fileType.equals( "2" ) ) {
                files++; // file
              } else if( fileType.equals( "1" ) ) {
                dirs ++; // directory
              } else {
                drives++; // drive
              }
            }
            // When any drive is selected, the folder and file counts are not shown.
            if( drives > 0 ) {
              fileDetails = new String[] { 
                fileList.selectedItems.size() + " Items selected",
                drives + " Drives"
              };
            } else {
              String strDirs = dirs + " Folder";
              // Counts other than one take the plural, for example "0 Folders, 1 File".
              if( dirs != 1 ) {
                strDirs += "s";
              }
              String strFiles = files + " File";
              if( files != 1 ) {
                strFiles += "s";
              }
              fileDetails = new String[] { 
                fileList.selectedItems.size() + " Items selected",
                strDirs,
                strFiles
              };    
            }
          }
          showDialog( "Selection Details", fileDetails, true );
        }
      } else if ( id.endsWith( "OpenWith" ) ) {
        if ( fileList.selectedItems.size() == 1 ) {
          FileItem fileItem = fileList.flagRepaint();
          
          if ( fileItem != null ) {
            String fileExt = fileItem.getText( 0 );
            // The extension includes the dot and comes from the last dot, so "a.tar.gz" gives
            // ".gz". A name without a dot sends nothing.
            int dotPos = fileExt.lastIndexOf( '.' );
            if( dotPos >= 0 ) {
              fileExt = fileExt.substring( dotPos );
              RemoteMidlet.connection.sendPlain( "SY.open" + "withlist=" + fileExt );
            }
          }
        }
      } else if ( id.endsWith( "Delete" ) ) {
        String files = "";
        if ( fileList.selectedItems.size() == 1 ) {
          FileItem fileItem = fileList.flagRepaint();
          
          if( fileItem != null ) {
            String fileName = fileItem.getText( 0 );
            confirmDialog.showOptions( 
              1, "DeleteFile." + fileName,
              "Delete File",
              new String[] { "Delete \"" + fileName + "\"?" }, null);
          }
        } else {
          synchronized( fileList.selectedItems ) {
            ListItem item;
            for( int i = 0; i < fileList.selectedItems.size(); i++ ) {
              item = (ListItem)fileList.selectedItems.elementAt( i );
              // The names are joined with the same code-30 separator and carried in the confirm
              // dialog id.
              files = files + item.getText( 0 ) + "\36";
            }
          }
          confirmDialog.showOptions(
            1, "DeleteFile." + files, 
            "Delete Files",
            new String[] { "Delete " + fileList.selectedItems.size() + " selected files?" }, null);
        }
        MainScreen.dialogs.openDialog( confirmDialog );
      } else if ( id.endsWith( "Rename" ) ) {
        if ( fileList.selectedItems.size() == 1 ) {
          FileItem fileItem = fileList.flagRepaint();
          
          if( fileItem != null ) {
            RemoteMidlet.showTextBox( "Rename File to", fileItem.getText( 0 ), 0, this );
          }
        }
      } else if ( id.endsWith( "Copy" ) ) {
        if ( fileList.selectedItems.size() == 1 ) {
          requestFolderList( 0, "Copy file to.." );
        } else if ( fileList.selectedItems.size() > 1 ) {
          requestFolderList( 0, "Copy files to.." );
        }
      } else if ( id.endsWith( "Move" ) ) {
        if ( fileList.selectedItems.size() == 1 ) {
          requestFolderList( 1, "Move file to.." );
        } else if ( fileList.selectedItems.size() > 1 ) {
          requestFolderList( 1, "Move files to.." );
        }
      }
    } else if ( id.startsWith( "OpenWith:" ) ) {
      // close and directly open file with selected application
      FileItem fileItem = fileList.flagRepaint();
      if( fileItem != null ) {
        // Removes the 9-character "OpenWith:" prefix, leaving the chosen application.
        String app = id.substring( 9 );
        String fileName = fileItem.getText( 0 );
        RemoteMidlet.connection.sendPlain( "SY.open" + "with=" + app + "\36" + fileName );
      }
      MainScreen.dialogs.closeDialog( openWithDialog );
    } else if ( id.startsWith( "File." ) ){
      // taskbar buttons
      if( id.endsWith( "Home" ) ) { // go to home directory
        // Home sends "/", while the other buttons build paths with a backslash.
        RemoteMidlet.connection.sendPlain( "SY.Open" + "File=" + "/" );
      } else if( id.endsWith( "FolderUp" ) ){ // go back one directory
        RemoteMidlet.connection.sendPlain( "SY.Open" + "File=" + loadingLabel.getText() + "\\" + ".." );
      } else if( id.endsWith( "Refresh" ) ) { // refresh directory
        RemoteMidlet.connection.sendPlain( "SY.Open" + "File=" + loadingLabel.getText() );
      } else if( id.endsWith( "NewFolder" ) ) { // create new folder
        RemoteMidlet.showTextBox( "Create New Folder", "" , 0, this );
      }
    } else if ( id.equals( "OpenWith.Cancel" ) ) {
      MainScreen.dialogs.closeDialog( openWithDialog );
    } else if ( id.equals( "FileDetail.Close" ) ) {
      MainScreen.dialogs.closeDialog( detailDialog );
    }
    return true;
  }


  /**
   * Show an errormessage when returning from the filesystem, e.g. from trying to access a reserved partition.
   * @param message an errormessage
   */
  public final void showError( String message ) {
    messageDialog.showOptions( -1, "FileSystemMessage",
                              Localizer.translate( "File System" ),
                              new String[] { Localizer.translate( message ) }, null );
    MainScreen.dialogs.openDialog( messageDialog );
  }
  
  private void closeMenu() {
    contextMenu.setVisible( false );
    // ensure that everything is stopped
    RemoteMidlet.hideLoading();
  }




  @Override
  public final void onListChanged() {
    
    // A list change closes an open menu. Otherwise it hides the details dialog.
    if( contextMenu.isVisible() ) {
      closeMenu();
    } else {
      MainScreen.dialogs.closeDialog( detailDialog );
    }
  }
  
  public final boolean isToolbarVisible() {
    return toolbarVisible;
  }
  
  public final void showOpenWith() {
    fileList.resetMotion();
    MainScreen.dialogs.openDialog( openWithDialog );
  }
  
  
  /**
   * Tries to close every dialog and the menu without stopping at the first one. Returns true if
   * any of them was open.
   */
  public final boolean closeDialogs () {
    boolean result = false;
    if( MainScreen.dialogs.closeDialog( confirmDialog ) ) {
      result = true;
    }
    if( contextMenu.isVisible() ) {
      result = true;
      closeMenu();
    }
    if( MainScreen.dialogs.closeDialog( detailDialog ) ) {
      result = true;
    }
    if( MainScreen.dialogs.closeDialog( openWithDialog ) ) {
      result = true;
    }
    if( MainScreen.dialogs.closeDialog( folderListDialog ) ) {
      result = true;
    }
    return result;
  }


  public final OpenWithDialog getOpenWithDialog() {
    return openWithDialog;
  }
  

  public final FileBrowserDialog getFolderListDialog() {
    return folderListDialog;
  }

}
