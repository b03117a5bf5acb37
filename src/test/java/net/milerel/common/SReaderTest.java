package net.milerel.common;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SReaderTest {

	@Test
	void wordsCommentsAndLines() {
		SReader r = new SReader("a  12 # note\n b#c\nlast");
		assertEquals("a", r.nextWord());
		assertEquals(12, r.nextInt());
		assertEquals(1, r.getLine());
		assertEquals("b", r.nextWord(true));
		assertEquals(3, r.getLine());
		r.pushBack("b");
		assertEquals("b", r.nextWord(true));
		assertEquals("last", r.nextWord(true));
		assertNull(r.nextWord());

		r = new SReader("x # y z");
		assertEquals("x", r.nextWord());
		assertEquals("#", r.nextWord());
		assertEquals(" z", r.rest().substring(1));
	}
}
