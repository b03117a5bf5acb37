/*
 * Builds a sign-in form with username and password fields and a row of three buttons in init().
 * init() empties the stage first, so calling it again does not stack copies. The register and
 * retrieve buttons switch the app to a newly created screen and then dispose this one.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.Locale;

public class SignInScreen extends MyScreen{


	static final double FLAG_YFRAC=0.1;
	static final double DIALOG_INPUT_XFRAC=0.45;
	static final String []flagNames={ "Czech_Republic", "France", "Germany", "Poland", "United_Kingdom", "Spain" };

	public SignInScreen(MileRel mileRel){
		super(mileRel);
		
	}

	public void init() {
		stage.clear();
		Table table = new Table();
		table.setDebug(app.DEBUG);
		table.setFillParent(true);
		
		Table inputTable = new Table();
		inputTable.setDebug(app.DEBUG);
		Label userLabel = new Label("Username:", app.skin);
		inputTable.add(userLabel).pad(app.PAD);
		// The username field starts with the text form of the default locale, such as "en_US",
		// rather than being empty.
		TextField userInput = new TextField(Locale.getDefault()+"", app.skin);
		app.setInput(userLabel, userInput, stage);
		inputTable.add(userInput).width(app.ftox(.3)).pad(app.PAD);
		inputTable.row();
		Label passwordLabel = new Label("Password:", app.skin);
		inputTable.add(passwordLabel).pad(app.PAD);
		TextField passwordInput = new TextField("", app.skin);
		passwordInput.setPasswordMode(true);
		app.setInput(passwordLabel, passwordInput, stage);
		inputTable.add(passwordInput).width(app.ftox(.3)).pad(app.PAD);
		
		table.add(inputTable).padBottom(app.PAD*4);
		table.row();
		// The buttons sit side by side, with a 4*PAD gap after each of the first two.
		Table buttonTable = new Table(app.skin);
		buttonTable.add(app.newPaddedTextButton("Register", new ClickListener() { 
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Gdx.app.log("MileRel", "register clicked");
				// A new RegisterScreen is built on each click. This screen is disposed only after
				// setScreen has switched to the new one.
				app.setScreen(new RegisterScreen(app));
				dispose();
			}
		}, 0, 0,false)).padRight(4*app.PAD);
		buttonTable.add(app.newPaddedTextButton("Retrieve Password", new ClickListener() { 
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Gdx.app.log("MileRel", "retrieve clicked");
				app.setScreen(new RetrieveScreen(app));
				dispose();
			}
		}, 0, 0,false)).padRight(4*app.PAD);
		buttonTable.add(app.newPaddedTextButton("Sign In", new ClickListener() { 
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Gdx.app.log("MileRel", "sign in clicked");
			}
		}, 0, 0,false));
		table.add(buttonTable);
		table.row();
		stage.addActor(table);
	}

	@Override
	protected void myRender(float delta) {
	}
}
