/*
 * Shows account settings. The constructor lays out a back button to the launch screen, three
 * status labels with placeholder text, and a two-column grid of buttons that lead to other
 * screens. The labels are filled only in show(), from app.storage and app.srvClient, so they
 * reflect the account state each time the screen appears rather than at construction.
 */
package net.milerel.milerel;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class AccountScreen extends MyScreen {
    final double TEXT_WIDTH_FRAC = 0.9,            // width label
            INPUT_WIDTH_FRAC = 0.5;          // width of labels and buttons
    Label usernameLabel, emailLabel, signedLabel;

    /**
     * Maps null or an empty string to "?" and returns any other value unchanged, so a missing
     * email renders as "Email: ?".
     */
    static String quoteEmpty(String s) {
        if (s == null || s.equals("")) s = "?";
        return s;
    }

    public AccountScreen(final MileRel app) {
        super(app);

        Table table = new Table();
        table.setDebug(app.TESTING);
        table.setFillParent(true);

        Table topTable = new Table();
        topTable.left().pad(2 * MileRel.PAD);
        Texture exitTex = new Texture("images/icons/ic_arrow_back_black_48dp.png");
        topTable.add(app.newPaddedImageButton(exitTex, new ClickListener() {
            public void clicked(InputEvent e, float x, float y) {
                app.mySetScreen(app.launchScreen);
            }
        }, 0, MileRel.ftoy(0.1052631), false));
        Label l = new Label("Account Settings", app.skin);
        l.setAlignment(Align.center);
        topTable.add(l).center().expandX().fillX();
        table.add(topTable).fillX().expandX();
        table.row();

        Table bt = new Table();

        float bPad = 4 * MileRel.PAD;
        usernameLabel = new Label("???", app.skin);
        // colspan(2) lets each status label span both button columns of the grid below, which has
        // two buttons per row.
        bt.add(usernameLabel).colspan(2); bt.row();
        emailLabel = new Label("???", app.skin);
        bt.add(emailLabel).colspan(2); bt.row();
        signedLabel = new Label("???", app.skin);
        // Extra bottom padding separates the status block from the buttons.
        bt.add(signedLabel).padBottom(bPad).colspan(2); bt.row();

        ClickListener registerListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Switches screen through app.setScreen, whereas the other buttons here use
                // app.mySetScreen.
                app.setScreen(app.registerScreen);
            }
        };
        bt.add(app.newPaddedTextButton("Create Account", registerListener, 0f, 0f, false)).pad(bPad);

        ClickListener retrieveListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.mySetScreen(app.retrieveScreen);
            }
        };

        bt.add(app.newPaddedTextButton("Use Existing Account", retrieveListener, 0f, 0f, false)).pad(bPad);
        // Ends the first button pair; the next two buttons form the second row.
        bt.row();

        ClickListener changeEmailAddressListener = null;
        bt.add(app.newPaddedTextButton("Change Email Address", changeEmailAddressListener, 0f, 0f, false)).pad(bPad);

        ClickListener selectCardsListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.mySetScreen(app.selectDeckScreen);
            }
        };
        bt.add(app.newPaddedTextButton("Select Card Deck", selectCardsListener, 0f, 0f, false)).pad(bPad);
        bt.row();

        table.add(bt).fillY().expand();
        stage.addActor(table);
    }

    @Override
    protected void myRender(float delta) {
    }

    @Override
    public final void show() {
        // The base show() runs first, and the labels are refreshed afterwards, on every visit.
        super.show();

        usernameLabel.setText("Username: " + quoteEmpty(app.storage.getClientId()));
        emailLabel.setText("Email: " + quoteEmpty(app.storage.getEmail()));
        // Shows "Signed in" or "Signed out" depending on the service client's current state.
        signedLabel.setText("Signed " + (app.srvClient.isSignedIn() ? "in" : "out"));
    }
}
