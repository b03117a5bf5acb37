/*
 * Checks the server's ID, email and password validators, each returning null for a valid value or
 * a JSON phrase naming the fault.
 */
package net.milerel.common;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MiscSrvTest {

	static String format(String json) {
		// Passes null through and otherwise reads the phrase back, keeping only its format so
		// messages compare without their arguments.
		if (json == null) return null;
		Phrase p = new Phrase();
		p.fromJson(json);
		return p.format;
	}

	@Test
	void validId() {
		assertNull(MiscSrv.validId("abc"));
		assertEquals("empty id", format(MiscSrv.validId(null)));
		// IDs take 3 to 8 characters, a letter first and only letters and digits.
		assertEquals("ID must contain at least 3 characters", format(MiscSrv.validId("ab")));
		assertEquals("ID must contain at most 8 characters", format(MiscSrv.validId("abcdefghi")));
		assertEquals("first character not a letter in ID", format(MiscSrv.validId("1abc")));
		assertEquals("only letters and digits allowed in IDs", format(MiscSrv.validId("ab_c")));
	}

	@Test
	void validEmailAndPassword() {
		assertNull(MiscSrv.validEmail("a@b.de"));
		assertEquals("email empty", format(MiscSrv.validEmail("")));
		assertEquals("@ or . missing in email", format(MiscSrv.validEmail("ab.de")));
		assertEquals("illegal character in email", format(MiscSrv.validEmail("a b@c.de")));
		assertEquals("email too long", format(MiscSrv.validEmail("a@b.de" + "x".repeat(40))));
		assertNull(MiscSrv.validPassword("secret"));
		// A 5-character password is refused and a 6-character one taken; 31 characters are too
		// many.
		assertNotNull(MiscSrv.validPassword("short"));
		assertNotNull(MiscSrv.validPassword("x".repeat(31)));
		assertEquals("illegal character in password", format(MiscSrv.validPassword("sec ret")));
	}

}
