/*
 * Keeps decoded file icons in a static bounded cache keyed by icon id and feeds remote directory
 * listings into file browser screens. loadList turns each incoming record into browser messages
 * and asks the remote side for any icon not yet cached. The reply reaches setFileIcon, which
 * caches the image and repaints every browser registered through addListener.
 */
package de.a.remote;

import app.dialog.Image;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.a.screens.FileBrowserBase;
import de.talrolor.text.BoundedCache;
import de.talrolor.text.Localizer;
import de.talrolor.text.Text;

import java.util.Vector;

/**
 * This loads and stores the icons that are used in this menu.
 * 
 */
public class FileIcons {
	private static Logger LOG = LoggerFactory.getLogger(FileIcons.class);
	/** The cache that holds the icons */
	private static final BoundedCache iconCache = new BoundedCache();
	/** The file browsers that are repainted when an icon arrives. */
	private static Vector listeners = new Vector();
	
	/**
	 * Get the icon with the given iconId.
	 */
	public static Image getIcon(Integer iconId) {
		return (Image) iconCache.get(iconId);
	}
	
	public static void addListener(FileBrowserBase ui) {
		listeners.addElement(ui);
	}
	
	public static void loadList(FileBrowserBase ui, String list) {
		// Fields are separated by the record separator character; a start record carries the new
		// path as its second field.
		String[] data = Text.split(list, '\u001E');
		if (data != null) {
			if (data[0].equals("___START_OF_LIST___")) {
				ui.handleAction(new Message(Message.TYPE_HEADER));
				ui.handleAction(new Message(Message.TYPE_MESSAGE, Localizer.translate("loading...")));
				ui.setPath(data[1]);
				ui.requestRepaint();
			} else if (data[0].equals("___END_OF_LIST___")) {
				ui.handleAction(new Message(Message.TYPE_END));
				ui.handleAction(new Message(Message.TYPE_MESSAGE, null));
				ui.requestRepaint();
			} else {
				ui.handleAction(new Message(Message.TYPE_LIST, data));
				// The last field of a row is its icon id, e.g. a row ending in "12" is tagged with
				// icon 12.
				Integer iconId = Integer.valueOf(data[data.length - 1]);
				ui.handleAction(new Message(Message.TYPE_ICON_ID, iconId));
				boolean loadIcon = true;
				synchronized (iconCache) {
					if (iconCache.containsKey(iconId)) {
						loadIcon = false;
					}
				}
				if (loadIcon) {
					// Only ids missing from the cache are requested; the image arrives later
					// through setFileIcon.
					RemoteMidlet.connection.sendPlain("SY.fileIcon=" + iconId);
				}
			}
		}
	}
	
	public static void setFileIcon(Integer iconId, byte[] data) {
		if (data != null) {
			try {
				Image icon = Image.createImageFromBytes(data, data.length);
				synchronized (iconCache) {
					iconCache.put(iconId, icon);
				}
				for (int i = 0; i < listeners.size(); i ++) {
					FileBrowserBase ui = (FileBrowserBase) listeners.elementAt(i);
					ui.requestRepaint();
				}
			} catch (Exception e) {
				LOG.warn("setFileIcon(" + iconId + ", byte[" + data.length + "])", e);
			} catch (Error error) {
				LOG.error("setFileIcon(" + iconId + ", byte[" + data.length + "])", error);
			}
		} else {
			LOG.warn("setFileIcon(" + iconId + ", null)");
		}
	}
}
