/*
 * Handles a click by logging it and switching the app to its launch screen. It reaches the app
 * through the screen's app field, so the game reference kept in the constructor is not used when
 * clicked.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class RegisterCancelListener extends ClickListener {

    final MileRel game;
    final RegisterScreen screen;

    RegisterCancelListener(RegisterScreen screen, MileRel game) {
        super();
        this.screen = screen;
        this.game = game;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        Gdx.app.log("MileRel", "cancel clicked");
        screen.app.mySetScreen(screen.app.launchScreen);
    }
}
