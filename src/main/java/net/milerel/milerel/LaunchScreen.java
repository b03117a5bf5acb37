/*
 * Builds the start screen. A top bar holds an exit button, a ping readout, and about and settings
 * buttons. The logo sits between two spacers that share the free height. Below it is a row of game
 * buttons, each of which sends an enter_room command through app.send. Each rendered frame counts
 * app.launchLatch down, and updatePing refreshes the readout from the sample count and average the
 * caller passes in.
 */
package net.milerel.milerel;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import static net.milerel.milerel.MileRel.PAD;
import static net.milerel.milerel.MileRel.ftox;
import static net.milerel.milerel.MileRel.ftoy;
import static net.milerel.milerel.MileRel.fytofx;

public class LaunchScreen extends MyScreen {
    final boolean TESTING = false;
    final static double LOGO_XFRAC = 0.90;
    Label pingLabel;

    public LaunchScreen(final MileRel app) {
        super(app);

        Texture logoTexture = new Texture("images/milerel-logo.png");
        // Linear filtering smooths the logo when it is drawn at a size other than its texture
        // size.
        logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image logoImage = new Image(logoTexture);
        float texW = logoTexture.getWidth();
        float texH = logoTexture.getHeight();
        float logoW = ftox(LOGO_XFRAC);

        final double BUTTON_GAP_XFRAC = 0.025;

        Table table = new Table();
        table.setDebug(app.DEBUG);
        table.setFillParent(true);

        Table topTable = new Table();
        topTable.left().pad(2 * PAD);
        topTable.setDebug(app.DEBUG);

        Texture exitTex =
                new Texture("images/icons/ic_close_black_48dp.png");
        topTable.add(app.newPaddedImageButton(exitTex, new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                app.suspend();
                // Suspends the app before sending it to the background.
                app.platform.toBack();
            }
        }, 0, ftoy(0.1052631), false));
        VerticalGroup vg1 = new VerticalGroup();
        // Empty spacer about one button plus one gap wide, mirroring the help button, its gap and
        // the settings button on the right.
        topTable.add(vg1).width(ftox(fytofx(0.1052631) + BUTTON_GAP_XFRAC));

        pingLabel = new Label(app.i18n("Ping") + ": ...", app.skin);
        pingLabel.setAlignment(Align.left);
        // expandX and fillX let the label take the bar's spare width, with ftox(0.13) as its base
        // width.
        topTable.add(pingLabel).width(ftox(0.13)).center().expandX().fillX();

        Texture helpTex =
                new Texture("images/icons/ic_info_black_48dp.png");
        topTable.add(app.newPaddedImageButton(helpTex, new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                app.mySetScreen(app.aboutScreen);
            }
        }, 0, ftoy(0.1052631), false)).padRight(ftox(BUTTON_GAP_XFRAC));

        Texture settingsTex =
                new Texture("images/icons/ic_settings_black_48dp.png");
        topTable.add(app.newPaddedImageButton(settingsTex, new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                app.mySetScreen(app.settingsScreen);
            }
        }, 0, ftoy(0.1052631), false));

        table.add(topTable).fillX().expandX();
        table.row();

        HorizontalGroup hg1 = new HorizontalGroup();
        // This spacer and the one below the logo both expand, so the free height is split evenly
        // above and below the logo.
        table.add(hg1).fillY().expandY();   // expandable, vertical space
        table.row();

        // The height keeps the texture's aspect ratio: a 1000x250 texture at a logoW of 720 is
        // drawn at 720x180.
        table.add(logoImage).width(logoW).height(logoW * texH / texW).row();

        HorizontalGroup hg2 = new HorizontalGroup();
        table.add(hg2).fillY().expandY();   // expandable, vertical space
        table.row();

        Table gameTable = new Table();
        gameTable.add(new Label(app.i18n("Play") + ":", app.skin)).padRight(4 * PAD);
        gameTable.add(app.newPaddedTextButton("RushSkat", new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                app.send("enter_room RushSkat");
            }
        }, 0, ftoy(0.1052631), false)).padRight(8 * PAD);
        gameTable.add(app.newPaddedTextButton("BotSkat", new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                app.send("enter_room BotSkat");
            }
        }, 0, ftoy(0.1052631), false));
        table.add(gameTable).padBottom(10 * PAD);

        stage.addActor(table);
    }

    @Override
    public void myRender(float delta) {
        // Runs once per rendered frame, so launchLatch is counted down on every frame while this
        // screen shows.
        app.launchLatch.countDown();
    }

    public void updatePing(int n, long avg) {
        // Works on a copy of the current style, so other labels that share the skin's style keep
        // their font.
        Label.LabelStyle ls = new Label.LabelStyle(pingLabel.getStyle());
        // An n of zero means there are no samples yet, so the placeholder replaces avg.
        if (n == 0) {
            ls.font = app.defFont;
            pingLabel.setStyle(ls);
            pingLabel.setText(app.i18n("Ping") + ": ...");
        } else {
            // Averages up to 300 use the default font and higher ones use the red font: 300 stays
            // default and 301 turns red.
            if (avg <= 300) {
                ls.font = app.defFont;
            } else {
                ls.font = app.defFontRed;
            }
            pingLabel.setStyle(ls);
            pingLabel.setText(app.i18n("Ping") + ": " + avg);
        }
    }
}
