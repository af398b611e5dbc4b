/*
 * Stacks ItemPanel children vertically at full width with itemGap after each one, and keeps at
 * most one of them checked through selectedIndex. The first panel added is selected automatically,
 * and later ones are added unchecked. layout and getPreferredSize share cachedWidth and
 * cachedHeight: layout fills both, and getPreferredSize recomputes only when the width differs.
 * addItem, update and clear set cachedWidth to -1 to force a recount.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.bravemex.platform.Colour;
import java.util.Vector;

/**
 * Creates a list of selectable items and will artificially highlight one.
 */
public class SelectableList extends ContainerPanel {
	
	private static Logger LOG = LoggerFactory.getLogger(SelectableList.class);
	
	static int itemGap = MainScreen.scale(15);
	int selectedIndex = -1;
	Colour highlightColor = Theme.white;
	
	private StringCallback listener=null;
	
	Vector items = new Vector();

	public SelectableList(ContainerPanel pane) {
		super(pane);
	}


	@Override
	public final void layout() {
		int y = this.posY;
		// The running total includes a gap after the last item, matching getPreferredSize; items
		// 50 and 30 high with a gap of 15 give 110.
		for (int i=0; i < items.size(); i++) {
			ItemPanel panel = (ItemPanel)this.items.elementAt(i);
			panel.setBounds(this.posX, y, this.width, panel.getPreferredSize(this.width));			
			y += panel.getHeight() + itemGap;
		}
		cachedWidth=width;
		cachedHeight=y-posY;
	}
	

	public final void removeItem(ItemPanel item){
		for (int i=0; i < items.size(); i++) {
			ItemPanel panel = (ItemPanel)this.items.elementAt(i);
			if(panel==item){
				selectItem(i);
				if(this.listener!=null) {
					listener.accept(item.getTitle());
				}
				break;
			}
			
		}
	}

	public final void addItem(ItemPanel item,boolean layout) {
		items.addElement(item);
		item.setVisible(true);
		this.addChild(item);
		// Index 0 is selected when it is the only item; later items are forced unchecked so only
		// the selected panel shows as checked.
		if(items.size()==1) {
			selectItem(0);
		}else {
			item.setChecked(false);
		}
		cachedWidth=-1;
		// With layout false the caller lays out later; true also asks the owner to update.
		if(layout) {
			layout();
			owner.update();
		}
	}
	public final void setListener(StringCallback value){
		listener=value;
	}

	public final void setHighlightColor(Colour c){
		this.highlightColor = c;		
		for (int i = 0; i < this.items.size(); i++) {
			ItemPanel item = (ItemPanel)this.items.elementAt(i);
			item.setColor(this.highlightColor);					
		}
		requestRepaint();
	}

	@Override
	public final void update() {
		cachedWidth=-1;
		super.update();
	}
	int cachedWidth=-1;
	int cachedHeight=0;
	
	@Override
	public final int getPreferredSize(int width) {
		if(cachedWidth!=width) {
			cachedWidth=width;
			int h=0;
			for(int i=0;i<items.size();i++) {
				h+=((ItemPanel)items.elementAt(i)).getPreferredSize(width)+itemGap;
			}
			cachedHeight=h;			
		}
		return cachedHeight;
	}
	
	public final void selectItem(int selectedIndex) {
		// Out-of-range indices, including -1, are ignored and leave the current selection in
		// place.
		if((selectedIndex >= 0) && (selectedIndex < this.items.size())){
			if (this.selectedIndex >= 0) {
				((ItemPanel)this.items.elementAt(this.selectedIndex)).setChecked(false);
			}
			this.selectedIndex = selectedIndex;
			((ItemPanel)this.items.elementAt(this.selectedIndex)).setChecked(true);			
		}
	}

	public final void clear() {
		// Removes every child, not only the items, and resets the selection to none.
		this.children.removeAllElements();
		this.items.removeAllElements();
		this.selectedIndex = -1;
		this.cachedWidth=-1;
		owner.update();
	}
	public final int getItemCount() {
		return this.items.size();
	}

	public final ItemPanel getSelectedItem() {
		return (this.selectedIndex >= 0 ? (ItemPanel)this.items.elementAt(this.selectedIndex) : null);
	}

	public final Vector getItems() {
		return this.items;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}
}
