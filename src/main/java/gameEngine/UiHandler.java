package gameEngine;

/**
 * What a scene and its widgets call back: the game draws them and answers their events.
 */
public interface UiHandler {

	public void drawScene(Scene scene);

	public void drawTransition(Scene scene);

	public void onSceneEvent(Scene scene, int softKey);

	public void drawImageItem(ImageItem item);

	public void drawTextItem(TextLabel label);

	public void drawButton(MenuItem button);

	public void onButtonClicked(MenuItem button, int event);

	public void drawCarousel(MenuList list);

	public void layoutList(MenuList list);

	public void drawSplash(Animation animation);

	public void onCommand(Animation animation, int event);

	public void addScene(Scene scene);

	public void changeScene(int sceneId);
}
