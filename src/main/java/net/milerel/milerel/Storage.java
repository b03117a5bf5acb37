/*
 * Keeps the client's settings in a libGDX Preferences store named by the caller, with a getter and
 * setter pair for each key. Getters fall back to defaults when a key is missing, and each setter
 * persists with a flush straight away. init() writes every getter's value back through its setter,
 * so missing keys are filled with their defaults after construction or reset(). The card deck and
 * card set keys are filled only if their values pass the checks in setCardDeck and setCardSet.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import net.milerel.common.MiscSrv;

class Storage {
	private Preferences prefs;
	private String host;
	private int port;
	private String clientId;
	private String password;
	private String langPref;
	private String email;
	private int cardSet;
	private String cardDeck;
	private String newsLastModified;

	public Storage(String name) {
		prefs = Gdx.app.getPreferences(name);
		init();
	}
	void init() {
		setClientId(getClientId());
		setPassword(getPassword());
		setHost(getHost());
		setPort(getPort());
		setLangPref(getLangPref());
		setEmail(getEmail());
		setCardDeck(getCardDeck());
		setNewsLastModified(getNewsLastModified());
		setCardSet(getCardSet());
	}
	/**
	 * Clearing removes all keys, and init() then writes the defaults back, so afterwards the
	 * client ID reads "@" again.
	 */
	public void reset() {
		prefs.clear();
		init();
	}
	public void setClientId(String s) {
		prefs.putString("clientId", s);
		flush();
	}
	public String getClientId() {
		return prefs.getString("clientId", "@");
	}
	public void setPassword(String s) {
		prefs.putString("password", s);
		flush();
	}
	public String getPassword() {
		return prefs.getString("password", "@");
	}
	public void setHost(String s) {
		prefs.putString("host", s);
		flush();
	}
	public String getHost() {
		return prefs.getString("host", MiscSrv.issHost);
	}
	public void setPort(int s) {
		prefs.putInteger("port", s);
		flush();
	}
	public int getPort() {
		return prefs.getInteger("port", MiscSrv.issPort+MiscSrv.issTcpOffset);
	}
	public void setLangPref(String s) {
		prefs.putString("langPref", s);
		flush();
	}
	public String getLangPref() {
		return prefs.getString("langPref", "");
	}
	public void setEmail(String s) {
		prefs.putString("email", s);
		flush();
	}
	public String getEmail() {
		return prefs.getString("email", "");
	}
	/**
	 * A deck for which MiscSrv.cardDeckIndex is negative is ignored without error, leaving the
	 * previous value in place.
	 */
	public void setCardDeck(String s) {
		if (MiscSrv.cardDeckIndex(s)>=0) {
			prefs.putString("cardDeck", s);
			flush();
		}
	}
	public String getCardDeck() {
		return prefs.getString("cardDeck", "E4");
	}
	public void setNewsLastModified(String s) {
		prefs.putString("newsLastModified", s);
		flush();
	}
	public String getNewsLastModified() {
		return prefs.getString("newsLastModified", "0");
	}
	private void flush() {
		prefs.flush();
	}
	/**
	 * Only 0 and 1 are stored; other values are dropped without error.
	 */
	public void setCardSet(int s) {
		if (s==0 || s==1) {
			prefs.putInteger("cardSet", s);
			flush();
		}
	}
	/**
	 * With no stored value, the default is 1 on a large screen and 0 otherwise.
	 */
	public int getCardSet() {			
		return prefs.getInteger("cardSet",
				MileRel.largeScreen() ? 1 : 0);
	}	
}
