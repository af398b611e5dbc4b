/*
 * "Open with" dialog holding a list, with OK hidden. Every press, drag or release on a list item
 * forwards "OpenWith:" plus the item's first text to the CommandReceiver given at construction.
 * Cancel clicks go straight to that receiver as well.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;

public class OpenWithDialog extends Dialog implements ListListener 
{
	private static Logger log = LoggerFactory.getLogger(OpenWithDialog.class);	
	CommandReceiver listener;
	ScreenPanel list;	

	public OpenWithDialog(CommandReceiver listener, RemoteMidlet app)
	{	
		super(app);
		this.listener = listener;
		
		titleBar.setRichText(new LocalizedText("Open with"));
		titleBar.setVisible(true);
		
		this.list = new ScreenPanel(this, app);
		this.body = list;
		list.setVisible(true);
		list.addItem(this);
		addChild(list);
		
		okButton.setVisible(false);
		cancelButton.setTitle("OpenWith.Cancel");
		cancelButton.setClickListener(listener);
		cancelButton.setVisible(true);
	}

	@Override
	public final void layout()
	{
		// Ratios below 1 get a scaled padding of 7 and the normal bold font, others 15 and medium
		// bold; both are set before super.layout() so the base pass uses them.
		if (this.aspectRatio < 1.0F)
		{
		  padding = MainScreen.scale(7);
		  titleBar.setFont(MainScreen.fontNormalBold);
		}
		else
		{
		  this.padding = MainScreen.scale(15);
		  titleBar.setFont(MainScreen.fontMediumBold);
		}

		super.layout();
	}

	@Override
	public final void onItemPressed(ListItem item, int index)
	{
		listener.onCommand("OpenWith:" + item.getText(0));
	}

	@Override
	public final void onItemDragged(ListItem item, int fromIndex, int index)
	{
		listener.onCommand("OpenWith:" + item.getText(0));
	}

	@Override
	public final boolean handleEvent(String id, Object cmd)
	{
		// Returning true reports every event and command as handled without acting on it.
		return true;
	}

	@Override
	public final boolean onCommand(String id)
	{
		return true;
	}

	@Override
	public final void onItemReleased(ListItem item, int index)
	{
		listener.onCommand("OpenWith:" + item.getText(0));
	}

	@Override
	public final void onListChanged()
	{
	}

	public final ScreenPanel getList()
	{
	  return this.list;
	}
}
