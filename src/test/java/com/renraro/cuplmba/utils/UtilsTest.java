/*
 * Checks that FileUtils.write2SDFromInput returns null and leaves no file when its input stream
 * fails partway, and which phone-number strings Utils.isMobileNO accepts.
 */
package com.renraro.cuplmba.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void aCopyThatBreaksOffGivesNoFileAndLeavesNone() {
		FileUtils files = new FileUtils();
		InputStream broken = new InputStream() {
			// read() returns zero bytes while left counts down from 5000 to 1; the 5001st call
			// sees 0 and throws.
			private int left = 5000;

			@Override
			public int read() throws IOException {
				if (left-- <= 0) throw new IOException("read error");
				return 0;
			}
		};
		// Several thousand bytes are written before the error, so the file must be removed as well
		// as null returned.
		assertNull(files.write2SDFromInput("copies/", "a.bin", broken));
		assertFalse(files.isFileExist("copies/a.bin"));
	}

	@Test
	public void isMobileNOTakesOnlyElevenDigitMainlandNumbers() {
		assertTrue(Utils.isMobileNO("13800000000"));
		assertTrue(Utils.isMobileNO("19912345678"));
		// Rejected in turn: ten digits, twelve digits, 2 as the second digit, 2 as the first, an
		// inner space, a letter, and an empty string.
		assertFalse(Utils.isMobileNO("1380000000"));
		assertFalse(Utils.isMobileNO("138000000001"));
		assertFalse(Utils.isMobileNO("12800000000"));
		assertFalse(Utils.isMobileNO("23800000000"));
		assertFalse(Utils.isMobileNO("1380000 000"));
		assertFalse(Utils.isMobileNO("138000000a0"));
		assertFalse(Utils.isMobileNO(""));
	}
}
