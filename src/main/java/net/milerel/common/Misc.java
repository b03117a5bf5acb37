package net.milerel.common;

/**
 * Small helpers shared by the client and the rooms: logging, sleeping, bot group names.
 */
public class Misc {

	// the same translation tables as MiscSrv.i18n
	public static I18N i18n = MiscSrv.i18n;

	public static void msg(String s) {
		msg(s, false);
	}

	// withTime prefixes the current time in milliseconds
	public static void msg(String s, boolean withTime) {
		if (withTime) s = System.currentTimeMillis() + " " + s;
		System.out.println(s);
	}

	// reports and returns: callers go on after it
	public static void err(String s) {
		System.err.println("ERROR: " + s);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// "xskat:3" -> "xskat"
	public static String groupName(String client) {
		int i = client.indexOf(':');
		return i < 0 ? client : client.substring(0, i);
	}

	public static int popCount(int x) {
		return Integer.bitCount(x);
	}

	public static <T> T[] combine(T[] a, T[] b) {
		T[] r = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
