/*
 * Creates the libGDX game: it sizes the world from the window's aspect, picks the language, loads
 * translations and builds the skin from recoloured copies of libGDX's built-in font and one-pixel
 * colour drawables. It then constructs every screen and starts two daemon threads, Ticker and
 * ConnectLoop, which waits on launchLatch and then connects in a loop until disposed is set.
 * Server events arrive in handleEvent on the connection's thread under mutex. They update screen
 * state there and post screen switches and dialogs to the render thread. Card-set and deck changes
 * are pushed to all screens through deckChanged, and dispose ends the connect loop before
 * disposing the screens under the same mutex.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import net.milerel.client.ServiceClient;
import net.milerel.common.EventHandler;
import net.milerel.common.EventMsg;
import net.milerel.common.MiscSrv;
import net.milerel.common.Phrase;

/**
 * The application: owns skin, fonts, storage, card images and the server connection, creates the
 * screens and hands every server event to the screen that shows it.
 */
public class MileRel extends Game implements EventHandler {

    public static final boolean DEBUG = false;
    public static final boolean TESTING = false;
    public static final int versionCode = 1;
    /**
     * Frame padding for the padded buttons; text buttons get four times this to the left and
     * right.
     */
    public static final float PAD = 3f;
    // a non-empty testHost replaces the stored host (ConnectLoop)
    public static String testHost = "";

    // world size: 960 wide, as high as the window's aspect gives; the font is drawn unscaled in it
    static float WIDTH = 960, HEIGHT = 570;

    /**
     * World-unit conversions of fractions of width or height; with 960 x 570, ftox(0.5) is 480 and
     * ftoy(0.3) is 171.
     */
    public static float ftox(double f) { return (float) (f * WIDTH); }
    public static float ftoy(double f) { return (float) (f * HEIGHT); }
    /**
     * Turns a fraction of the width into the same length as a fraction of the height: fxtofy(0.1)
     * with 960 x 570 is 96 / 570, about 0.168.
     */
    public static double fxtofy(double f) { return f * WIDTH / HEIGHT; }
    public static double fytofx(double f) { return f * HEIGHT / WIDTH; }

    static boolean largeScreen() {
        // Measures the real window in pixels, not the fixed-width world, so the 1200 threshold
        // depends on the device.
        return Gdx.graphics.getWidth() >= 1200;
    }

    final Platform platform;
    /**
     * Shared with the connection thread: handleEvent and mySetScreen both lock it, and so does
     * dispose around the screens' disposal.
     */
    final Object mutex = new Object();
    /**
     * ConnectLoop blocks on this latch before its first connection attempt.
     */
    final CountDownLatch launchLatch = new CountDownLatch(1);
    /**
     * Volatile because ConnectLoop reads it on its own thread to end its reconnect loop.
     */
    volatile boolean disposed = false;

    OrthographicCamera camera;
    Viewport viewport;
    Skin skin;
    BitmapFont defFont, defFontRed, defFontGreen;
    TextureRegionDrawable trdGray, trdGreen, trdRed;
    Storage storage;
    String language;
    CardImages cardImages;
    int deckIndex;
    ServiceClient srvClient = new ServiceClient();
    /**
     * Counter giving each padded image button's style its own skin name.
     */
    int buttonNum = 0;

    /**
     * Every screen registered here receives deckChanged and is disposed with the game.
     */
    final ArrayList<MyScreen> screens = new ArrayList<>();
    MyScreen currentScreen;
    LaunchScreen launchScreen;
    AboutScreen aboutScreen;
    SettingsScreen settingsScreen;
    RegisterScreen registerScreen;
    RetrieveScreen retrieveScreen;
    AccountsScreen accountsScreen;
    EmailChangeScreen emailChangeScreen;
    SelectDeckScreen selectDeckScreen;
    GameScreen gameScreen;
    GameHelpScreen gameHelpScreen;
    GameEndScreen gameEndScreen;
    RushSkatScreen rushSkatScreen;
    BotSkatScreen botSkatScreen;
    RushSkatTableScreen rushSkatTableScreen;
    RushSkatTableScreen botSkatTableScreen;

    public MileRel(Platform platform) {
        this.platform = platform;
    }

