/*
 * Click handler that switches the app to the retrieve screen object kept on the app, through
 * mySetScreen, instead of building a new screen.
 */
package net.milerel.milerel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class RetrieveScreenListener extends ClickListener {
	final MileRel app;
	final SettingsScreen settingsScreen;

	RetrieveScreenListener(SettingsScreen settingsScreen, 
			final MileRel app) {
		super();
		this.settingsScreen=settingsScreen;
		this.app=app;
	}
	@Override
	public void clicked(InputEvent e, float x, float y) {
		app.mySetScreen(app.retrieveScreen);
	}
}
