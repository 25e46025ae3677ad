package gameEngine;

/**
 * A list of items, one of them selected. A list may hold lists: keys then move between them and
 * hand the other direction to the selected one.
 */
public class MenuList extends MenuItem {

	public MenuItem[] items = new MenuItem[4];
	public int count = 0;
	public int selectedIndex = 0;
	/** 1: the selection stops at the ends; 0: it wraps around */
	public int scrollMode = 0;
	/** 0: up/down move the selection; 1: left/right */
	public int orientation;

	public MenuList(int id, int x, int y, UiHandler manager, boolean visible, int orientation) {
		super(id, null, manager);
		this.x = x;
		this.y = y;
		this.visible = visible;
		this.orientation = orientation;
	}

	public MenuList(int id, int x, int y, int width, int height, UiHandler manager, boolean visible, int orientation) {
		this(id, x, y, manager, visible, orientation);
		this.width = width;
		this.height = height;
	}

	public void add(MenuItem item) {
		if (count == items.length) {
			MenuItem[] grown = new MenuItem[count * 2];
			System.arraycopy(items, 0, grown, 0, count);
			items = grown;
		}
		items[count++] = item;
	}

	public void select(int index) {
		selectedIndex = index;
	}

	/** Moves the selection one step; returns false when it did not change. */
	boolean move(int step) {
		int index = selectedIndex + step;
		if (index < 0) {
			index = scrollMode == 1 ? 0 : count - 1;
		} else if (index >= count) {
			index = scrollMode == 1 ? count - 1 : 0;
		}
		if (count == 0 || index == selectedIndex) {
			return false;
		}
		select(index);
		return true;
	}

	void setFocus(boolean focus) {
		focused = focus;
		for (int i = 0; i < count; i++) {
			if (items[i] instanceof MenuList) {
				((MenuList) items[i]).setFocus(focus && i == selectedIndex);
			} else {
				items[i].focused = focus && i == selectedIndex;
			}
		}
	}

	public void draw() {
		manager.drawCarousel(this);
	}
}
