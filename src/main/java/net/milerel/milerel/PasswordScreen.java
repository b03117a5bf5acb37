/*
 * Lays out a centred password form: a title, a two-column table of masked old, new and confirm
 * fields, a Submit and Cancel button row, and a wrapped note about a confirmation email. All
 * widgets are built in the constructor and added to the inherited stage. Both buttons log their
 * click, replace the current screen with a new LaunchScreen and then dispose this one, so this
 * screen must not be used after either click.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class PasswordScreen extends MyScreen {

	/**
	 * Widths as fractions passed to MileRel.ftox: 0.5 for each input and 0.9 for the note.
	 */
	final double TEXT_WIDTH_FRAC=0.9,
			INPUT_WIDTH_FRAC=0.5;

	public PasswordScreen(final MileRel game) {
		super(game);
		Table table=new Table();
		table.setFillParent(true);

		Table inputTable=new Table();

		table.add(new Label("Password Change",game.skin)).padBottom(4*MileRel.PAD);
		table.row();

		inputTable.add(new Label("Old Password:",game.skin)).pad(MileRel.PAD);
		TextField oldInput=new TextField("",game.skin);
		oldInput.setPasswordMode(true);
		// Each input is half the screen width through ftox, and the labels take their natural
		// width in the left column.
		inputTable.add(oldInput).width(MileRel.ftox(INPUT_WIDTH_FRAC)).pad(MileRel.PAD);
		inputTable.row();
		inputTable.add(new Label("New Password:",game.skin)).pad(MileRel.PAD);
		TextField newInput=new TextField("",game.skin);
		newInput.setPasswordMode(true);
		inputTable.add(newInput).width(MileRel.ftox(INPUT_WIDTH_FRAC)).pad(MileRel.PAD);
		inputTable.row();
		inputTable.add(new Label("Confirm Password:",game.skin)).pad(MileRel.PAD);
		TextField confirmInput=new TextField("",game.skin);
		confirmInput.setPasswordMode(true);
		inputTable.add(confirmInput).width(MileRel.ftox(INPUT_WIDTH_FRAC)).pad(MileRel.PAD);
		inputTable.row();
		table.add(inputTable).padBottom(4*MileRel.PAD);
		table.row();

		// The HorizontalGroup places the two buttons side by side in a single cell of the outer
		// table.
		HorizontalGroup hg1=new HorizontalGroup();
		// dispose() runs after setScreen has already switched to the new LaunchScreen, so this
		// screen's resources are released only once it is no longer current.
		ClickListener submitListener=new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Gdx.app.log("MileRel", "submit clicked");
				game.setScreen(new LaunchScreen(game));
				dispose();
			}
		};
		hg1.addActor(game.newPaddedTextButton("Submit",submitListener, 0,0,false));

		ClickListener cancelListener=new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Gdx.app.log("MileRel", "cancel clicked");
				game.setScreen(new LaunchScreen(game));
				dispose();
			}
		};
		hg1.addActor(game.newPaddedTextButton("Cancel",cancelListener,0,0,false));
		table.add(hg1).padBottom(4*MileRel.PAD);
		table.row();

		Label l=new Label("Double check your email address. A confirmation email " +
				"will be sent to it, containing a link you have to click.",game.skin);
		l.setWrap(true);
		table.add(l).width(MileRel.ftox(TEXT_WIDTH_FRAC)).colspan(2).padBottom(4*MileRel.PAD);

		stage.addActor(table);
	}

	@Override
	protected void myRender(float delta) {
	}

}
