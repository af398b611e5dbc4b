/*
 * Dialog that uses a FileBrowserBase as its body to pick a file or folder on the remote side.
 * Pressing or releasing an item sends a list request through ConnectionManager, built from appName
 * and the browser path joined with a backslash. Mode 2 asks for file lists and toggles selection
 * on released files; other modes ask for folder lists. onCommand reports to the
 * DialogResultListener: on a command ending in "Ok" it passes mode and the path, otherwise -1 and
 * null.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.FileIcons;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;
import de.valleria.ConnectionManager;

public class FileBrowserDialog extends Dialog implements ListListener {

	private static Logger log =
		LoggerFactory.getLogger(FileBrowserDialog.class);

	FileBrowserBase browser;
	DialogResultListener listener;
	/**
	 * Stays -1 until setMode; mode 2 also switches the file list into drag mode.
	 */
	int mode = -1;
	String appName;

	public FileBrowserDialog(DialogResultListener aListener, String app, RemoteMidlet remoteApp) {
		super(remoteApp);
		appName = app;
		listener = aListener;
		titleBar.useSingleLine();
		titleBar.setRichLine(new LocalizedText("Choose File"));
		titleBar.setVisible(true);
		browser = new FileBrowserBase(this, remoteApp);
		browser.addEntry(this);
		FileIcons.addListener(browser);
		browser.setVisible(true);
		body = browser;
		addChild(body);
	}

	@Override
	public final void layout() {
		// Padding is set before the base layout reads it: scale(7) in portrait, scale(15)
		// otherwise.
		if(aspectRatio < 1.0F) {
			padding = MainScreen.scale(7);
		} else {
			padding = MainScreen.scale(15);
		}
		super.layout();
	}

	@Override
	public final void onItemPressed(ListItem item, int flags) {
		// what to send: dir list or file list, depending on the mode
		String path = browser.getPath()+"\\"+item.getText(0);
		// With path "root" and item "sub" this sends appName+".GetFileList=root\sub" in mode 2.
		if(mode == 2) {
			ConnectionManager.sendPlain(appName+".GetFileList="+path);
		} else {
			ConnectionManager.sendPlain(appName+".GetFolderList="+path);
		}
	}

	@Override
	public final void onItemDragged(ListItem item, int x, int y) {

	}

	@Override
	public final void setLabel(LocalizedText title) {
		titleBar.setRichLine(title);
		layout();
		requestRepaint();
	}

	@Override
	public final boolean handleEvent(String name, Object sender) {
		return true;
	}

	/**
	 * Width as in the base class, but the full available height, so the host centers it at full
	 * height.
	 */
	@Override
	public final int[] preferredSize(int width, int height) {
		return new int[] { Math.min(MainScreen.scale(480), width), height };
	}

	@Override
	public final void onListChanged() {

	}

	@Override
	public final boolean onCommand(String command) {
		if(listener != null) {
			if(command.endsWith("Ok")) {
				String file = browser.getPath();
				// In modes 0 and 1 the name is appended only when exactly one entry is selected;
				// otherwise the folder path alone is returned.
				if((mode == 0 || mode == 1) &&
						browser.getFileList().selectedItems.size() == 1) {
					file += "\\"+((ListItem)browser.getFileList().selectedItems.firstElement()).getText(0);
				}
				listener.onResult(mode,file);
			} else {
				listener.onResult(-1,null);
			}
			// false once a listener received the result, true when there is none.
			return false;
		} else {
			return true;
		}
	}

	@Override
	public final void onItemReleased(ListItem item, int flags) {
		FileItem fileItem = (FileItem)item;
		String path = browser.getPath()+"\\"+fileItem.getText(0);

		if(mode == 2) {
			if(fileItem.isFolder()) {
				// A released folder in mode 2 sends a structured request instead of the
				// GetFileList form used on press.
				ConnectionManager.sendPlain("{ app: "+appName+", action: GETFILELIST, dir: \""+path+"\" }");
			} else {
				browser.fileList.toggleSelection(item);
			}
		} else {
			ConnectionManager.sendPlain(appName+".GetFolderList="+path);
		}
	}

	public final void setMode(int mode) {
		this.mode = mode;
		if(mode == 2) {
			browser.fileList.enableDragMode();
		}
	}

	public final FileBrowserBase getBrowser() {
		return browser;
	}
}
