/*
 * Exercises the static rules directly: answer scoring, subject name layout, text helpers, request
 * keys, and the question cache's store and load counts after a plain start.
 */
package com.obnevo.svoyaigra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the games rest on: answer judging, subject names, texts, request keys. */
public class RulesTest extends GameTest {

	@Test
	public void answerJudging() {
		// compareAnswer returns 1 for a match after trimming, case and a trailing dot, and a
		// fraction for near spellings, with .65 as the pass line here. It returns 0 for differing
		// numbers or short words, and 2 when the answer is a part of the right one.
		assertEquals(1, GameRoundScreen.compareAnswer("  париж. ", "Париж", false), 0);
		assertTrue(GameRoundScreen.compareAnswer("Чайковскй", "Чайковский", false) >= .65f);
		assertTrue(GameRoundScreen.compareAnswer("Бетховен", "Чайковский", false) < .65f);
		assertEquals(1, GameRoundScreen.compareAnswer("56", "56", false), 0);
		// "56,0" matches "56" as a number.
		assertEquals(1, GameRoundScreen.compareAnswer("56,0", "56", false), 0);
		assertEquals(0, GameRoundScreen.compareAnswer("54", "56", false), 0);
		// One letter apart in a three-letter word scores 0.
		assertEquals(0, GameRoundScreen.compareAnswer("кот", "кит", false), 0);
		assertEquals(2, GameRoundScreen.compareAnswer("Юрий", "Юрий Гагарин", false), 0);
		assertTrue(GameRoundScreen.compareAnswer("космонавт Юрий Гагарин", "Юрий Гагарин", false) >= .65f);
	}

	@Test
	public void subjectNames() {
		// Names lose outer spaces and a trailing dot, repeated spaces collapse, and a two-word
		// name is split by a line break.
		assertEquals("Химия", new Subject(1, 0, " Химия. ").mName);
		assertEquals("Изобретатель\nкнигопечатания", new Subject(1, 0, "Изобретатель книгопечатания").mName);
		assertEquals("Русская\nлитература", new Subject(1, 0, "Русская  литература").mName);
	}

	@Test
	public void texts() {
		assertEquals("Lord of the Rings ", G.capitalize("lord OF the rings "));
		assertEquals("Юрий Гагарин", G.capitalize("юрий гагарин"));
		// Separators are kept as items of their own. A limit of 3 or 2 gives one split, 0 splits
		// at every separator, and no separator gives the whole string.
		assertArrayEquals(new String[] { "a", ",", "b,c" }, G.inclusiveSplit("a,b,c", ",", 3));
		assertArrayEquals(new String[] { "a", ",", "b,c" }, G.inclusiveSplit("a,b,c", ",", 2));
		assertArrayEquals(new String[] { "a", ",", "b", ",", "c" }, G.inclusiveSplit("a,b,c", ",", 0));
		assertArrayEquals(new String[] { "abc" }, G.inclusiveSplit("abc", ",", 0));
		assertTrue(G.matFilter("Пушкин"));
		// A false result means the text is rejected, here for a word in capitals.
		assertFalse(G.matFilter("ну FUCK"));
	}

	@Test
	public void requestKeysRoundTrip() {
		// Objects and their string forms give the same key, which decrypts to every field followed
		// by ";".
		String key = DBUtil.getKey(new Object[] { "dev1", "Оля", 0, 5 });
		assertEquals("dev1;Оля;0;5;", DBUtil.decrypt(key));
		assertEquals(key, DBUtil.getKey(new String[] { "dev1", "Оля", "0", "5" }));
	}

	@Test
	public void cacheStoreAndLoad() {
		start();
		run(1);
		assertEquals(0, Game.mDB.numCached());
		assertEquals(null, Game.mDB.loadSubjects());
		// Two sets are cached and one is loaded: 24 lines split by "\r", leaving 1. Topping up to
		// MAX_SUBJECTS succeeds, and asking for more once full returns false.
		assertTrue(Game.mDB.cacheSubjects(2, Game.MAX_SUBJECTS, null));
		assertEquals(2, Game.mDB.numCached());
		String set = Game.mDB.loadSubjects();
		assertEquals(24, set.split("\r").length);
		assertEquals(1, Game.mDB.numCached());
		// a second caching tops up to the limit and drops the sets already used
		assertTrue(Game.mDB.cacheSubjects(Game.MAX_SUBJECTS, Game.MAX_SUBJECTS, null));
		assertEquals(Game.MAX_SUBJECTS, Game.mDB.numCached());
		assertFalse(Game.mDB.cacheSubjects(5, Game.MAX_SUBJECTS, null));
	}
}
