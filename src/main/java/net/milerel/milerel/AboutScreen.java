/*
 * Builds a static about page once, in the constructor, and adds it to the stage. A top row holds a
 * back button to the launch screen and a centred title. Below it sits a translated, wrapped
 * paragraph of help text. A bottom row holds two buttons: one sends a news request to the server
 * in the current language, and the other opens a language-specific web page.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class AboutScreen extends MyScreen {
    /**
     * Toggles scene2d debug outlines on all three tables built here; false draws none.
     */
    final boolean TESTING = false;

    public AboutScreen (final MileRel app) {
        super(app);

        Table table = new Table();
        table.setDebug(TESTING);
        table.setFillParent(true);

        Table topTable = new Table();
        topTable.setDebug(TESTING);
        topTable.left().pad(2 * MileRel.PAD);
        Texture exitTex = new Texture("images/icons/ic_arrow_back_black_48dp.png");
        topTable.add(app.newPaddedImageButton(exitTex, new ClickListener() {
            public void clicked(InputEvent e, float x, float y) {
                // Returns to the launch screen through the app's own screen switcher.
                app.mySetScreen(app.launchScreen);
            }
        }, 0, MileRel.ftoy(0.1052631), false));
        // The title reads "2." followed by the version code. For example, versionCode 7 gives
        // "About MileRel 2.7" once the first part is translated.
        Label l = new Label(app.i18n("About MileRel") + " " + 2 + "." +
                    MileRel.versionCode, app.skin);
        l.setAlignment(Align.center);
        topTable.add(l).center().expandX().fillX();
        table.add(topTable).fillX().expandX();
        table.row();

        float ptb = 4 * MileRel.PAD, plr = 10 * MileRel.PAD;

        // The whole paragraph is one i18n key, so a translation must match the full text,
        // including the embedded blank lines.
        Label textLabel = new Label(app.i18n("MileRel is an app that allows you to play Skat online " +
                "with other players or Skat programs. Skat is a popular 3-player trick based " +
                "card game. Before playing here you are encouraged to make yourself familiar " +
                "with the game rules (see link below).\n\nMileRel requires internet " +
                "connectivity. For fluid play the ping value reported " +
                "on the launch screen should be less than 300.\n\nMileRel was written by " +
                "Jordan Sample in 2015-2016. Please send bug reports to jordan.sample@mail.example ."), app.skin);
        // Wrapping only takes effect because the cell below gives the label a fixed width of 95%
        // of the screen.
        textLabel.setWrap(true);
        textLabel.setFontScale(0.85f);
        table.add(textLabel).pad(5 * MileRel.PAD).center().width(MileRel.ftox(0.95)).fillY().expand();
        table.row();

        Table buttonTable = new Table();
        buttonTable.setDebug(TESTING);
        buttonTable.add(app.newPaddedTextButton(app.i18n("News"), new ClickListener() {
            public void clicked (InputEvent e, float x, float y) {
                // The request is a plain text command; with language "en" it reads "news en 0".
                app.send("news " + app.getLanguage() + " 0");
            }
        }, 0, MileRel.ftoy(0.1052631), false)).padRight(8 * MileRel.PAD).padBottom(4 * MileRel.PAD);
        buttonTable.add(app.newPaddedTextButton(app.i18n("MileRel Home Page"), new ClickListener() {
            public void clicked(InputEvent e, float x, float y) {
                // Any failure to open the page is swallowed, so the click leaves the screen
                // unchanged.
                try {
                    Gdx.net.openURI("http://homepage.example/app/index-" + app.language + ".html");
                } catch (Throwable e1) {
                }
            }
        }, 0, MileRel.ftoy(0.1052631), false)).padBottom(4 * MileRel.PAD);
        table.add(buttonTable);

        stage.addActor(table);
    }

    /**
     * Nothing happens per frame here; all content lives in the stage built in the constructor.
     */
    @Override
    protected void myRender(float delta) {
    }
}
