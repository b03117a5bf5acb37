/*
 * Base for screens, each with its own stage on the app's shared viewport. render, show and dispose
 * hold app.getMutex(), so their stage work never overlaps other code that holds that lock. render
 * acts the stage, draws the app background, applies the viewport, runs the subclass hook and then
 * draws the stage on top. resize, hide, pause and resume are final and do nothing.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Stage;

public abstract class MyScreen implements Screen {
    protected final MileRel app;
    protected final Stage stage;

    public MyScreen(MileRel app) {
        this.app = app;
        stage = new Stage(app.viewport);
    }

    @Override
    public final void render(float delta) {
        synchronized (app.getMutex()) {
            stage.act();
            app.drawBackground();
            stage.getViewport().apply();
            myRender(delta);
            stage.draw();
        }
    }

    protected abstract void myRender(float delta);

    protected void deckChanged() {}
    protected void languageChanged() {}
    protected void tick() {}

    @Override
    public final void resize(int width, int height) {
    }

    @Override
    public void show() {
        synchronized (app.getMutex()) {
            Gdx.input.setInputProcessor(stage);
        }
    }

    @Override
    public final void hide() {
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
    }

    @Override
    public void dispose() {
        synchronized (app.getMutex()) {
            stage.dispose();
        }
    }
}
