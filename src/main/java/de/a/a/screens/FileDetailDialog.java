/*
 * Read-only dialog showing a title and attribute lines in a scrollable FileDetailsView. setDone in
 * the constructor hides ok and cancel. Where no menu key is needed, a close button is added whose
 * clicks go to closeHandler rather than to this dialog. showDetails fills the view, scrolls to the
 * top and lays out again.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.bravemex.platform.PlatformFacade;

public class FileDetailDialog extends Dialog {

	private static Logger log =
		LoggerFactory.getLogger(FileDetailDialog.class);

	FileDetailsView content2;
	FlingContainer list;

	public FileDetailDialog(CommandReceiver closeHandler, RemoteMidlet app) {
		super(app);

		content2 = new FileDetailsView(this);
		content2.setVisible(true);
		list = new FlingContainer(this, content2, app);
		list.setVisible(true);
		body = list;
		addChild(body);
		if(!PlatformFacade.needsMenuKey()) {
			addCloseButton();
			closeButton.setTitle("FileDetail.Close");
			closeButton.setClickListener(closeHandler);
		}
		this.setDone();
	}

	public final void showDetails(String title, String[] attributes, boolean binary) {
		this.titleBar.setText(title);
		content2.setDetails(attributes,binary);
		list.update();
		list.scrollToStart();
		layout();
		this.requestRepaint();
	}

	@Override
	public final boolean handleEvent(String name, Object sender) {
		return true;
	}

	@Override
	public final boolean onCommand(String command) {
		return true;
	}
}
