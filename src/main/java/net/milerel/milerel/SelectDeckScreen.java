/*
 * Lets the player pick one of five card decks, each shown as a clickable row of four sample cards,
 * and switch between card set 1 and set 2. Clicking a deck stores its code with app.setCardDeck
 * and returns to gotoScreen, which is the game screen taken at construction; the back arrow
 * returns there too. init builds the whole stage, and deckChanged clears the stage and runs init
 * again so the samples are redrawn.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import static net.milerel.milerel.MileRel.PAD;
import static net.milerel.milerel.MileRel.ftox;
import static net.milerel.milerel.MileRel.ftoy;

public class SelectDeckScreen extends MyScreen {
    final boolean TESTING = false;
    final double TEXT_WIDTH_FRAC = 0.9;
    final double INPUT_WIDTH_FRAC = 0.5;
    final double CARD_XFRAC = 0.16;

    /**
     * Taken from app.gameScreen in the constructor, so it holds whichever screen that field
     * referred to at that moment.
     */
    MyScreen gotoScreen = null;

    Button set1Button, set2Button;

    /**
     * The card height is ftox(CARD_XFRAC), and the width follows from the deck's height-to-width
     * ratio: if ftox returns 160 and the ratio is 1.5, the width is about 106.7.
     */
    void addCard(int deck, int suit, int rank, Table table) {
        float cardHeight = ftox(CARD_XFRAC);
        float cardWidth  = (float)(cardHeight / app.cardImages.getCardHWRatio());
        table.add(new Image(app.cardImages.getCard(deck,suit,rank))).width(cardWidth).height(cardHeight);
    }

    public SelectDeckScreen(MileRel app) {
        super(app);
        gotoScreen = app.gameScreen;
        init();
    }

    /**
     * Called from the constructor and again from deckChanged after the stage has been cleared, so
     * it must add every actor the screen shows.
     */
    private void init() {
        Table mainTable = new Table();
        mainTable.setDebug(TESTING);

        mainTable.setFillParent(true);

        Table topTable = new Table();
        topTable.left().pad(PAD * 2);
        Texture texture = new Texture("images/icons/ic_arrow_back_black_48dp.png");
        ClickListener backListener=new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.mySetScreen(gotoScreen);
            }
        };
        topTable.add(app.newPaddedImageButton(texture, backListener, 0, ftoy(0.1052631), false));
        Label titleLabel = new Label(app.i18n("Select Card Deck"), app.skin);
        titleLabel.setAlignment(Align.center);
        topTable.add(titleLabel).center().expandX().fillX();
        mainTable.add(topTable).fillX().expandX().colspan(2);
        mainTable.row();

        Table cardTable = new Table();
        cardTable.setDebug(TESTING);
        float padX = PAD*4;

        float padY = PAD*2;

        Table t=new Table();
        // Each deck shows the same four suit and rank samples, and only the deck index changes.
        // The listener sits on the row's table, so a click on any of its four images picks that
        // deck.
        addCard(0,3,7,t);addCard(0,2,5,t);addCard(0,1,4,t);addCard(0,0,3,t);
        // Only the left column gets right padding, which sets the gap between the two deck
        // columns.
        cardTable.add(t). padRight(padX).padTop(padY).padBottom(padY);
        t.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.setCardDeck("G2");
                app.mySetScreen(gotoScreen);
            }
        });

        t=new Table();
        addCard(1,3,7,t);addCard(1,2,5,t);addCard(1,1,4,t);addCard(1,0,3,t);
        cardTable.add(t).padTop(padY).padBottom(padY);
        t.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.setCardDeck("G4");
                app.mySetScreen(gotoScreen);
            }
        });
        cardTable.row();

        t=new Table();
        addCard(2,3,7,t);addCard(2,2,5,t);addCard(2,1,4,t);addCard(2,0,3,t);
        cardTable.add(t).padRight(padX).padTop(padY).padBottom(padY);
        t.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.setCardDeck("E2");
                app.mySetScreen(gotoScreen);
            }
        });

        t=new Table();
        addCard(3,3,7,t);addCard(3,2,5,t);addCard(3,1,4,t);addCard(3,0,3,t);
        cardTable.add(t).padTop(padY).padBottom(padY);
        t.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.setCardDeck("E4");
                app.mySetScreen(gotoScreen);
            }
        });
        cardTable.row();

        // The fifth deck starts a third row, and the set buttons fill the cell beside it.
        t=new Table();
        addCard(4,3,7,t);addCard(4,2,5,t);addCard(4,1,4,t);addCard(4,0,3,t);
        cardTable.add(t).padRight(padX).padTop(padY).padBottom(padY);
        t.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.setCardDeck("GG");
                app.mySetScreen(gotoScreen);
            }
        });

        float buttonWidth = ftox(0.07);
        ButtonGroup<Button> bs = new ButtonGroup<Button>();
        set1Button=app.newPaddedTextButton(app.i18n("Set")+" 1", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
               app.setCardSet(false);
            }
        }, 0,buttonWidth ,true);
        set2Button=app.newPaddedTextButton(app.i18n("Set")+" 2", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.setCardSet(true);
            }
        }, 0,buttonWidth, true);
        // keep at least one of the two set buttons checked
        set1Button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // getThis() returns the enclosing screen, since this inside the listener is the
                // listener itself. Re-checking the button fires this listener again, but one
                // button is then checked, so the call does not repeat.
                if (!getThis().set1Button.isChecked()&&!getThis().set2Button.isChecked())
                    getThis().set1Button.setChecked(true);
            }
        });
        set2Button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (!getThis().set1Button.isChecked()&&!getThis().set2Button.isChecked())
                    getThis().set2Button.setChecked(true);
            }
        });
        bs.setMinCheckCount(1);
        bs.setMaxCheckCount(1);
        bs.setUncheckLast(true);
        // The initial choice follows app.getCardHires: true checks Set 2. setChecked fires only
        // change events, so the click listeners do not call app.setCardSet here.
        if (app.getCardHires()) set2Button.setChecked(true);
        else set1Button.setChecked(true);
        Table bt = new Table();
        bt.add(set1Button).padRight(3*padX);
        bt.add(set2Button);
        cardTable.add(bt);
        mainTable.add(cardTable).fill().expand();
        stage.addActor(mainTable);
    }

    @Override
    protected void myRender(float delta) {
    }

    @Override
    public void deckChanged() {
        // Removes every actor before init rebuilds the layout; requestRendering asks for a frame
        // so the change is drawn even when rendering is not continuous.
        stage.clear();
        init();
        Gdx.graphics.requestRendering();
    }

    SelectDeckScreen getThis() {return this;}
}
