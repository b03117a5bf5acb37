/*
 * Lists the accounts tied to one email and lets the user pick one. The constructor builds a back
 * button to the settings screen, an email label and a scrollable table that starts empty.
 * setAccounts pairs each id with its password, sorts the pairs by id and posts an AccountRunnable
 * through Gdx.app.postRunnable. The runnable then rebuilds the label and the buttons on the render
 * thread. Each account button calls app.selectAccount with the email, id and password captured
 * when the list was built.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AccountsScreen extends MyScreen {
    final double TEXT_WIDTH_FRAC = 0.9,            // width label
            INPUT_WIDTH_FRAC = 0.5;          // width of labels and buttons
    Label emailLabel;
    Table accountTable;

    static String quoteEmpty(String s) {
        if (s == null || s.equals("")) s = "?";
        return s;
    }

    public AccountsScreen(final MileRel app) {
        super(app);

        Table table = new Table();
        table.setDebug(app.TESTING);
        table.setFillParent(true);

        Table topTable = new Table();
        float pb = 4 * MileRel.PAD;
        topTable.left().pad(2 * MileRel.PAD);
        Texture exitTex = new Texture("images/icons/ic_arrow_back_black_48dp.png");
        topTable.add(app.newPaddedImageButton(exitTex, new ClickListener() {
            public void clicked(InputEvent e, float x, float y) {
                app.mySetScreen(app.settingsScreen);
            }
        }, 0, MileRel.ftoy(0.1052631), false));
        Label l = new Label(app.i18n("Select Account"), app.skin);
        l.setAlignment(Align.center);
        topTable.add(l).center().expandX().fillX();
        table.add(topTable).fillX().expandX();
        table.row();
        emailLabel = new Label("???", app.skin);
        table.add(emailLabel).padBottom(pb);
        table.row();

        accountTable = new Table();
        ScrollPane scrollPane = new ScrollPane(accountTable, app.skin);
        // Forces the vertical scrollbar on and the horizontal one off.
        scrollPane.setForceScroll(false, true);
        table.add(scrollPane).fillY().expand().padBottom(pb);

        table.row();
        stage.addActor(table);
        // Gives the pane scroll focus so that wheel input scrolls the account list.
        stage.setScrollFocus(scrollPane);
    }

    @Override
    protected void myRender(float delta) {
    }

    /**
     * Keeps an id together with its password so that sorting cannot separate them.
     */
    class Pair {
        String id;
        String password;

        public Pair(String id, String password) {
            this.id = id;
            this.password = password;
        }
    }

    /**
     * setAccounts fills both fields before posting the runnable, and run() only reads them.
     */
    class AccountRunnable implements Runnable {
        public String email;
        public ArrayList<Pair> pairs;

        @Override
        public void run() {
            emailLabel.setText(app.i18n("Account Email") + ": " + email);
            // Clears the old buttons so that a repeated call replaces the list instead of
            // appending to it.
            accountTable.clearChildren();

            for (final Pair pair : pairs) {
                // Each button is 30% of the screen wide, and row() after it stacks the accounts
                // vertically, one per row.
                accountTable.add(app.newPaddedTextButton(pair.id, new ClickListener() {
                    public void clicked(InputEvent e, float x, float y) {
                        app.selectAccount(email, pair.id, pair.password);
                    }
                }, MileRel.ftox(0.3), 0f, false)).padBottom(4 * MileRel.PAD).row();
            }
        }
    }

    public void setAccounts(String email, String[] accountIds, String[] passwords) {
        // The assert is checked only when assertions are enabled; otherwise a shorter passwords
        // array throws on indexing, and extra passwords are ignored.
        assert accountIds.length == passwords.length;

        AccountRunnable r = new AccountRunnable();
        r.email = email;

        ArrayList<Pair> pairs = new ArrayList<Pair>();
        for(int i=0; i<accountIds.length; ++i) {
            pairs.add(new Pair(accountIds[i], passwords[i]));
        }

        // String.compareTo is case-sensitive, so an id "Zed" sorts before "alice".
        Collections.sort(pairs, new Comparator<Pair>() {
            @Override
            public int compare(Pair c1, Pair c2) {
                return c1.id.compareTo(c2.id);
            }
        });
        r.pairs = pairs;
        Gdx.app.postRunnable(r);
        // Requests a frame so that the posted runnable is processed promptly even when rendering
        // is not continuous.
        Gdx.graphics.requestRendering();
    }
}