    @Override
    public void create() {
        // A zero size would divide by zero below; then HEIGHT keeps 570. A 1920 x 1080 window
        // gives HEIGHT = 960 * 1080 / 1920 = 540.
        if (Gdx.graphics.getWidth() > 0 && Gdx.graphics.getHeight() > 0) {
            HEIGHT = WIDTH * Gdx.graphics.getHeight() / Gdx.graphics.getWidth();
        }
        camera = new OrthographicCamera();
        viewport = new FitViewport(WIDTH, HEIGHT, camera);
        // true centres the camera, so world origin (0, 0) is the bottom-left corner.
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        // Frames are drawn only on request, which is why state changes below call
        // requestRendering.
        Gdx.graphics.setContinuousRendering(false);

        storage = new Storage(platform.storageName != null ? platform.storageName : "MileRel");
        language = platform.language;
        // Language order: the platform's, then the stored preference, then "en".
        if (language == null || language.equals("")) language = storage.getLangPref();
        if (language.equals("")) language = "en";
        FileHandle tr = Gdx.files.internal("i18n/" + language + ".json");
        // A language without a translation file is skipped silently; a failed read is only logged,
        // and create carries on.
        if (tr.exists()) {
            try {
                InputStream is = tr.read();
                MiscSrv.i18n.load(is, language);
                is.close();
            } catch (Exception e) {
                Gdx.app.log("MileRel", "can't read " + tr.path() + ": " + e);
            }
        }

        // Skin and card images are set up before any screen is constructed, so they are in place
        // when each constructor runs.
        createSkin();
        deckIndex = CardImages.getDeckIndex(storage.getCardDeck());
        cardImages = new CardImages("cards", getCardHires());

        launchScreen = new LaunchScreen(this);
        aboutScreen = new AboutScreen(this);
        registerScreen = new RegisterScreen(this);
        retrieveScreen = new RetrieveScreen(this);
        emailChangeScreen = new EmailChangeScreen(this);
        settingsScreen = new SettingsScreen(this);
        accountsScreen = new AccountsScreen(this);
        gameScreen = new GameScreen(this);
        selectDeckScreen = new SelectDeckScreen(this);
        gameHelpScreen = new GameHelpScreen(this);
        rushSkatScreen = new RushSkatScreen(this);
        botSkatScreen = new BotSkatScreen(this);
        rushSkatTableScreen = new RushSkatTableScreen(this, false);
        botSkatTableScreen = new RushSkatTableScreen(this, true);
        // A new screen must be added to this array too, or it gets neither deckChanged nor
        // dispose.
        MyScreen[] all = {launchScreen, aboutScreen, registerScreen, retrieveScreen, emailChangeScreen,
                settingsScreen, accountsScreen, gameScreen, selectDeckScreen, gameHelpScreen,
                rushSkatScreen, botSkatScreen, rushSkatTableScreen, botSkatTableScreen};
        for (MyScreen s : all) screens.add(s);

        mySetScreen(launchScreen);

        // Both threads are daemons, so they do not keep the process alive once the application
        // exits.
        Thread ticker = new Ticker(this);
        ticker.setDaemon(true);
        ticker.start();
        Thread connector = new ConnectLoop(this);
        connector.setDaemon(true);
        connector.start();
    }

    static TextureRegionDrawable flat(Color c, float minW, float minH) {
        // The single-pixel texture is stretched to whatever size the widget needs. The pixmap can
        // be disposed once the Texture has been created from it.
        Pixmap pm = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pm.setColor(c);
        pm.fill();
        TextureRegionDrawable d = new TextureRegionDrawable(new TextureRegion(new Texture(pm)));
        pm.dispose();
        // The minimum size limits how small layout can make the drawable, for example the 10 x 20
        // scroll knob.
        d.setMinWidth(minW);
        d.setMinHeight(minH);
        return d;
    }

