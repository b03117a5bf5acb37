/*
 * Base for panels: a widget group that fills its parent, starts hidden and passes touches only to
 * its children, keeping a name and the owning GameScreen.
 */
package net.milerel.milerel;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

import net.milerel.common.Misc;

class PanelBase extends WidgetGroup implements Panel {
    String name;
    GameScreen gs;

    public PanelBase(String name, GameScreen gs) {
        this.name = name;
        this.gs = gs;

        setFillParent(true);
        setVisible(false);
        setTouchable(Touchable.childrenOnly);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setListener(MessageHandler mH) {
        Misc.err("should not be called");
    }
}
