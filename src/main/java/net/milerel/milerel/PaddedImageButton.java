/*
 * Image button whose preferred size comes from a fixed height and a width-to-height ratio applied
 * inside the padding.
 */
package net.milerel.milerel;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class PaddedImageButton extends ImageButton {
    final float h;
    final float whRatio;
    final MileRel game;

    PaddedImageButton(final MileRel game, final Skin skin, final String name, final float h, final float whRatio) {
        super(skin, name);
        this.game = game;
        this.h = h;
        this.whRatio = whRatio;
        // Takes its starting size from the overridden preferred size.
        setSize(getPrefWidth(), getPrefHeight());
    }

    //invoked by the layout managers of parent->table
    public float getPrefWidth() {
        // Only the inner height is scaled by whRatio, then padding is added back; with h 100, PAD
        // 10 and whRatio 2 the width is 80*2+20 = 180.
        return (this.h - 2f * MileRel.PAD) * this.whRatio + 2f * MileRel.PAD;
    }

    public float getPrefHeight() {
        return this.h;
    }
}
