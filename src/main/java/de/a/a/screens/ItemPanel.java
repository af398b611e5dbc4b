/*
 * Draws one selectable row, with a square toggle on the left and a multi-line label to its right.
 * The row's height follows the label's wrapped height. A tap on an unchecked row hands the row to
 * its owning list for removal, or checks it when no owner is set.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;
import de.talrolor.ui.events.GestureEvent;
import de.bravemex.platform.Colour;

public class ItemPanel extends ContainerPanel {
	private static Logger log = LoggerFactory.getLogger(ItemPanel.class);

	/**
	 * Shared sizes: the toggle is rowHeight square, and the label keeps padding on both sides.
	 */
	protected static int padding = MainScreen.scale(15);
	protected static int rowHeight = MainScreen.scale(40);

	protected SelectableList owner;
	protected SquareToggle toggle;
	protected MessageLabel label;
	protected String title;
	/**
	 * Preferred-height cache keyed by width; -1 means no width is cached yet.
	 */
	int cachedWidth = -1, cachedHeight = 0;

	/**
	 * When built from a LocalizedText alone, its key becomes the title and the label shows the
	 * localized text.
	 */
	public ItemPanel(ContainerPanel parent, SelectableList owner, LocalizedText title) {
		super(parent);
		init(owner, title.getKey(), null, title);
	}

	public ItemPanel(ContainerPanel parent, SelectableList owner, String name) {
		super(parent);
		init(owner, name, name, null);
	}

	public ItemPanel(ContainerPanel parent, SelectableList owner, String name, LocalizedText title) {
		super(parent);
		init(owner, name, null, title);
	}

	public ItemPanel(ContainerPanel parent, SelectableList owner, String name, String text) {
		super(parent);
		init(owner, name, text, null);
	}

	@Override
	public void layout() {
		// With width 300, rowHeight 40 and padding 15, the label gets 230 pixels. The row height
		// is the taller of toggle and label. The label is centred vertically in it, and the toggle
		// sits flush left, also centred vertically.
		int labelWidth = width - rowHeight - padding - padding;
		int labelHeight = label.getHeight(labelWidth);
		int height = Math.max(toggle.getHeight(), labelHeight);
		label.setBounds(posX + rowHeight + padding,
				posY + ((height - labelHeight) / 2),
				labelWidth, labelHeight);
		toggle.centerAt(posX + (toggle.getWidth() / 2), posY + (height / 2));
	}

	/**
	 * A non-null title wins over text for the label. The name is kept as the value getTitle
	 * returns.
	 */
	protected void init(SelectableList owner, String name, String text, LocalizedText title) {
		state = FLAG_BIT_2;

		this.owner = owner;
		this.title = name;
		toggle = new SquareToggle(this);
		toggle.setSize(rowHeight, rowHeight);
		toggle.setVisible(true);
		addChild(toggle);

		if (title != null)
			label = new MessageLabel(title, this);
		else
			label = new MessageLabel(text, this);
		label.setFont(MainScreen.fontNormal);
		label.setHorizontalAlign(1);
		label.setMultiLine(true);
		label.setVisible(true);
		addChild(label);
	}

	public final void setColor(Colour color) {
		toggle.setColor(color);
		label.setEndColor(color);
	}

	@Override
	public final void update() {
		// Clearing the cached width forces getPreferredSize to re-measure the label, whose text or
		// font may have changed.
		cachedWidth = -1;
		super.update();
	}

	@Override
	public void handleEvent(GestureEvent event) {
		if (event.type == 1) {
			RemoteMidlet.sleepFor(1);
			// a tap only acts on an unchecked item: the owner takes it, or it gets checked
			if (!toggle.isSelected()) {
				if (owner != null) {
					owner.removeItem(this);
				} else {
					setChecked(toggle.isSelected() ? false : true);
				}
			}
		}
	}

	@Override
	public int getPreferredSize(int width) {
		// The result is never below rowHeight. The label is re-measured only when the requested
		// width differs from the cached one.
		if (cachedWidth != width) {
			cachedWidth = width;
			cachedHeight = Math.max(rowHeight, label.getHeight(width - rowHeight - padding - padding));
		}
		return cachedHeight;
	}

	public void setChecked(boolean checked) {
		toggle.setSelected(checked);
	}

	public final boolean isChecked() {
		return toggle.isSelected();
	}

	public final String getText() {
		return label.getText();
	}

	public final String getTitle() {
		return title;
	}
}
