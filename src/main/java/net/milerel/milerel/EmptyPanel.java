/*
 * Panel with no content of its own that enables touch input on itself.
 */
package net.milerel.milerel;

import com.badlogic.gdx.scenes.scene2d.Touchable;

class EmptyPanel extends PanelBase {
    public EmptyPanel(String name, GameScreen gs) {
        super(name, gs);
        setTouchable(Touchable.enabled);
    }
}
