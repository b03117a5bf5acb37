/*
 * Gives each test a running app. One StandInServer per JVM listens on a loopback port, and a
 * preferences file names that port and the given account. A Mockito GL20 reports every shader
 * compile and program link as successful, and a HeadlessApplication runs MileRel on its own render
 * thread. All state sits in static fields, so start must come first, and the @AfterEach stop
 * removes only the app and its preferences file, leaving the server up for the next test. Every
 * look at the UI and every simulated click goes through onGdx, which runs the work on the render
 * thread and blocks for its result; await and awaitText poll such checks until they hold or 20
 * seconds pass.
 */
package net.milerel.milerel;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;

import net.milerel.stubs.StandInServer;

/**
 * Runs the app in a HeadlessApplication with a mocked GL against the stand-in on loopback, and
 * drives its screens through their own buttons.
 */
abstract class AppHarness {
    /**
     * Created by the first startServer call and reused by every later test in the same JVM, so
     * accounts and rooms made by one test are still there for the next.
     */
    static StandInServer server;
    static HeadlessApplication gdx;
    static MileRel app;
    static File prefs;
    /**
     * The app's render thread, captured in start; onGdx runs work inline when it is called from
     * this thread.
     */
    static Thread gdxThread;

    static void startServer() throws Exception {
        if (server != null) return;
        server = new StandInServer();
        // Port 0 lets the OS choose a free port; start reads it back through getPort for the
        // preferences.
        server.listen(0);
        server.startTicker();
        // acceptLoop blocks until the server socket closes, so it runs on a daemon thread that
        // does not keep the JVM alive after the tests.
        Thread t = new Thread(server::acceptLoop);
        t.setDaemon(true);
        t.start();
    }

    /** Starts the app with a fresh storage holding localhost, the stand-in's port and id/pw. */
    static void start(String lang, String id, String pw) throws Exception {
        startServer();
        // nanoTime gives a new storage name on each start, so no test reads preferences left by
        // another.
        String name = "milerel-test-" + System.nanoTime();
        // The headless backend keeps preferences under .prefs in the user's home directory and
        // reads them as a Properties XML file, hence storeToXML below.
        prefs = new File(System.getProperty("user.home"), ".prefs/" + name);
        prefs.getParentFile().mkdirs();
        Properties p = new Properties();
        p.setProperty("host", "localhost");
        p.setProperty("port", "" + server.getPort());
        p.setProperty("clientId", id);
        p.setProperty("password", pw);
        try (OutputStream os = new FileOutputStream(prefs)) {
            p.storeToXML(os, null);
        }
        // Unstubbed GL20 calls return 0 or do nothing; shader and program creation return 1, so
        // the handles are not taken as failed.
        GL20 gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        // glGetShaderiv(shader, pname, buffer) writes 1 into the buffer for compile or link status
        // and 0 for any other query, so shader compilation looks successful.
        doAnswer(inv -> {
            int what = inv.getArgument(1);
            ((IntBuffer) inv.getArgument(2)).put(0, what == GL20.GL_COMPILE_STATUS || what == GL20.GL_LINK_STATUS ? 1 : 0);
            return null;
        }).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
        // Only link status reads 1; counts such as active uniforms or attributes read 0, so a
        // linked program reports none.
        doAnswer(inv -> {
            int what = inv.getArgument(1);
            ((IntBuffer) inv.getArgument(2)).put(0, what == GL20.GL_LINK_STATUS ? 1 : 0);
            return null;
        }).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
        Gdx.gl = Gdx.gl20 = gl;
        Platform pf = new Platform();
        pf.storageName = name;
        pf.language = lang;
        app = new MileRel(pf);
        // Cleared so that, until the next lines capture the new render thread, onGdx posts every
        // callable to Gdx.app rather than matching a thread from an earlier start.
        gdxThread = null;
        // The constructor starts the render loop on its own thread, which calls the app's create
        // and then runs posted runnables between frames.
        gdx = new HeadlessApplication(app, new HeadlessApplicationConfiguration());
        // The posted callable runs on the render thread and returns it. awaitText's condition
        // calls texts, which calls onGdx again from the render thread; without this thread the
        // inner call would post and wait on the very thread that must run it, failing after 20 s.
        gdxThread = onGdx(Thread::currentThread);
        await("launch screen", () -> app.currentScreen == app.launchScreen);
    }

