/*
 * Shows the connection status on the connecting screen as localized text, with a state colour and
 * an optional lock icon. update swaps in new lines, recolours by state and re-runs layout. layout
 * picks a single-line or wrapped arrangement from the panel's shape. On tablets the state colour
 * goes to the label's end colour; otherwise a coloured strip along the top of the text carries it.
 */
package de.a.a.screens;

import app.dialog.Graphics;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.valleria.ConnectionManager;
import de.talrolor.text.Localizer;
import de.talrolor.text.LocalizedText;
import de.talrolor.ui.events.GestureEvent;

public class LockablePanel extends ContainerPanel {
	private static Logger log = LoggerFactory.getLogger(LockablePanel.class);

	/**
	 * Current status lines. They are null until the first update, and while null, layout leaves
	 * the label text as it is.
	 */
	private LocalizedText[] lines;

	/**
	 * Only created when not in tablet mode, so every use checks it for null.
	 */
	private MessageLabel subLabel = null;
	public MessageLabel label = null;
	private SvgImageComponent lockIcon = null;
	private ConnectingScreen metrics;

	public LockablePanel(ConnectingScreen parent) {
		super(parent);
		metrics = parent;

		state = FLAG_BIT_2 | FLAG_BIT_1 | FLAG_BIT_11;
		label = new MessageLabel("", this);
		label.setScale(0.7f);
		label.setDefaultFont(MainScreen.fontNormal);
		label.setEndColor(Theme.iconShade);
		label.setMultiLine(true);
		addChild(label);

		lockIcon = new SvgImageComponent("lock", this);
		lockIcon.setImageSource(Theme.iconShade);
		lockIcon.resetScale();
		addChild(lockIcon);

		if (MainScreen.tabletMode) {
			background = Theme.bevelLight;
			label.setVerticalAlign(3);
			label.setEndColor(Theme.red);
		} else {
			background = Theme.frameLight;
			subLabel = new MessageLabel(this, 3);
			subLabel.setBackgroundColor(Theme.red);
			subLabel.setMultiLine(true);
			addChild(subLabel);
		}

		label.setBackgroundColor(background);
	}

	@Override
	public final void layout() {
		label.setPadding(ConnectingScreen.margin);

		lockIcon.setPadding(ConnectingScreen.margin);
		// Single-line mode needs a width above about 6.7 times the height: width 400 and height 50
		// give 60 > 50. Only the first two lines are joined, with a space.
		if (width * 0.15f > height) {	// wide and flat: text on a single line
			if (lines != null) {
				if (lines.length == 1) {
					label.setTextLine(lines[0].toString());
				} else {
					label.setTextLine(lines[0].toString() + ' ' + lines[1].toString());
				}
			}

			label.setBounds(posX, posY, width, height);

			if (subLabel != null) {
				subLabel.setPadding(ConnectingScreen.margin);
				// The strip spans the label's width at its top, two margins tall plus a small
				// share of the screen gap.
				subLabel.setBounds(posX, label.posY, label.width, ConnectingScreen.margin + ConnectingScreen.margin + (ConnectingScreen.gap / 36));
			}

			// The icon is two thirds of the label height, e.g. 40 for 60, and is placed against
			// the right edge inside the margin.
			int icon = label.height * 2 / 3;
			lockIcon.setCentered(posX + width - icon - ConnectingScreen.margin,
					label.posY + (label.height / 2), icon, icon);

		} else {
			if (lines != null) {
				if (lines.length == 1) {
					label.setRichText(lines[0]);
				} else {
					label.setRichLines(lines);
				}
			}

			label.setBounds(posX, posY, width, height);

			if (subLabel != null) {
				subLabel.setPadding(ConnectingScreen.margin);
				subLabel.setBounds(posX, label.posY, label.width, ConnectingScreen.margin + ConnectingScreen.margin + (ConnectingScreen.buttonWidth / 36));
			}

			// Here the icon is half the label height and is centred vertically in the label. Its
			// horizontal centre lies a quarter of the unused width in from the right edge.
			int icon = label.height / 2;
			lockIcon.setCentered(posX + width - ((width - label.getContentWidth()) / 4),
					label.posY + icon, icon, icon);
		}
	}

	public final void update(int tate, String[] newLines) {
		// Swapping lines and recolouring happen under the panel's lock. Old lines are unregistered
		// from the Localizer before the new ones are created, and layout runs after the lock is
		// released.
		synchronized(this) {
			Localizer.unregisterAll(lines);
			lines = LocalizedText.createAll(newLines);

			// state 1 is shown green (with the lock icon if enabled), 0 yellow, all others red
			if (tate == 1) {
				if (subLabel != null) {
					subLabel.setBackgroundColor(Theme.green);
				} else {
					label.setEndColor(Theme.green);
				}
				if (ConnectionManager.encryptionEnabled) {
					lockIcon.setVisible(true);
				} else {
					lockIcon.setVisible(false);
				}
			} else {
				lockIcon.setVisible(false);
				if (tate == 0) {
					if (subLabel != null) {
						subLabel.setBackgroundColor(Theme.yellow);
					} else {
						label.setEndColor(Theme.yellow);
					}
				} else if (tate == 4) {
					if (subLabel != null) {
						subLabel.setBackgroundColor(Theme.red);
					} else {
						label.setEndColor(Theme.red);
					}
				} else {
					if (subLabel != null) {
						subLabel.setBackgroundColor(Theme.red);
					} else {
						label.setEndColor(Theme.red);
					}
				}
			}
		}

		layout();
	}

	@Override
	public final void paint(Graphics g) {
		if (!visible || !overlapsClip(g))
			return;

		// A failure while painting is logged and replaced by a red ERROR string at the top-left,
		// so the exception does not reach the caller.
		try {
			if (background != null) {
				g.setColor(background.getRgb());
				// The background fill is inset by the margin on each side, while the border, if
				// any, is drawn on the full bounds.
				g.fillRect(posX + ConnectingScreen.margin, posY + ConnectingScreen.margin, width - ConnectingScreen.margin * 2, height - ConnectingScreen.margin * 2);
			}
			for (int i = 0; i < children.size(); ++i) {
				((BaseComponent) children.elementAt(i)).paint(g);
			}

			if (border != null) {
				g.setColor(border.getRgb());
				g.drawRect(posX, posY, width - 1, height - 1);
			}
		} catch(Exception e) {
			log.error("paint(): exception: ", e);
			g.setColor(0xff0000);
			g.setFont(MainScreen.fontSmall);
			g.drawString("ERROR", 0, 0, 0);
		}
	}

	@Override
	public final void handleEvent(GestureEvent event) {
		// Event type 19 brightens the label background and type 21 restores it, each followed by a
		// repaint. Type 1 opens the switch dialog.
		if (event.type == 19) {
			label.setBackgroundColor(background.brighter());
			requestRepaint();
		} else if (event.type == 1) {
			RemoteMidlet.mainScreen.openSwitchDialog();
		} else if (event.type == 21) {
			label.setBackgroundColor(background);
			requestRepaint();
		}
	}
}
