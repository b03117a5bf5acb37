/*
 * Screen whose stage holds only an empty full-size table; its per-frame hook does nothing.
 */
package net.milerel.milerel;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class LanguageChangeScreen extends MyScreen {
    public LanguageChangeScreen(MileRel app) {
        super(app);

        Table table = new Table();
        table.setFillParent(true);

        Table topTable = new Table();

        stage.addActor(table);
    }

    @Override
    protected void myRender(float delta) {
    }
}