    /**
     * After each test, deletes that test's preferences file and asks the app to exit. It then
     * checks app.disposed every 50 ms, up to 200 times (about 10 seconds), before failing.
     */
    @AfterEach
    void stop() {
        if (prefs != null) prefs.delete();
        if (gdx != null) {
            gdx.exit();
            for (int i = 0; i < 200 && !app.disposed; i++) sleep(50);
            assertTrue(app.disposed);
            gdx = null;
        }
    }

    /**
     * Polls cond on the render thread every 50 ms, with a 20 s deadline counted from the call; the
     * failure message names the condition and the screen current at that moment.
     */
    static void await(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!onGdx(cond::getAsBoolean)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + " on " + app.currentScreen.getClass().getSimpleName());
            sleep(50);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** Runs on the render thread and returns its result. */
    static <T> T onGdx(Callable<T> c) {
        // Already on the render thread: the callable is called directly, since posting and waiting
        // here would block the thread that must run the post.
        if (Thread.currentThread() == gdxThread) {
            // On this path only Exceptions are wrapped; an AssertionError from the callable passes
            // through unchanged.
            try {
                return c.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // Otherwise the caller waits up to 20 s. Anything the callable throws, assertion errors
        // included, completes the future exceptionally and comes back from get wrapped in an
        // ExecutionException, then in a RuntimeException.
        CompletableFuture<T> f = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                f.complete(c.call());
            } catch (Throwable t) {
                f.completeExceptionally(t);
            }
        });
        try {
            return f.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A touch down and up in the middle of the actor, as the stage would deliver them. */
    static void click(Actor a) {
        // Checks only that the actor is visible and on a stage, not that its screen is current;
        // GameTest presses a room screen's button while a table screen is shown.
        onGdx(() -> {
            assertTrue(a.isVisible() && a.getStage() != null, "clickable: " + a);
            // The actor's centre in stage coordinates, which listeners convert back to local
            // coordinates.
            Vector2 v = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
            // The events go straight to the actor, so no hit test decides who gets them. Pointer
            // and button stay 0, the left button a ClickListener waits for by default, and the
            // touchUp lands inside the actor, so the pair counts as a click.
            for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
                InputEvent e = new InputEvent();
                e.setType(type);
                e.setStage(a.getStage());
                e.setStageX(v.x);
                e.setStageY(v.y);
                a.fire(e);
            }
            return null;
        });
    }

    /**
     * Must run on the render thread; callers wrap it in onGdx.
     */
    static List<Actor> actors(MyScreen s) {
        List<Actor> l = new ArrayList<>();
        collect(s.stage.getRoot(), l);
        return l;
    }

    static void collect(Actor a, List<Actor> l) {
        // An invisible group is dropped with all its children, even visible ones.
        if (!a.isVisible()) return;
        l.add(a);
        // Depth first: a group comes before its children, and children follow in their drawing
        // order.
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collect(c, l);
    }

    /**
     * Returns the first visible TextButton whose text equals the given text exactly, or null when
     * none does; GameTest relies on that null.
     */
    static TextButton button(MyScreen s, String text) {
        return onGdx(() -> {
            for (Actor a : actors(s)) {
                if (a instanceof TextButton && ((TextButton) a).getText().toString().equals(text)) return (TextButton) a;
            }
            return null;
        });
    }

    /** The visible image buttons of the screen in layout order. */
    static ImageButton imageButton(MyScreen s, int i) {
        return onGdx(() -> {
            List<ImageButton> l = new ArrayList<>();
            for (Actor a : actors(s)) if (a instanceof ImageButton) l.add((ImageButton) a);
            // An index past the last visible image button throws, and onGdx rethrows it wrapped.
            return l.get(i);
        });
    }

    /** The text of all visible labels of the screen, one a line. */
    static String texts(MyScreen s) {
        return onGdx(() -> {
            StringBuilder sb = new StringBuilder();
            // Labels inside buttons count too, since a TextButton shows its text through a Label
            // child.
            for (Actor a : actors(s)) if (a instanceof Label) sb.append(((Label) a).getText()).append('\n');
            return sb.toString();
        });
    }

    static void awaitText(MyScreen s, String text) {
        // The screen must also be the current one, so text on a screen that is not shown does not
        // end the wait.
        await("'" + text + "' on " + s.getClass().getSimpleName(), () -> app.currentScreen == s && texts(s).contains(text));
    }
}
