/*
 * Server-side constants and input checks: host and port settings, length limits, reserved marker
 * strings, and validation of language lists, card decks, passwords, e-mail addresses and IDs. Each
 * method named valid... or supported... returns null when the input is acceptable and otherwise an
 * error text from the shared i18n instance, so callers test the result for null.
 */
package net.milerel.common;

public class MiscSrv {


    public static I18N i18n = new I18N();


    public static String issHost = "milerel.net";
    public static int issPort = 7100;
    public static int issPortTest = 7200;
    public static int issWsOffset = 0;
    public static int issHttpOffset = 1;
    public static int issTcpOffset = 2;
    public static String issWEB = "http://" + issHost + "/iss2";

    /**
     * Upper bound used by validId; the lower bound of 3 is fixed in that method.
     */
    public static int MAX_ID_LENGTH = 8;

    /**
     * Upper bound used by validEmail.
     */
    public static int MAX_EMAIL_LENGTH = 40;

    //default entry for values that are not initialized
    public final static String DEFAULT_ID = "@";
    public final static String DEFAULT_PW = "@";

    public final static String LAST_GAME_MSG = "@@@_Last_Game_Msg";
    public final static String SERVER_DOWN_MSG = "@@@_Server_Down_Msg";

    /**
     * Lowercases and splits on commas without trimming, so "en, de" yields " de", which fails
     * validLanguage and makes the whole result null. Every entry must be an accepted code and the
     * first must be en or de; "DE,fr" gives ["de","fr"] while "fr,de" gives null.
     */
    public static String[] parseLanguages(String strLangs) {
        String langs[] = strLangs.toLowerCase().split(",");

        // Only inputs made solely of commas, such as ",", reach this, because split drops trailing
        // empty strings; an empty input instead gives one empty entry, which validLanguage
        // rejects.
        if (langs.length == 0) {
            return null;
        }

        for (int k = 0; k < langs.length; k++) {
            if (validLanguage(langs[k]) != null) {
                return null;
            }
        }

        // the first language must be one the server supports
        if (MiscSrv.supportedLanguage(langs[0]) != null) {
            return null;
        }

        return langs;
    }

    /**
     * Exact, case-sensitive match, unlike validLanguage, so the value must already be lowercase,
     * as parseLanguages ensures.
     */
    public static String supportedLanguage(String language) {
        if (!language.equals("de") && !language.equals("en")) {
            return i18n.jsonTr("language not supported (must be en or de)");
        }
        return null;
    }

    public static String validLanguage(String language) {
        // Lowercasing first lets "EN" pass; the accepted codes are en, de, fr, pl, es and cz.
        language = language.toLowerCase();
        if (!language.equals("en") && !language.equals("de") && !language.equals("fr") && !language.equals("pl") && !language.equals("es") && !language.equals("cz"))
            return i18n.jsonTr("unsupported language (must be one of en,de,fr,pl)");

        return null;
    }

    public static String validCardDeck(String deck) {
        // Accepts exactly the codes for which cardDeckIndex is non-negative.
        int i = cardDeckIndex(deck);
        if (i >= 0) {
            return null;
        }
        return i18n.jsonTr("unknown card deck (must be one of G2,G4,E2,E4,GG)");
    }


    /**
     * Maps G2, G4, E2, E4 and GG to 0 to 4 in that order and anything else to -1; matching is
     * case-sensitive, so "g2" gives -1, and a null deck throws NullPointerException.
     */
    public static int cardDeckIndex(String deck) {
        if (deck.equals("G2"))
            return 0;
        else if (deck.equals("G4"))
            return 1;
        else if (deck.equals("E2"))
            return 2;
        else if (deck.equals("E4"))
            return 3;
        else if (deck.equals("GG"))
            return 4;
        return -1;
    }

    public static String validPassword(String password) {
        if (password == null) {
            return i18n.jsonTr("password empty");
        }
        // Length must be 6 to 30 and each character printable ASCII from '!' (33) to '~' (126), so
        // spaces and non-ASCII letters are rejected; an empty string fails this length check
        // rather than the null check.
        if (password.length() < 6) {
            return i18n.jsonTr("password must contain \u2265 6 characters");
        }
        if (password.length() > 30) {
            return i18n.jsonTr("password must contain \u2264 30 characters");
        }
        for (int k = 0; k < password.length(); k++) {
            char c = password.charAt(k);
            if (c < 33 || c > 126) {
                return i18n.jsonTr("illegal character in password");
            }
        }
        return null;
    }


    public static String validEmail(String email) {
        // Only a loose shape check: at most MAX_EMAIL_LENGTH printable ASCII characters containing
        // at least one '@' and one '.' in any position, so "a.b@c" passes and "a@b" fails.
        if (email == null || email.equals("")) {
            return i18n.jsonTr("email empty");
        }
        if (email.length() > MAX_EMAIL_LENGTH) {
            return i18n.jsonTr("email too long");
        }
        for (int k = 0; k < email.length(); k++) {
            char c = email.charAt(k);
            if (c < 33 || c > 126) {
                return i18n.jsonTr("illegal character in email");
            }
        }
        if (email.indexOf('@') >= 0 && email.indexOf('.') >= 0) {
            return null;
        } else {
            return i18n.jsonTr("@ or . missing in email");
        }
    }

    //null if ok, else error string
    public static String validId(String id) {

        if (id == null) {
            return i18n.jsonTr("empty id");
        }

        if (id.length() < 3) {
            return i18n.jsonTr("ID must contain at least 3 characters");
        }

        if (id.length() > MAX_ID_LENGTH) {
            return i18n.jsonTr("ID must contain at most 8 characters");
        }

        // The first character must be an ASCII letter and all characters letters or digits, so
        // "a1b" passes while "1ab" and "ab_c" fail; the loop rechecks index 0, which has already
        // passed.
        char c = id.charAt(0);
        if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) {
            return i18n.jsonTr("first character not a letter in ID");
        }

        for (int k = 0; k < id.length(); k++) {
            c = id.charAt(k);
            if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c < '0' || c > '9')) {
                return i18n.jsonTr("only letters and digits allowed in IDs");
            }
        }

        return null;
    }
}
