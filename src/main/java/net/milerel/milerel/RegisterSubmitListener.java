/*
 * Handles a click by logging it and switching the app to its launch screen. It reaches the app
 * through the screen's app field; the stored game reference is not used in clicked.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class RegisterSubmitListener extends ClickListener {
    final MileRel game;
    final RegisterScreen screen;

    RegisterSubmitListener(RegisterScreen screen, MileRel game) {
        super();
        this.screen = screen;
        this.game = game;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        Gdx.app.log("MileRel", "submit clicked");
        screen.app.mySetScreen(screen.app.launchScreen);
    }
}
