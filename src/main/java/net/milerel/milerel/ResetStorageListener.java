/*
 * Click handler that wipes every stored preference through Storage.reset, which clears the
 * preferences and then writes each default value back.
 */
package net.milerel.milerel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class ResetStorageListener extends ClickListener {
	final MileRel app;
	final SettingsScreen settingsScreen;
	ResetStorageListener(SettingsScreen settingsScreen, 
			final MileRel app) {
		super();
		this.settingsScreen=settingsScreen;
		this.app=app;
	}
	public void clicked(InputEvent e, float x, float y) {
		app.storage.reset();
	}
}
