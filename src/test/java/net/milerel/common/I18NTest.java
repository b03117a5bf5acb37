/*
 * Checks I18N lookup, its marking of untranslated phrases, and the JSON form in which a phrase
 * with arguments travels and is read back.
 */
package net.milerel.common;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class I18NTest {

	@Test
	void trTranslatesOrMarksUnknown() {
		I18N i = new I18N();
		// The map may hold // comments, and a value of ?? marks a phrase as untranslated.
		String json = "{ // comment\n \"{0} wins\": \"{0} gewinnt\", \"Pass\": \"??\" }";
		assertNull(i.load(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), "de"));
		assertEquals("X gewinnt", i.tr("{0} wins", "de", "X"));
		assertEquals("??Pass??", i.tr("Pass", "de"));
		// A key missing from a loaded language is wrapped in ?? as well.
		assertEquals("??Yes??", i.tr("Yes", "de"));
		assertEquals("X wins", i.tr("{0} wins", "en", "X"));
		// a language without a map falls back to the key
		assertEquals("Yes", i.tr("Yes", "fr"));
		// load returns null on success and an error for JSON that is not an object.
		assertNotNull(i.load(new ByteArrayInputStream("[1]".getBytes(StandardCharsets.UTF_8)), "pl"));
	}

	// a server error phrase reaches the app with its argument (as RegisterScreen shows it)
	@Test
	void jsonTrReadBackByPhrase() {
		I18N i = new I18N();
		Phrase p = new Phrase();
		p.fromJson(i.jsonTr("{0} can''t join", "xskat"));
		assertEquals("{0} can''t join", p.format);
		assertArrayEquals(new Object[] { "xskat" }, p.argArray);
		// The doubled quote stays in the stored format and becomes one quote only when tr formats
		// it.
		assertEquals("xskat can't join", i.tr(p.format, "en", p.argArray));
		assertEquals("xskat", i.fromJson(i.jsonTr("{0} can''t join", "xskat")).argMap.get("0"));
		I18N_JSON j = new I18N_JSON();
		assertEquals("[{format:\"Pass\",args:[{key:\"0\",value:\"x\"}]}]", j.toString(j.toPhrase("Pass", j.new Arg("0", "x"))));
	}
}
