/*
 * Checks BleBatteryDB against its return values, in the app context that Robolectric provides: one
 * row per address, lookups, renames and deletes. It also checks that UnicodeUtils.main prints five
 * lines of Han characters, each line longer than and beginning with the one before.
 */
package com.ixmetra.blebatteryplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calterex.btsmart.BleBatteryDB;
import com.ixmetra.blebatteryplugin.utils.UnicodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** The remembered-pack store and UnicodeUtils.main. */
@RunWith(RobolectricTestRunner.class)
public class PackStoreAndNamesTest {
	@Test
	public void rememberedPacksAreStoredOncePerAddressAndCanBeRenamedAndForgotten() {
		BleBatteryDB db = new BleBatteryDB(RuntimeEnvironment.getApplication());
		assertTrue(db.insert("pack", "00:41:55:00:00:01") > 0);
		// A second insert with an address already stored returns 0 and adds no row, so the later
		// counts see one row for that address.
		assertEquals(0, db.insert("again", "00:41:55:00:00:01"));
		db.insert("other", "00:41:55:00:00:02");
		db.insert("far", "00:41:56:00:00:01");
		// Four insert calls but only three distinct addresses, so selectAll counts 3.
		assertEquals(3, db.selectAll());
		assertEquals(1, db.select("00:41:55:00:00:01"));
		assertEquals("pack", db.getBtName("00:41:55:00:00:01"));
		// An address never inserted gives null from getBtName, not an empty name.
		assertNull(db.getBtName("00:41:55:00:00:09"));

		assertEquals(1, db.update("00:41:55:00:00:01", "mine"));
		assertEquals("mine", db.getBtName("00:41:55:00:00:01"));
		// Renaming an unknown address changes nothing and reports 0 rows.
		assertEquals(0, db.update("00:41:55:00:00:09", "none"));

		assertEquals(1, db.delete("00:41:56:00:00:01"));
		// The 00:41:56 row is already gone, so deleteAll removes the two remaining rows, both
		// under 00:41:55, and leaves the store empty.
		assertEquals(2, db.deleteAll("00:41:55"));
		assertEquals(0, db.selectAll());
	}

	@Test
	public void mainPrintsTheDecodedSampleNames() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// System.out is swapped for a UTF-8 stream so the Han characters reach the buffer intact;
		// the finally block restores the console even if main throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			UnicodeUtils.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		// Splitting on an optional \r keeps the line count the same for either line ending.
		String[] lines = out.toString(StandardCharsets.UTF_8).split("\r?\n");
		int[] lengths = { 1, 2, 3, 4, 14 };
		assertEquals(lengths.length, lines.length);
		for (int i = 0; i < lines.length; i++) {
			assertEquals(lengths[i], lines[i].length());
			assertTrue(lines[i].codePoints().allMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN));
			// Each line must start with the previous one, so the lines are growing prefixes of
			// lengths 1, 2, 3, 4 and then 14.
			assertTrue(i == 0 || lines[i].startsWith(lines[i - 1]));
		}
	}
}
