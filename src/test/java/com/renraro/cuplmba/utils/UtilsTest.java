package com.renraro.cuplmba.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void isMobileNOTakesOnlyElevenDigitMainlandNumbers() {
		assertTrue(Utils.isMobileNO("13800000000"));
		assertTrue(Utils.isMobileNO("19912345678"));
		assertFalse(Utils.isMobileNO("1380000000"));
		assertFalse(Utils.isMobileNO("138000000001"));
		assertFalse(Utils.isMobileNO("12800000000"));
		assertFalse(Utils.isMobileNO("23800000000"));
		assertFalse(Utils.isMobileNO("1380000 000"));
		assertFalse(Utils.isMobileNO("138000000a0"));
		assertFalse(Utils.isMobileNO(""));
	}
}