    void createSkin() {
        defFont = newFont(Color.BLACK);
        defFontRed = newFont(new Color(0.8f, 0f, 0f, 1f));
        defFontGreen = newFont(new Color(0f, 0.55f, 0f, 1f));
        trdGray = flat(Color.LIGHT_GRAY, 1, 1);
        trdGreen = flat(new Color(0.4f, 0.85f, 0.4f, 1f), 1, 1);
        trdRed = flat(new Color(0.95f, 0.4f, 0.4f, 1f), 1, 1);

        skin = new Skin();
        // Entries named "default" are the ones widgets pick when built from the skin without a
        // style name.
        skin.add("default", defFont, BitmapFont.class);
        skin.add("default", new Label.LabelStyle(defFont, null));

        TextButton.TextButtonStyle tbs = new TextButton.TextButtonStyle(
                flat(new Color(0.75f, 0.75f, 0.78f, 1f), 1, 1), flat(new Color(0.55f, 0.55f, 0.6f, 1f), 1, 1), null, defFont);
        skin.add("default", tbs);
        // The toggle style copies the default backgrounds and adds a blue checked background,
        // which is what keeps toggle buttons visibly checked.
        TextButton.TextButtonStyle tts = new TextButton.TextButtonStyle(tbs);
        tts.checked = flat(new Color(0.55f, 0.75f, 0.95f, 1f), 1, 1);
        skin.add("toggle", tts);

        // text fields colour their text and hint themselves, so their font's glyphs are white
        TextField.TextFieldStyle tfs = new TextField.TextFieldStyle(newFont(Color.WHITE), Color.BLACK,
                flat(Color.BLACK, 2, 1), flat(new Color(0.6f, 0.75f, 1f, 1f), 1, 1), flat(Color.WHITE, 1, 1));
        tfs.messageFontColor = Color.GRAY;
        skin.add("default", tfs);

        ScrollPane.ScrollPaneStyle sps = new ScrollPane.ScrollPaneStyle();
        sps.vScrollKnob = flat(Color.GRAY, 10, 20);
        sps.hScrollKnob = flat(Color.GRAY, 20, 10);
        skin.add("default", sps);

        skin.add("default", new Window.WindowStyle(defFont, Color.BLACK, flat(new Color(0.85f, 0.85f, 0.85f, 1f), 1, 1)));
    }

