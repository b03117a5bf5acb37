/*
 * Checks the launch screen's account handling against the server. A first run is given a temporary
 * id that is stored and kept across a reconnect. A refused login offers to create a fresh
 * temporary account. The About screen shows the version and the server's news. Each test starts
 * its own app and finds dialogs as the topmost actor on the launch screen's stage.
 */
package net.milerel.milerel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Connecting, signing in, ping, the launch screen's buttons and the About screen.
 */
class LaunchTest extends AppHarness {

    @Test
    void firstRunGetsTemporaryAccountPingsAndReconnects() throws Exception {
        start(null, "@", "@");
        // Being signed in is not enough: the stored id must also match the client's before the
        // test reads it.
        await("id stored", () -> app.srvClient.isSignedIn() && app.storage.getClientId().equals(app.srvClient.getClientId()));
        String id = app.storage.getClientId();
        assertTrue(id.startsWith("tmp"), id);
        assertEquals(id, app.srvClient.getClientId());
        awaitText(app.launchScreen, "Ping: ");
        // (?s) lets . cross line breaks, so the pattern finds Ping: followed by digits and a line
        // end anywhere in the label texts.
        assertTrue(texts(app.launchScreen).matches("(?s).*Ping: \\d+\n.*"), texts(app.launchScreen));

        // exit: the app suspends, the connection drops and the reconnect dialog offers to retry
        click(imageButton(app.launchScreen, 0));
        await("signed out", () -> !app.srvClient.isSignedIn());
        awaitText(app.launchScreen, "Click to reconnect.");
        assertTrue(texts(app.launchScreen).contains("Ping: ...\n"), texts(app.launchScreen));
        // The last actor added to the stage is taken as the dialog; any other actor on top would
        // fail the cast.
        click(onGdx(() -> ((InfoDialog) app.launchScreen.stage.getActors().peek()).okButton));
        await("signed in again", () -> app.srvClient.isSignedIn());
        assertEquals(id, app.storage.getClientId());
    }

    @Test
    void refusedLoginOffersFreshTemporaryAccount() throws Exception {
        start(null, "ghost", "nopass");
        awaitText(app.launchScreen, "Login failed: unknown user or wrong password");
        assertFalse(app.srvClient.isSignedIn());
        click(onGdx(() -> ((TwoInfoDialog) app.launchScreen.stage.getActors().peek()).myButtonYes));
        await("id stored", () -> app.srvClient.isSignedIn() && app.storage.getClientId().equals(app.srvClient.getClientId()));
        assertTrue(app.storage.getClientId().startsWith("tmp"));
        assertFalse(texts(app.launchScreen).contains("msg: "), texts(app.launchScreen));
    }

    @Test
    void aboutShowsVersionAndNews() throws Exception {
        start(null, "@", "@");
        await("signed in", () -> app.srvClient.isSignedIn());
        click(imageButton(app.launchScreen, 1));
        // The expected title is built from MileRel.versionCode, so it follows that constant.
        awaitText(app.aboutScreen, "About MileRel 2." + MileRel.versionCode);
        click(button(app.aboutScreen, "News"));
        awaitText(app.aboutScreen, "msg: Welcome to the MileRel stand-in server.");
        click(imageButton(app.aboutScreen, 0));
        await("launch screen", () -> app.currentScreen == app.launchScreen);
    }
}
