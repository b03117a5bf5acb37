/*
 * Places six mutually exclusive toggle buttons in a row: four suit images, "N" and "?". Each
 * writes its sort mode into the game screen's sortMode when clicked, and "?" also shuffles
 * gs.drawCtx. The modes array keeps the same order as sortButtons, which lets getSortMode and
 * setSortMode translate between checked buttons and mode numbers.
 */
package net.milerel.milerel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class SortPanel extends PanelBase {
	Button[] sortButtons=new Button[6];
	ButtonGroup bg=new ButtonGroup();
	/**
	 * modes[i] is the mode set by sortButtons[i]; e.g. index 4 ("N") is mode 5 and index 5 ("?")
	 * is -1.
	 */
	final int[] modes={
		3, 2, 1, 0,
			5, -1};
		
	public SortPanel(String n, final GameScreen gs) {
		super(n, gs);
		MileRel app=gs.app;
		final float bw=app.ftox(.075);
		final double bgap=0.1*bw;
		int k=0;
		sortButtons[k++]=gs.app.newPaddedImageButton(gs.app.getDeckSuit(3), new ClickListener() { 
			@Override
			public void clicked(InputEvent event, float x, float y) {gs.sortMode=3;}
		}, 0, bw, true);
		sortButtons[k++]=gs.app.newPaddedImageButton(gs.app.getDeckSuit(2), new ClickListener() { 
			@Override
			public void clicked(InputEvent event, float x, float y) {gs.sortMode=2;}
		}, 0, bw, true);
		sortButtons[k++]=gs.app.newPaddedImageButton(gs.app.getDeckSuit(1), new ClickListener() { 
			@Override
			public void clicked(InputEvent event, float x, float y) {gs.sortMode=1;}
		}, 0, bw, true);
		sortButtons[k++]=gs.app.newPaddedImageButton(gs.app.getDeckSuit(0), new ClickListener() { 
			@Override
			public void clicked(InputEvent event, float x, float y) {gs.sortMode=0;}
		}, 0, bw, true);
		sortButtons[k++]=gs.app.newPaddedTextButton("N", new ClickListener() { 
			@Override
			public void clicked(InputEvent event, float x, float y) {gs.sortMode=5;}
		}, bw, bw, true);
		sortButtons[k++]=gs.app.newPaddedTextButton("?", new ClickListener() { 
			@Override
			public void clicked(InputEvent event, float x, float y) {gs.sortMode=-1;
				gs.drawCtx.shuffle();
			}
		}, bw, bw, true);
		for (int j=0; j<6; j++) {
			// Each button is bw wide with a gap of 0.1*bw before it, so button j starts at
			// j*bw+(j+1)*bgap; e.g. j=2 starts at 2.3*bw.
			Button b=sortButtons[j];
			// vertically centred between the top and bottom paddings of the game screen
			b.setPosition((float)(j*bw+(j+1)*bgap), 
					(float)(app.ftoy(gs.BOTTOM_YFRAC+.5*(1.-gs.BOTTOM_YFRAC-gs.TOP_YFRAC))-bw*.5));
			addActor(b);
			bg.add(b);
		}
		// Exactly one button stays checked, since min and max are both 1. uncheckLast lets a new
		// click move the check to that button instead of being refused.
		bg.setMinCheckCount(1);
		bg.setMaxCheckCount(1);
		bg.setUncheckLast(true);
	}
	/**
	 * Returns the mode of the first checked button, falling back to 3 when none is checked.
	 */
	public int getSortMode() {
		for (int i=0; i<modes.length; i++)
			if (sortButtons[i].isChecked()) return modes[i];
		return 3;
	}
	/**
	 * A mode not listed in modes leaves the current check unchanged.
	 */
	public void setSortMode(int sm) {
		for (int i=0; i<modes.length; i++)
			if (sm==modes[i]) {
				sortButtons[i].setChecked(true);
				break;
			}
	}
}
