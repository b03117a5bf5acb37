/*
 * Builds the account settings screen once in the constructor and refreshes its text each time the
 * screen is shown. The constructor lays out a title row with a back arrow to the launch screen, a
 * block of account labels with buttons leading to the register, retrieve and email change screens,
 * and a wrapping note at the bottom. show() then fills the labels from app.storage and
 * app.srvClient, and uses the stored email to decide whether the email change button and the guest
 * note appear.
 */
package net.milerel.milerel;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import net.milerel.common.MiscSrv;

public class SettingsScreen extends MyScreen {
	final boolean TESTING=false;
	final double TEXT_WIDTH_FRAC=0.9;
	final double INPUT_WIDTH_FRAC=0.5;
	Label usernameLabel, emailLabel, signedLabel, textLabel;
	Button changeEmailButton;

	/**
	 * Gives "?" for null or empty text so a label never ends in a bare colon, e.g. null or ""
	 * yields "?" while "abc" stays "abc".
	 */
	static String quoteEmpty(String s) {
		return s==null||s.equals("")?"?":s;
	}
	
	public SettingsScreen(final MileRel app) {
		super(app);
		Table table=new Table();
		// Debug outlines are drawn when either the app-wide flag or this screen's TESTING flag is
		// set.
		table.setDebug(app.TESTING||TESTING);
		table.setFillParent(true);

		// title
		Table t=new Table();
		t.left().pad(2*app.PAD);
		Texture exitTex=new Texture("images/icons/ic_arrow_back_black_48dp.png");
		t.add(app.newPaddedImageButton(exitTex, new ClickListener() {
			public void clicked(InputEvent e, float x, float y) {
				app.mySetScreen(app.launchScreen);
			}
		}, 0, app.ftoy(0.1052631), false));

		Label l=new Label(app.i18n("Account Settings"), app.skin);
		l.setAlignment(Align.center);
		t.add(l).center().expandX().fillX();
		table.add(t).fillX().expandX();
		table.row();

		// data
		t=new Table();
		float bPad=4*app.PAD;
		// The "???" texts are placeholders that show() overwrites whenever the screen is shown.
		usernameLabel=new Label("???", app.skin);
		t.add(usernameLabel).colspan(2);
		t.row();
		emailLabel=new Label("???", app.skin);
		t.add(emailLabel).colspan(2);
		t.row();
		signedLabel=new Label("???", app.skin);
		t.add(signedLabel).padBottom(bPad).colspan(2);
		t.row();
		t.add(app.newPaddedTextButton(app.i18n("Create Account"), 
					app.setScreenListener(app.registerScreen), 
					0, 0, false)).pad(bPad);
		t.add(app.newPaddedTextButton(app.i18n("Use Existing Account"), 
					app.setScreenListener(app.retrieveScreen), 
					0, 0, false)).pad(bPad);
		t.row();
		changeEmailButton=app.newPaddedTextButton(app.i18n("Change Email Address"), 
					app.setScreenListener(app.emailChangeScreen), 
					0, 0, false);
		t.add(changeEmailButton).colspan(2);
		table.add(t).row();
		textLabel=new Label("foo", app.skin);
		textLabel.setWrap(true);
		// Wrapping needs a fixed width, so the note's width comes from TEXT_WIDTH_FRAC through
		// app.ftox, and the note takes the leftover height, aligned to the top.
		table.add(textLabel).width(app.ftox(TEXT_WIDTH_FRAC)).growY().align(Align.top);

		stage.addActor(table);
	}

	@Override
	protected void myRender(float delta) {
	}

	public final void show() {
		super.show();
		usernameLabel.setText(app.i18n("User ID")+": "
				+quoteEmpty(app.storage.getClientId()));
		emailLabel.setText(app.i18n("Email")+": "
				+quoteEmpty(app.storage.getEmail()));
		// A null result from validEmail counts as a usable stored email, so the change button
		// shows and the guest note below is cleared. Any other result hides the button and shows
		// the note.
		changeEmailButton.setVisible(MiscSrv.validEmail(app.storage.getEmail())==null);
		if (app.srvClient.isSignedIn())
			signedLabel.setText(app.i18n("Signed In"));
		else
			signedLabel.setText(app.i18n("Signed Out"));
		final String GUEST="You are currently using a temporary account with a cryptic user ID. To personalize your ID you can create a new account here. It will be persistent and accessible on all of your devices.";
		if (MiscSrv.validEmail(app.storage.getEmail())!=null)
			textLabel.setText(app.i18n(GUEST));
        else
			textLabel.setText("");
	}
}
