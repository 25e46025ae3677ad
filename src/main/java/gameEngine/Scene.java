/*
 * Holds one screen's widgets and turns each frame into key handling, widget updates and drawing
 * through the handler. update takes at most one pending key from KeyState: soft keys raise scene
 * events, arrows move the focused list or its selected sublist, and key -5 clicks the selected
 * item. draw paints the scene, lays the lists out again, draws the visible widgets and then the
 * transition.
 */
package gameEngine;

import java.util.Vector;

/**
 * One screen of the game: its widgets, its soft keys and the list that keys go to.
 */
public class Scene {

	public int id;
	public int tick = 0;
	public int leftSoftKey = -1;
	public int rightSoftKey = -1;
	public boolean softKeysVisible = false;
	/** the list keys go to; when null, the first list of the scene */
	public MenuList focusedWidget;
	public Vector widgets = new Vector();
	protected UiHandler manager;

	public Scene(int id, UiHandler manager) {
		this.id = id;
		this.manager = manager;
	}

	public Scene(int id, UiHandler manager, int leftSoftKey, int rightSoftKey, boolean softKeysVisible) {
		this(id, manager);
		this.leftSoftKey = leftSoftKey;
		this.rightSoftKey = rightSoftKey;
		this.softKeysVisible = softKeysVisible;
	}

	public void add(Widget widget) {
		widgets.addElement(widget);
	}

	public Widget getWidget(int widgetId) {
		for (int i = 0; i < widgets.size(); i++) {
			Widget widget = (Widget) widgets.elementAt(i);
			if (widget.id == widgetId) {
				return widget;
			}
		}
		return null;
	}

	/** Places the lists and marks the focused one. */
	public void layout() {
		Widget[] all = snapshot();
		MenuList focus = getFocusedList();
		// Every list is unfocused first so none keeps a stale flag; then only the focused list and
		// its selected item are marked.
		for (int i = 0; i < all.length; i++) {
			if (all[i] instanceof MenuList) {
				((MenuList) all[i]).setFocus(false);
			}
		}
		if (focus != null) {
			focus.setFocus(true);
		}
		for (int i = 0; i < all.length; i++) {
			if (all[i] instanceof MenuList) {
				manager.layoutList((MenuList) all[i]);
			}
		}
	}

	/** Each time the scene is shown. */
	public void activate() {
		// Animations restart at frame 0 each time the scene is shown, before prepare, which a
		// subclass may override.
		for (int i = 0; i < widgets.size(); i++) {
			if (widgets.elementAt(i) instanceof Animation) {
				((Animation) widgets.elementAt(i)).frame = 0;
			}
		}
		prepare();
	}

	public void prepare() {
	}

	public void update() {
		tick++;
		handleKeys();
		Widget[] all = snapshot();
		for (int i = 0; i < all.length; i++) {
			all[i].update();
		}
	}

	public void draw() {
		manager.drawScene(this);
		layout();
		Widget[] all = snapshot();
		for (int i = 0; i < all.length; i++) {
			if (all[i].visible) {
				all[i].draw();
			}
		}
		manager.drawTransition(this);
	}

	public void handleKeys() {
		if (!KeyState.hasKey) {
			return;
		}
		int key = KeyState.getKey();
		// Clearing before acting means each press is handled once, even when the handler changes
		// the scene.
		KeyState.clear();
		// Key -6 goes with the left soft key and -7 with the right; an event fires only when that
		// key id is 0 or more, not the default -1.
		if (key == -6) {
			if (leftSoftKey >= 0) {
				manager.onSceneEvent(this, leftSoftKey);
			}
			return;
		}
		if (key == -7) {
			if (rightSoftKey >= 0) {
				manager.onSceneEvent(this, rightSoftKey);
			}
			return;
		}
		MenuList list = getFocusedList();
		if (list == null || list.count == 0) {
			return;
		}
		// Codes -3 and -4 are the across keys, -1 and -2 the up/down ones; -1 and -3 step back.
		// Example: key -4 on a list with orientation 1 gives step +1.
		boolean across = key == -3 || key == -4;
		int step = (key == -1 || key == -3) ? -1 : 1;
		if (key >= -4 && key <= -1) {
			if (across != (list.orientation == 1)) {
				// the other direction goes to the selected list of a list of lists
				if (!(list.items[list.selectedIndex] instanceof MenuList)) {
					return;
				}
				list = (MenuList) list.items[list.selectedIndex];
				// The key reaches the sublist only if the sublist runs the way of the key;
				// otherwise it is dropped.
				if (across != (list.orientation == 1)) {
					return;
				}
			}
			// Event 1 reports only a real change of selection, and layout runs first so focus
			// flags follow the new index.
			if (list.move(step)) {
				layout();
				manager.onButtonClicked(list.items[list.selectedIndex], 1);
			}
		} else if (key == -5) {
			MenuItem item = list.items[list.selectedIndex];
			if (item instanceof MenuList) {
				list = (MenuList) item;
				// Key -5 on a sublist clicks that sublist's selected item, or nothing when it is
				// empty.
				item = list.count > 0 ? list.items[list.selectedIndex] : null;
			}
			if (item != null) {
				manager.onButtonClicked(item, 0);
			}
		}
	}

	private MenuList getFocusedList() {
		// The first list found is kept, so later calls return it even if lists are added before
		// it.
		if (focusedWidget == null) {
			for (int i = 0; i < widgets.size(); i++) {
				if (widgets.elementAt(i) instanceof MenuList) {
					focusedWidget = (MenuList) widgets.elementAt(i);
					break;
				}
			}
		}
		return focusedWidget;
	}

	private Widget[] snapshot() {
		// Size and copy happen under the vector's lock so they see the same contents; a widget
		// added during a pass waits for the next.
		synchronized (widgets) {
			Widget[] all = new Widget[widgets.size()];
			widgets.copyInto(all);
			return all;
		}
	}
}
