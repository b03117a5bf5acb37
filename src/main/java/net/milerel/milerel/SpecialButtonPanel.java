/*
 * Adds a row of three image buttons to the game screen, anchored at a fixed fraction of the screen
 * size. The show and shortcut buttons each open a TwoInfoDialog whose Runnable sends a move code
 * through gs.sendMove: "SC" for show and "RE" for shortcut. The third button switches to the app's
 * select deck screen.
 */
package net.milerel.milerel;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class SpecialButtonPanel extends PanelBase {
	ImageButton showButton, shortcutButton, settingsButton;
	public SpecialButtonPanel(String n, final GameScreen gs) {
		super(n, gs);
		final double INSET_XFRAC=0.005;
		final double XFRAC=.74;
		final double YFRAC=.33;
		Table t=new Table();
		// Contents are aligned to the table's bottom-left corner, and that corner is placed at the
		// XFRAC, YFRAC point set below.
		t.bottom().left();
		t.setPosition(gs.app.ftox(XFRAC), gs.app.ftoy(YFRAC));
		addActor(t);
		float gap=4*gs.app.PAD;
		ClickListener showListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				String s=gs.app.i18n("Game Shortcut\n\nDo you want to show your hand?");
				new TwoInfoDialog(s, -1, gs.app.ftox(0.55), new Runnable() {
					@Override
					public void run() {	
						gs.sendMove("SC");
					}
				}, null, 
				gs.stage, gs.app);
			}
		};
		// All three buttons share the height from app.ftoy(0.1052631), the same value used for the
		// back arrow on the settings screen.
		Texture showTex=new Texture("images/icons/ic_visibility_black_48dp.png");
		showButton=gs.app.newPaddedImageButton(showTex, showListener, 0, 
				gs.app.ftoy(0.1052631), false);
		t.add(showButton).pad(gap);
		ClickListener shortcutListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The prompt is chosen in order. A declaration type of 5 gives the resign text
				// whatever the player's role; otherwise the text depends on whether this view is
				// the declarer. All three prompts lead to the same "RE" move.
				boolean isDeclarer=gs.playerView==gs.game.getDeclarer();
				boolean isNull=gs.game.getGameDeclaration().type==5;
				String text;
				if (isNull) 
					text="Game Shortcut\n\nDo you want to resign the game?";
				else if (isDeclarer)
					text="Game Shortcut\n\nDo you want to give the remaining tricks to the defenders?";
				else
					text="Game Shortcut\n\nDo you want to give the remaining tricks to the declarer?";
				new TwoInfoDialog(text, -1, gs.app.ftox(0.55), new Runnable() {
					@Override
					public void run() {	
						gs.sendMove("RE");
					}
				}, null, gs.stage, gs.app);
			}
		};
		Texture shortcutTex=new Texture("images/icons/ic_forward_black_48dp.png");
		shortcutButton=gs.app.newPaddedImageButton(shortcutTex, shortcutListener, 0, 
				gs.app.ftoy(0.1052631), false);
		t.add(shortcutButton).pad(gap);
		Texture settingsTex=new Texture("images/icons/ic_settings_black_48dp.png");
		settingsButton=gs.app.newPaddedImageButton(settingsTex, new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				gs.app.mySetScreen(gs.app.selectDeckScreen);
			}
		}, 0, gs.app.ftoy(0.1052631), false);
		t.add(settingsButton).pad(gap);
	}
}
