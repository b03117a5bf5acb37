/*
 * Drives the app's German UI through AppHarness helpers. The test starts with a signed-in
 * provisional account, then opens settings, registers accounts, retrieves them by email and
 * changes the email. Each step clicks a button or sets input text through onGdx, then waits with
 * await or awaitText for the screen or text that should follow, so the steps run strictly in
 * order. Local validation errors are triggered on purpose and dismissed before valid input is
 * entered.
 */
package net.milerel.milerel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * In German: Settings, creating accounts, using an existing one and changing the
 * email, with the local checks' errors translated.
 */
class AccountTest extends AppHarness {

    /**
     * Opens the register screen from settings, fills in id and email and submits; the caller waits
     * for the outcome.
     */
    static void register(String id, String email) {
        click(button(app.settingsScreen, "Konto anlegen"));
        await("register screen", () -> app.currentScreen == app.registerScreen);
        onGdx(() -> {
            app.registerScreen.nameInput.setText(id);
            app.registerScreen.emailInput.setText(email);
            return null;
        });
        click(button(app.registerScreen, "Absenden"));
    }

    @Test
    void createRetrieveAndChangeEmail() throws Exception {
        start("de", "@", "@");
        // Waits until the client is signed in and the stored id equals the client's id.
        await("id stored", () -> app.srvClient.isSignedIn() && app.storage.getClientId().equals(app.srvClient.getClientId()));
        // Image button 2 on the launch screen leads to the settings screen awaited next.
        click(imageButton(app.launchScreen, 2));
        awaitText(app.settingsScreen, "Benutzerkennung: " + app.storage.getClientId());
        assertTrue(texts(app.settingsScreen).matches("(?s).*\nAngemeldet\n.*\nSie nutzen gerade ein vorläufiges Konto.*"));
        // A provisional account has no change-email button.
        assertNull(button(app.settingsScreen, "E-Mail-Adresse ändern"));

        // n is the last up to five digits of nanoTime, e.g. 123456789 gives 56789, so names and
        // the address vary between runs.
        String n = "" + System.nanoTime() % 100000, mail = "m" + n + "@example.de";
        // 1zed starts with a digit and is refused by the local check.
        register("1zed", mail);
        awaitText(app.registerScreen, "Das erste Zeichen der Benutzerkennung ist kein Buchstabe");
        // Image button 1 closes the error and image button 0 returns to settings.
        click(imageButton(app.registerScreen, 1));
        click(imageButton(app.registerScreen, 0));
        await("settings", () -> app.currentScreen == app.settingsScreen);
        register("zed" + n, mail);
        awaitText(app.settingsScreen, "Benutzerkennung: zed" + n + "\nE-Mail: " + mail);
        // A second account is registered under the same address.
        register("ann" + n, mail);
        awaitText(app.settingsScreen, "Benutzerkennung: ann" + n);
        await("signed in as ann", () -> app.srvClient.isSignedIn() && ("ann" + n).equals(app.srvClient.getClientId()));

        click(button(app.settingsScreen, "Bestehendes Konto nutzen"));
        onGdx(() -> {
            app.retrieveScreen.emailInput.setText("nix");
            return null;
        });
        click(button(app.retrieveScreen, "Absenden"));
        // nix lacks both @ and ., so the local check rejects it.
        awaitText(app.retrieveScreen, "@ oder . fehlt in der E-Mail-Adresse");
        click(imageButton(app.retrieveScreen, 1));
        onGdx(() -> {
            app.retrieveScreen.emailInput.setText(mail);
            return null;
        });
        click(button(app.retrieveScreen, "Absenden"));
        // Both accounts under the address are listed, ann before zed.
        awaitText(app.accountsScreen, "Konto-E-Mail: " + mail + "\nann" + n + "\nzed" + n + "\n");
        click(button(app.accountsScreen, "zed" + n));
        awaitText(app.settingsScreen, "Benutzerkennung: zed" + n);
        await("signed in as zed", () -> app.srvClient.isSignedIn() && ("zed" + n).equals(app.srvClient.getClientId()));
        assertEquals("zed" + n, app.storage.getClientId());

        click(button(app.settingsScreen, "E-Mail-Adresse ändern"));
        awaitText(app.emailChangeScreen, "Aktuelle Adresse:\n" + mail);
        // Tries a malformed address and then the current one; each error is closed with image
        // button 1 before the next try.
        for (String[] c : new String[][]{{"nix", "@ oder . fehlt in der E-Mail-Adresse"}, {mail, "Die Adressen müssen verschieden sein"}}) {
            onGdx(() -> {
                app.emailChangeScreen.emailInput.setText(c[0]);
                return null;
            });
            click(button(app.emailChangeScreen, "Absenden"));
            awaitText(app.emailChangeScreen, c[1]);
            click(imageButton(app.emailChangeScreen, 1));
        }
        onGdx(() -> {
            app.emailChangeScreen.emailInput.setText("new" + mail);
            return null;
        });
        click(button(app.emailChangeScreen, "Absenden"));
        // The new address appears in settings and is stored.
        awaitText(app.settingsScreen, "E-Mail: new" + mail);
        assertEquals("new" + mail, app.storage.getEmail());
        assertTrue(texts(app.gameHelpScreen).contains("Beschreibung des Spielbildschirms"));
    }
}
