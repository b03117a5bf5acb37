/*
 * Help screen that shows a language-specific image explaining the game screen, under a top bar
 * with a back button to the game screen and a translated title. setup builds everything.
 * languageChanged clears the stage and calls setup again, so both the title and the image file are
 * reloaded for the current app.language.
 */
package net.milerel.milerel;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class GameHelpScreen extends MyScreen {

    @Override
    protected void myRender(float delta) {

    }

    /**
     * Passed to setDebug on both tables, so table outlines appear only when this is true.
     */
    final boolean TESTING = false;
    final double HELP_XFRAC = 0.9;

    public GameHelpScreen(final MileRel app) {
        super(app);
        setup();
    }

    public void languageChanged() {
        stage.clear();
        setup();
    }

    void setup() {
        Table table = new Table();
        table.setDebug(TESTING);
        table.setFillParent(true);

        final Table topTable = new Table();
        topTable.setDebug(TESTING);
        topTable.left().pad(2*app.PAD);
        Texture exitTex = new Texture("images/icons/ic_arrow_back_black_48dp.png");
        topTable.add(app.newPaddedImageButton(exitTex,
                new ClickListener() {
                    public void clicked(InputEvent e, float x, float y) {
                        app.mySetScreen(app.gameScreen);
                    }
                }, 0f, MileRel.ftoy(0.1052631), false));
        Label l = new Label(app.i18n("Game Screen Description"), app.skin);
        l.setAlignment(Align.center);
        topTable.add(l).center().expandX().fillX();

        table.add(topTable).fillX().expandX();
        table.row();

        float gap = 4f * app.PAD;
        float plr = 10f * app.PAD;

        // The image path includes app.language, so each language the app switches to needs its own
        // gamescreen-help image under images.
        Texture helpTexture = new Texture("images/gamescreen-help-" + app.language + ".png");
        helpTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image helpImage = new Image(helpTexture);
        float texW = helpTexture.getWidth();
        float texH = helpTexture.getHeight();
        float helpW = app.ftox(HELP_XFRAC);
        // The height keeps the texture's aspect ratio: a 1000x500 texture shown 900 wide gets a
        // height of 450.
        table.add(helpImage).width(helpW).height(helpW * texH / texW);

        stage.addActor(table);
    }
}