    // libGDX's built-in font with its glyphs recoloured: labels draw glyphs in their own colour
    static BitmapFont newFont(Color c) {
        // The font page bundled inside the libGDX jar, read from the classpath.
        Pixmap src = new Pixmap(Gdx.files.classpath("com/badlogic/gdx/utils/lsans-15.png"));
        Pixmap pm = new Pixmap(src.getWidth(), src.getHeight(), Pixmap.Format.RGBA8888);
        // Without blending, drawPixel writes each computed value exactly, alpha included, instead
        // of mixing it with the empty pixmap.
        pm.setBlending(Pixmap.Blending.None);
        Color p = new Color();
        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {
                Color.rgba8888ToColor(p, src.getPixel(x, y));
                // Each colour channel is multiplied by the target colour and alpha is kept. A
                // white glyph pixel (1, 1, 1) with the red font becomes (0.8, 0, 0), and
                // transparent edges stay transparent.
                pm.drawPixel(x, y, Color.rgba8888(p.r * c.r, p.g * c.g, p.b * c.b, p.a));
            }
        }
        src.dispose();
        Texture t = new Texture(pm);
        pm.dispose();
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The recoloured texture replaces the page image named in the .fnt file, while glyph
        // metrics still come from it.
        return new BitmapFont(Gdx.files.classpath("com/badlogic/gdx/utils/lsans-15.fnt"), new TextureRegion(t));
    }

    public String i18n(String text, Object... args) {
        return MiscSrv.i18n.tr(text, language, args);
    }

    public String getLanguage() {
        return language;
    }

    // server texts may be JSON phrases; they are shown translated
    String translate(String text) {
        Phrase p = new Phrase();
        p.fromJson(text);
        // Text with a phrase format is translated with the phrase's arguments; anything else is
        // returned unchanged.
        return p.format != null ? i18n(p.format, p.argArray) : text;
    }

    /**
     * An image button whose image keeps its aspect ratio inside a PAD frame. toggle makes it stay
     * checked when clicked.
     */
    public ImageButton newPaddedImageButton(Texture tex, ClickListener l, float w, float h, boolean toggle) {
        // The image button reuses the text button backgrounds, so image and text buttons look
        // alike.
        ImageButton.ImageButtonStyle st = new ImageButton.ImageButtonStyle(skin.get(toggle ? "toggle" : "default", TextButton.TextButtonStyle.class));
        st.imageUp = new TextureRegionDrawable(new TextureRegion(tex));
        String name = "paddedImageButton" + (buttonNum++);
        // Each button needs its own skin entry because imageUp differs per texture, e.g.
        // "paddedImageButton0" and then "paddedImageButton1".
        skin.add(name, st);
        // Passes the height and the texture's width-to-height ratio; a 200 x 100 texture gives
        // 2.0.
        ImageButton b = new PaddedImageButton(this, skin, name, h, (float) tex.getWidth() / tex.getHeight());
        b.pad(PAD);
        // The image cell grows to fill the button inside the PAD frame.
        b.getImageCell().grow();
        if (l != null) b.addListener(l);
        return b;
    }

    static class PaddedTextButton extends TextButton {
        final float w, h;

        PaddedTextButton(String text, TextButtonStyle style, float w, float h) {
            super(text, style);
            this.w = w;
            this.h = h;
            // Pads 3 above and below and 12 left and right.
            pad(PAD, 4 * PAD, PAD, 4 * PAD);
            // The initial size comes from the overridden preferred sizes, so a fixed w or h
            // applies at once.
            setSize(getPrefWidth(), getPrefHeight());
        }

        @Override
        public float getPrefWidth() {
            // A zero or negative w falls back to the size the label and padding need.
            return w > 0 ? w : super.getPrefWidth();
        }

        @Override
        public float getPrefHeight() {
            return h > 0 ? h : super.getPrefHeight();
        }
    }

    /**
     * A text button; w and h fix its size where they are positive.
     */
    public TextButton newPaddedTextButton(String text, ClickListener l, float w, float h, boolean toggle) {
        TextButton b = new PaddedTextButton(text, skin.get(toggle ? "toggle" : "default", TextButton.TextButtonStyle.class), w, h);
        if (l != null) b.addListener(l);
        return b;
    }

    static class ScreenListener extends ClickListener {
        final MileRel app;
        final MyScreen screen;

        ScreenListener(MileRel app, MyScreen screen) {
            this.app = app;
            this.screen = screen;
        }

        @Override
        public void clicked(InputEvent e, float x, float y) {
            // Clicks arrive on the render thread, so the screen is switched directly rather than
            // posted.
            app.mySetScreen(screen);
        }
    }

    public ClickListener setScreenListener(MyScreen screen) {
        return new ScreenListener(this, screen);
    }

    static class InputListener extends ClickListener {
        final MileRel app;
        final Label label;
        final TextField field;
        final Stage stage;

        InputListener(MileRel app, Label label, TextField field, Stage stage) {
            this.app = app;
            this.label = label;
            this.field = field;
            this.stage = stage;
        }

        @Override
        public void clicked(InputEvent e, float x, float y) {
            // The dialog is half the world width wide and edits the given field.
            new InputDialog(label.getText().toString(), ftox(0.5), field, stage, app);
        }
    }

    /**
     * Clicking the field edits its text in an InputDialog labelled like the field.
     */
    public void setInput(Label label, TextField field, Stage stage) {
        field.addListener(new InputListener(this, label, field, stage));
    }

    public void mySetScreen(MyScreen screen) {
        // Locking keeps handleEvent on the connection thread from dispatching while currentScreen
        // changes.
        synchronized (mutex) {
            currentScreen = screen;
            setScreen(screen);
        }
        // Outside the lock; with non-continuous rendering the new screen would not appear until
        // the next input without this.
        Gdx.graphics.requestRendering();
    }

    public void postMySetScreen(final MyScreen screen) {
        // For callers off the render thread: setScreen runs hide and show, which must run where
        // the GL context is current.
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                mySetScreen(screen);
            }
        });
    }

    public void drawBackground() {
        Gdx.gl.glClearColor(0.93f, 0.93f, 0.9f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public void resize(int width, int height) {
        // true keeps the camera centred on the world after the window changes size.
        viewport.update(width, height, true);
        super.resize(width, height);
    }

    // cards

    public boolean getCardHires() {
        // Stored card set 1 means high-resolution images; any other value means the regular set.
        return storage.getCardSet() == 1;
    }

    public void setCardSet(boolean hires) {
        // Returns early when nothing changes, so images are not reloaded for nothing.
        if (hires == getCardHires()) return;
        storage.setCardSet(hires ? 1 : 0);
        cardImages = new CardImages("cards", hires);
        for (MyScreen s : screens) s.deckChanged();
    }

    public void setCardDeck(String deck) {
        storage.setCardDeck(deck);
        // The index is recomputed from what storage returns, so it always matches the stored deck.
        deckIndex = CardImages.getDeckIndex(storage.getCardDeck());
        for (MyScreen s : screens) s.deckChanged();
    }

    public Texture getDeckCard(int suit, int rank) {
        return cardImages.getCard(deckIndex, suit, rank);
    }

    public Texture getDeckBack() {
        return cardImages.getBack(deckIndex);
    }

    public Texture getDeckSuit(int suit) {
        return cardImages.getSuit(deckIndex, suit);
    }

    public double getDeckHWRatio() {
        return cardImages.getCardHWRatio();
    }

    public boolean getDeckIsTwoColor() {
        return CardImages.isTwoColor(deckIndex);
    }

    // connection

    public ServiceClient getServiceClient() {
        return srvClient;
    }

    public void send(String line) {
        srvClient.send(line);
    }

    public Object getMutex() {
        return mutex;
    }

    // the rooms are left; a following login on the same connection switches the account. Signed
    // out (a refused login) there are none, and the server would refuse the line.
    public void logout() {
        if (srvClient.isSignedIn()) send("leave_rooms");
    }

    public void selectAccount(String email, String id, String password) {
        // Credentials are stored before logging out and in, so a reconnect also signs in with the
        // selected account.
        storage.setClientId(id);
        storage.setPassword(password);
        storage.setEmail(email);
        logout();
        srvClient.login(id, password);
        // Shows Settings at once; the LoginOkMsg handler redraws it if it is still shown when the
        // login succeeds.
        mySetScreen(settingsScreen);
    }

    // drops the connection; the connect loop offers to reconnect
    public void suspend() {
        // ConnectLoop's connect call then returns, and it posts the reconnect dialog.
        srvClient.done();
    }

    RushSkatTableScreen tableScreen(String roomId) {
        // Any room id other than "RushSkat" selects the bot table screen.
        return roomId.equals("RushSkat") ? rushSkatTableScreen : botSkatTableScreen;
    }

    MyScreen roomScreen(String roomId) {
        // Likewise, any room other than "RushSkat" maps to the bot room screen.
        return roomId.equals("RushSkat") ? rushSkatScreen : botSkatScreen;
    }

    /**
     * Runs on the connection's thread. Screen switches and dialogs are posted to the render
     * thread; the mutex keeps the screens' state from changing mid-frame.
     */
    @Override
    public boolean handleEvent(EventMsg msg) {
        synchronized (mutex) {
            if (msg instanceof ServiceClient.PingMsg) {
                final ServiceClient.PingMsg m = (ServiceClient.PingMsg) msg;
                // the first pong of a connection: sign in with the stored account
                if (m.n == 1 && !srvClient.isSignedIn()) {
                    srvClient.login(storage.getClientId(), storage.getPassword());
                }
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        // The ping display is a widget, so its update is posted to the render
                        // thread.
                        launchScreen.updatePing(m.n, m.avgMs);
                    }
                });
            } else if (msg instanceof ServiceClient.LoginOkMsg) {
                ServiceClient.LoginOkMsg m = (ServiceClient.LoginOkMsg) msg;
                // The stored id and password are replaced by those the server returns, so the next
                // connection signs in with them.
                storage.setClientId(m.id);
                storage.setPassword(m.password);
                // Settings, if it still shows, shows the new state
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        if (currentScreen == settingsScreen) mySetScreen(settingsScreen);
                    }
                });
            } else if (msg instanceof ServiceClient.LoginErrorMsg) {
                // The error text is translated here; the dialog itself is built on the render
                // thread.
                Gdx.app.postRunnable(new LoginRefusedDialog(this, translate(((ServiceClient.LoginErrorMsg) msg).text)));
            } else if (msg instanceof ServiceClient.RegisteredMsg) {
                final ServiceClient.RegisteredMsg m = (ServiceClient.RegisteredMsg) msg;
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        // Runs selectAccount on the render thread because it switches screens
                        // directly.
                        selectAccount(m.email, m.id, m.password);
                    }
                });
            } else if (msg instanceof ServiceClient.AccountsMsg) {
                ServiceClient.AccountsMsg m = (ServiceClient.AccountsMsg) msg;
                // The account list is filled in on this thread under the mutex before the switch
                // is posted, so the screen shows it when it appears.
                accountsScreen.setAccounts(m.email, m.ids, m.passwords);
                postMySetScreen(accountsScreen);
            } else if (msg instanceof ServiceClient.EmailChangedMsg) {
                storage.setEmail(((ServiceClient.EmailChangedMsg) msg).email);
                postMySetScreen(settingsScreen);
            } else if (msg instanceof ServiceClient.TextMsg) {
                Gdx.app.postRunnable(new ServerTextDialog(this, ((ServiceClient.TextMsg) msg).text));
            } else if (msg instanceof ServiceClient.ErrorMsg) {
                Gdx.app.postRunnable(new ServerTextDialog(this, translate(((ServiceClient.ErrorMsg) msg).text)));
            } else if (msg instanceof ServiceClient.RoomEnteredMsg) {
                ServiceClient.RoomEnteredMsg m = (ServiceClient.RoomEnteredMsg) msg;
                // Room state is handed over before the switch, so the room screen is populated
                // when shown.
                if (m.room.summary.roomId.equals("RushSkat")) {
                    rushSkatScreen.handleRoomEnteredMsg(m);
                    postMySetScreen(rushSkatScreen);
                } else {
                    botSkatScreen.handleRoomEnteredMsg(m);
                    postMySetScreen(botSkatScreen);
                }
            } else if (msg instanceof ServiceClient.RoomLeftMsg) {
                postMySetScreen(launchScreen);
            } else if (msg instanceof ServiceClient.TableJoinedMsg) {
                ServiceClient.TableJoinedMsg m = (ServiceClient.TableJoinedMsg) msg;
                final RushSkatTableScreen ts = tableScreen(m.roomId);
                // Table state is applied now; the welcome text and the switch happen together on
                // the render thread.
                ts.handleTableJoinedMsg(m);
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        ts.welcomeMsg();
                        mySetScreen(ts);
                    }
                });
            } else if (msg instanceof ServiceClient.TableStateMsg) {
                ServiceClient.TableStateMsg m = (ServiceClient.TableStateMsg) msg;
                // State and yell messages only update the table screen; the requestRendering below
                // redraws it.
                tableScreen(m.roomId).handleTableStateMsg(m);
            } else if (msg instanceof ServiceClient.TableYellMsg) {
                ServiceClient.TableYellMsg m = (ServiceClient.TableYellMsg) msg;
                tableScreen(m.roomId).handleTableYellMsg(m);
            } else if (msg instanceof ServiceClient.TableStartMsg) {
                // The game screen receives the start state before it is switched to; play and end
                // messages only update it.
                gameScreen.handleTableStartMsg((ServiceClient.TableStartMsg) msg);
                postMySetScreen(gameScreen);
            } else if (msg instanceof ServiceClient.TablePlayMsg) {
                gameScreen.handleTablePlayMsg((ServiceClient.TablePlayMsg) msg);
            } else if (msg instanceof ServiceClient.TableEndMsg) {
                gameScreen.handleTableEndMsg((ServiceClient.TableEndMsg) msg);
            } else if (msg instanceof ServiceClient.TableLeftMsg) {
                postMySetScreen(roomScreen(((ServiceClient.TableLeftMsg) msg).roomId));
            } else {
                // Unknown message types are left unhandled and request no frame.
                return false;
            }
            // Each handled event requests a frame, since rendering is not continuous.
            Gdx.graphics.requestRendering();
            return true;
        }
    }

    @Override
    public void pause() {
        // Pausing drops the connection; ConnectLoop then offers to reconnect.
        suspend();
    }

    @Override
    public void resume() {
        platform.toFront();
    }

    @Override
    public void dispose() {
        // The flag is set before the connection is closed, so the returning connect call ends
        // ConnectLoop's loop instead of posting another dialog.
        disposed = true;
        srvClient.done();
        // Under the mutex, so no event handler can touch a screen while it is being disposed.
        synchronized (mutex) {
            for (MyScreen s : screens) s.dispose();
        }
        skin.dispose();
    }
}
