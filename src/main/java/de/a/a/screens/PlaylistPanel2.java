/*
 * Builds the playlist screen: a scrollable track list plus four command buttons (loop, shuffle,
 * clear, add) that are laid out beside or below the list once showButtons() has been called.
 * Tapping a track sends a PlayTrack action with its index. Clearing asks for confirmation through
 * a DialogPanel, and accept() sends the request only when the answer ends in "Ok". Adding opens a
 * file browser and asks the server for a file list; onResult() then sends the chosen directory and
 * the browser's file names back through ConnectionManager.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.valleria.ConnectionManager;
import de.talrolor.text.LocalizedText;
import de.talrolor.text.Localizer;
import de.bravemex.platform.ImageCache;
import de.bravemex.color.MathUtils;
import java.util.Vector;
import app.dialog.Image;

public class PlaylistPanel2 extends MenuPanel implements 
DialogResultListener, 
ListListener, 
ValueFilter,
CommandReceiver
{
	private static Logger LOG = LoggerFactory.getLogger(PlaylistPanel2.class);

	/**
	 * Shared by every instance and loaded once in the static block below; if loading throws, the
	 * error is logged and the remaining icons stay null.
	 */
	public static Image PLAY_ICON;
	public static Image PAUSE_ICON;
	public static Image STOP_ICON;

	/**
	 * Starts false, so layout() hides all four buttons until showButtons() is called and the next
	 * layout runs.
	 */
	private boolean buttonsVisible = false;
	RemoteMidlet app;
	BaseTab host;
	String appName;
	
	public ScreenPanel trackList;
	
	protected TextButton loopButton;
	protected TextButton shuffleButton;

	protected TextButton clearButton;
	protected TextButton addButton;
	private int rowSize;

	protected DialogPanel dialog;
	private FileBrowserDialog fileBrowser;

	static
	{
		try
		{
			// Icons are 60% of a list row, e.g. an itemHeight of 50 gives 50*6/10 = 30 pixels.
			int iconSize = ListItem.itemHeight * 6 / 10;
			PLAY_ICON = ImageCache.getImage("play", iconSize, Theme.green.getRgb());
			PAUSE_ICON = ImageCache.getImage("pause", iconSize, Theme.yellow.getRgb());
			STOP_ICON = ImageCache.getImage("stop", iconSize, Theme.red.getRgb());
		}
		catch(Exception e)
		{
			LOG.error("<static init>: error 1",e);
		}
	}
	
	public PlaylistPanel2(RemoteMidlet app, String name, BaseTab host)
	{
		super(host);
		setTitle("Playlist");
		this.app = app;
		this.host = host;
		appName = name;
		helpPage = "help_application_playlist";
		
		trackList = new ScreenPanel(this,app);
		addChild(trackList);

		// The panel receives the list's press and release callbacks, which become PlayTrack
		// actions.
		trackList.getListPanel().setListener(this);
		trackList.getListPanel().disableSelection();
		trackList.setVisible(true);
		
		loopButton = new TextButton(name + ".ToggleLoop", null, "arrow_repeat", app, this,false);
		loopButton.setClickListener(this);
		loopButton.showBorder();
		addChild(loopButton);

		shuffleButton = new TextButton(name + ".ToggleRandom", null, "arrow_shuffle", app, this, false);
		shuffleButton.setClickListener(this);
		shuffleButton.showBorder();
		addChild(shuffleButton);

		clearButton = new TextButton(name + ".EmptyPlaylist", null, "music_remove", null, app, this);
		clearButton.setClickListener(this);
		addChild(clearButton);
		addButton = new TextButton(name + ".AddToPlaylist", null, "music_add", app, this, false);
		addButton.setClickListener(this);
		addChild(addButton);

		// The row height sizes the button row in portrait layout and the button insets, e.g. a 60
		// pixel row gives an inset of round(3.0) = 3.
		rowSize = trackList.listPanel.rowHeight;
		int inset = MathUtils.round(rowSize * 0.05f);

		loopButton.setInset(inset);
		shuffleButton.setInset(inset);
		clearButton.setInset(inset);
		addButton.setInset(inset);
		
		loopButton.setIconScale(0.4f);
		shuffleButton.setIconScale(0.4f);
		clearButton.setIconScale(0.4f);
		addButton.setIconScale(0.4f);
		
		// One confirmation dialog is reused: onCommand fills and opens it, and accept() reads its
		// answer and hides it.
		dialog = new DialogPanel(app);
		dialog.setListener(this);
		
		fileBrowser = new FileBrowserDialog(this, appName, app);
	}
	
	@Override
	public final void layout()
	{
		// Two arrangements, chosen by aspectRatio: below 1 a button column on the left, otherwise
		// a button row under the list. Without room, or before showButtons(), the list takes the
		// whole area.
		if(aspectRatio < 1.0f)
		{
			try
			{
				int shortSide = MainScreen.shortSide;
				
				// Each button is a square a quarter of the height tall, so the four fill the
				// column exactly; e.g. height 400 gives 100 pixel buttons, needing width of at
				// least 500.
				int buttonSize = height / 4;
				
				int x = posX;
				int y = posY;

				// buttons in a column on the left, track list to the right
				if(buttonsVisible && width - height >= buttonSize)
				{
					loopButton.setVisible(true);
					loopButton.setTextScale(1.1f);
					loopButton.setBounds(x,y,buttonSize,buttonSize);
					y+=loopButton.height;
					shuffleButton.setVisible(true);
					shuffleButton.setTextScale(1.1f);
					shuffleButton.setBounds(x,y,buttonSize,buttonSize);
					y+=shuffleButton.height;
					clearButton.setVisible(true);
					clearButton.setTextScale(1.1f);
					clearButton.setBounds(x,y,buttonSize,buttonSize);
					y+=clearButton.height;
					addButton.setVisible(true);
					addButton.setTextScale(1.1f);
					addButton.setBounds(x,y,buttonSize,buttonSize);
							
					x+=loopButton.width;
					
					// y is reset so the list starts at the top; with width 600 and 100 pixel
					// buttons it gets x = posX+100 and width 500.
					y=posY;
					trackList.setBounds(x, y,width-(x-posX),height);					
				}					
				else
				{
					loopButton.setVisible(false);
					shuffleButton.setVisible(false);
					clearButton.setVisible(false);
					addButton.setVisible(false);
					trackList.setBounds(posX, posY,width,height);					
				}
			}
			catch(Exception e)
			{
				LOG.error("arrangeItemsLandscape(): ",e);
			}
		}
		else
		{
			try
			{
				int shortSide = MainScreen.shortSide;

				// buttons in a row below the track list
				if(buttonsVisible && height - width >= rowSize)
				{

					// The row takes rowSize off the list's height and splits the width into four
					// equal buttons, e.g. width 480 gives four 120 pixel buttons.
					int buttonsWidth = width / 4;
					trackList.setBounds(posX, posY,width,height-rowSize);					

					int x = posX;		
					int y = trackList.posY + trackList.height;

					int h = rowSize;
					int w = buttonsWidth;
					// Text scale is button width over row height, e.g. 480/4/60 = 2.0.
					float textScale = (float)width/4/h;
					
					loopButton.setVisible(true);
					loopButton.setTextScale(textScale);
					loopButton.setBounds(x,y,w,h);
					x+=w;
					shuffleButton.setVisible(true);
					shuffleButton.setTextScale(textScale);
					shuffleButton.setBounds(x,y,w,h);
					x+=w;
					clearButton.setVisible(true);
					clearButton.setTextScale(textScale);
					clearButton.setBounds(x,y,w,h);
					x+=w;
					addButton.setVisible(true);
					addButton.setTextScale(textScale);
					addButton.setBounds(x,y,w,h);
				}
				else
				{
					loopButton.setVisible(false);
					shuffleButton.setVisible(false);
					clearButton.setVisible(false);
					addButton.setVisible(false);
					trackList.setBounds(posX, posY,width,height);					
				}
			}
			catch(Exception e)
			{
				LOG.error("arrangeItems(): ",e);
			}
		}
	}
	
	@Override
	public final void onResult(int action, String result)
	{
		// A null result skips sending, but the browser is closed either way.
		if(result != null)
		{
			// The message lists every name in the browser's list, each quoted and followed by ",
			// ", e.g. files: ["a", "b", ] }.
			String data = "{ app: " + appName + ", action: ADDTOPLAYLIST, dir: \"" + result + "\", files: [";
			Vector items = fileBrowser.browser.fileList.items;
			// The item vector is locked while it is read, so the loop does not run against
			// concurrent changes from code that takes the same lock.
			synchronized(items)
			{
				for(int i = 0; i < items.size(); i++)
				{
					ListItem item = (ListItem)items.elementAt(i);
					data += "\"" + item.getText(0) + "\", ";
				}
			}
			data += "] }";

			ConnectionManager.sendPlain(data);
		}
		
		MainScreen.dialogs.closeDialog(fileBrowser);
	}

	@Override
	public final void onItemPressed(ListItem item, int index)
	{
		// Press and release both send the same PlayTrack action with the row index.
		app.handleAction(appName+".PlayTrack="+index);
	}

	@Override
	public final void onItemReleased(ListItem item, int index)
	{
		app.handleAction(appName+".PlayTrack="+index);
	}

	@Override
	public final void onItemDragged(ListItem item, int x, int y){}
	
	@Override
	public final boolean handleEvent(String name, Object event)
	{
		// Returns true for any event without acting on it.
		return true;
	}

	@Override
	public final boolean accept(String name, String value, Object source)
	{
		// Only the dialog opened under the name "EmptyPlaylist" is handled; any answer hides it,
		// but only one ending in "Ok" sends the clear request.
		if(name.equals("EmptyPlaylist"))
		{
			if(value.endsWith("Ok"))
				ConnectionManager.sendPlain(appName+".EmptyPlaylist");
			dialog.setVisible(false);
			requestRepaint();
		}
		
		return true;
	}

	@Override
	public final void setActive(boolean flag)
	{
		super.setActive(flag);
		if(flag){
			// Clears any leftover scroll motion each time the panel becomes active.
			trackList.getListPanel().resetMotion();
		}
	}

	@Override
	public final boolean onCommand(String id)
	{
		// Returns false when one of the two commands opened a dialog, and true for every other id.
		boolean close = true;
		if(id.endsWith("EmptyPlaylist"))
		{
			dialog.showOptions(1,"EmptyPlaylist",null,new String[]{"Empty playlist?"},null);
			MainScreen.dialogs.openDialog(dialog);
			close = false;
		}
		else
		if(id.endsWith("AddToPlaylist"))
		{
			String label = Localizer.translate("Add to playlist");
			// The browser list is emptied before the server is asked for the listing of the
			// browser's current path.
			trackList.listPanel.resetMotion();
			fileBrowser.browser.fileList.clearItems();
			fileBrowser.setMode(2);
			fileBrowser.setLabel(new LocalizedText(label));
			ConnectionManager.sendPlain("{ app: " + appName + ", " + "action: GETFILELIST, dir: \""+fileBrowser.browser.getPath()+"\" }");

			MainScreen.dialogs.openDialog(fileBrowser);
			close = false;
		}
		
		return close;
	}

	@Override
	public final void onListChanged()
	{
	}

	/**
	 * Sets the flag only; the buttons appear at the next layout() if there is room.
	 */
	public final void showButtons(){buttonsVisible = true;}
	public final FileBrowserBase getBrowser(){return fileBrowser.browser;}
}
