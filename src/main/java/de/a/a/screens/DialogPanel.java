/*
 * Shows a dialog whose buttons are chosen by an integer display type and whose body is a
 * FlingContainer. The container scrolls either a FittedTextPanel filled from option strings or a
 * ScrollSource passed in by the caller. showOptions, showSaveDialog and showAlert all go through
 * showDialog, which sets title and message, configures the buttons, loads or swaps the scroll
 * source and then asks the owner to relayout and repaint. While loading is true, paint draws an
 * animated spinner and a localized loading caption. Commands reach onCommand, which forwards them
 * to a ValueFilter listener when one is set and otherwise handles only the close command.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import app.dialog.Font;
import app.dialog.Graphics;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;

public class DialogPanel extends Dialog {

	private static Logger LOG = LoggerFactory
			.getLogger(DialogPanel.class);

	/**
	 * The icons are static, so every dialog instance uses the same three objects; the static block
	 * below tints them with the accent colour and gives them all one square size.
	 */
	private static final SvgImageComponent questionIcon =
			new SvgImageComponent("icon_questionmark", null);
	private static final SvgImageComponent exclamationIcon =
			new SvgImageComponent("icon_exclamationmark", null);
	private static final SvgImageComponent infoIcon =
			new SvgImageComponent("icon_i", null);

	static {
		questionIcon.setImageSource(Theme.iconAccent);
		exclamationIcon.setImageSource(Theme.iconAccent);
		infoIcon.setImageSource(Theme.iconAccent);
		// scale(36) is computed once and reused, so all three icons get identical width and
		// height.
		int s = MainScreen.scale(36);
		questionIcon.setSize(s, s);
		exclamationIcon.setSize(s, s);
		infoIcon.setSize(s, s);
	}

	/**
	 * This value is handed back unchanged to the listener in onCommand, together with title and
	 * action.
	 */
	Object userData;
	ContentPanel contentView;
	ValueFilter listener;
	/**
	 * Set by showLoading and for the duration of option loading in showDialog; paint and
	 * setVisible read it to decide whether the spinner and caption appear.
	 */
	protected boolean loading = false;
	protected LocalizedText loadingText = new LocalizedText("loading");
	FlingContainer choices;
	protected AnimatedImage spinner;

	public DialogPanel(RemoteMidlet midlet) {
		super(midlet);

		gap = MainScreen.scale(30);
		// This must run before the FlingContainer is built, because the container receives
		// contentView as its first source; an override must assign contentView.
		createContentView();
		choices = new FlingContainer(this, contentView, midlet);
		choices.setVisible(true);

		body = choices;
		addChild((BaseComponent) body);

		int spinnersize = MainScreen.scale(15);
		// The spinner animates from construction on; whether it is shown is driven only by its
		// visibility in showDialog and setVisible.
		spinner = new AnimatedImage("loading", spinnersize, 1, 6, this);
		spinner.setPixelMask(new int[] { 0, 0, 1, 2, 3, 4, 5 });
		spinner.setAnimating(true);

	}

	/**
	 * displayType 0 gives Yes/No, 1 gives Ok/Cancel, 3 gives Install, 4 gives Retry, 5 gives
	 * Cancel only and 6 gives Save; 2 and any unknown value give a busy Ok. options wins over
	 * source, and when both are null the scroll area is hidden.
	 */
	private void showDialog(int displayType, String title, String message,
			String[] options, ScrollSource source, Object userData) {
		this.title = title;
		this.userData = userData;

		// A null message hides the title bar instead of showing empty text.
		if (message != null) {
			titleBar.setRichText(new LocalizedText(message));
			titleBar.setVisible(true);
		} else {
			titleBar.setVisible(false);
		}
		setContent(content);

		// Once finished is set, button configuration is skipped and the buttons keep their
		// previous state.
		if (!finished) {
			if (displayType == 2) {
				// Button titles are built as title + ".Dialog." + verb, e.g. title "Exit" gives
				// "Exit.Dialog.Ok".
				okButton.setTitle(title + ".Dialog." + "Ok");
				okButton.setVisible(true);
				beginBusy();
			} else if (displayType == 1) {
				okButton.setTitle(title + ".Dialog." + "Ok");
				cancelButton.setTitle(title + ".Dialog." + "Cancel");
				okButton.setVisible(true);
				cancelButton.setVisible(true);
			} else if (displayType == 0) {
				okButton.setTitle(title + ".Dialog." + "Yes");
				cancelButton.setTitle(title + ".Dialog." + "No");
				okButton.setVisible(true);
				cancelButton.setVisible(true);
			} else if (displayType == 3) {
				// The Install and Save types hide Ok, show the action button with a localized
				// caption and call endBusy rather than beginBusy.
				okButton.setVisible(false);
				actionButton.setTitle(title + ".Dialog." + "Install");
				actionButton.setCaption(new LocalizedText("Install"));
				actionButton.setVisible(true);
				cancelButton.setTitle(title + ".Dialog." + "Cancel");
				endBusy();
			} else if (displayType == 4) {
				okButton.setVisible(false);
				actionButton.setTitle(title + ".Dialog." + "Retry");
				actionButton.setCaption(new LocalizedText("Retry"));
				actionButton.setVisible(true);
				beginBusy();
			} else if (displayType == 5) {
				okButton.setVisible(false);
				cancelButton.setTitle(title + ".Dialog." + "Cancel");
				cancelButton.setVisible(true);
			} else if (displayType == 6) {
				okButton.setVisible(false);
				actionButton.setTitle(title + ".Dialog." + "Save");
				actionButton.setCaption(new LocalizedText("Save"));
				actionButton.setVisible(true);
				cancelButton.setTitle(title + ".Dialog." + "Cancel");
				endBusy();
			} else {
				okButton.setTitle(title + ".Dialog." + "Ok");
				okButton.setVisible(true);
				beginBusy();
			}
		}

		// The list is hidden and the loading flag raised with a repaint request before the strings
		// are translated and loaded, so the spinner is what the paint path draws meanwhile.
		if (options != null) {
			choices.setSource(contentView);
			layout();

			choices.setVisible(false);
			loading = true;
			spinner.setVisible(true);
			requestRepaint();
			contentView.load(LocalizedText.translateAll(options));
			// A single option, as passed by showAlert, selects index 0 with the medium font;
			// otherwise index 1 is preselected, so with options {a, b} the entry b is selected.
			if (options.length == 1) {
				selectOption(0);
				contentView.setMaxFont(MainScreen.fontMedium);
			} else {
				selectOption(1);
				contentView.setMaxFont(MainScreen.fontNormal);
			}

			loading = false;
			spinner.setVisible(false);

			// After loading, the container recomputes its content and scrolls back to the top
			// before it becomes visible again.
			choices.update();
			choices.scrollToStart();
			choices.setVisible(true);
		} else if (source != null) {
			choices.setSource(source);
			loading = false;
			spinner.setVisible(false);
			choices.setVisible(true);
		} else {
			choices.setVisible(false);
		}
		// Relayout and repaint of the owner happen only when an owner is set.
		if (owner != null) {
			owner.layout();
			owner.requestRepaint();
		}
	}

	private void selectOption(int i) {
		contentView.selectIndex(i);
	}

	@Override
	public void layout() {
		// Layout is skipped while either dimension is negative; the spinner is centred on the
		// dialog after the superclass layout has run.
		if (width >= 0 && height >= 0) {
			super.layout();
			if (spinner != null)
				spinner.centerAt(posX + width / 2, posY + height / 2);
		}
	}

	public final void showOptions(int layout, String vTextId,
			String message, String[] options, Object userData2) {
		showDialog(layout, vTextId, message, options, null, userData2);
	}

	public final void setTextStyle(Font font) {
		contentView.setMaxFont(font);
	}

	@Override
	public final void paint(Graphics g) {
		boolean visible = isVisible();
		if (visible) {
			try {

				super.paint(g);
				if (loading) {
					// Without a spinner the caption sits at mid-height; otherwise it sits half a
					// font height below the spinner's bottom edge.
					int top = height / 2;

					if (spinner != null) {
						spinner.paint(g);
						top = spinner.getY() + spinner.getHeight()
								+ g.getFont().getHeight() / 2;
					}

					g.setColor(Theme.iconAccent.getRgb());
					g.setFont(MainScreen.fontNormal);
					g.drawString(loadingText.toString(), width / 2, top, 17);
				}

			} catch (Exception ex) {
				// A paint failure is logged and marked by a red ERROR string at the origin instead
				// of propagating.
				ex.printStackTrace();
				LOG.error("paint(): exception: ", ex);
				g.setColor(0xff0000);
				g.setFont(MainScreen.fontSmall);
				g.drawString("ERROR", 0, 0, 0);
			}

		}

	}

	public final void setListener(ValueFilter dialogPanel) {
		this.listener = dialogPanel;
	}

	public final void showSaveDialog(String title, String text,
			ScrollSource saveDialog, Object userData) {
		showDialog(6, title, text, null, saveDialog, userData);

	}

	public final void showAlert(String title, String text,
			String string) {
		showDialog(2, title, text, new String[] { string }, null, null);
	}

	/**
	 * Every event is reported as handled without being inspected.
	 */
	@Override
	public final boolean handleEvent(String event, Object object) {
		return true;
	}

	@Override
	public boolean onCommand(String action) {
		boolean handled = true;

		// With a listener set, its accept result becomes the return value for every action;
		// without one, only "Dialog.Close" acts, closing through host and returning false, and any
		// other action returns true.
		if (listener != null) {
			handled = listener.accept(title, action, userData);
		} else {
			if (action.equals("Dialog." + "Close")) {
				host.closeDialog(this);
				handled = false;
			}
		}

		return handled;
	}

	/**
	 * The spinner follows the dialog's visibility only while loading; otherwise it is forced
	 * hidden.
	 */
	@Override
	public final void setVisible(boolean visible) {

		if (loading)
			spinner.setVisible(visible);
		else
			spinner.setVisible(false);
		super.setVisible(visible);
	}

	/**
	 * Subclasses can override this to supply another ContentPanel; the constructor calls it before
	 * choices exists.
	 */
	protected void createContentView() {
		contentView = new FittedTextPanel(this);
		contentView.setVisible(true);
	}

	/**
	 * Nothing here clears the flag; showDialog clears it when it is given options or a source.
	 */
	public final void showLoading() {
		choices.setVisible(false);
		loading = true;
	}

}
