/*
 * Expects randomString to return 16 letters or digits whatever count it is given, including 0 and
 * 32.
 */
package kr.co.dratelix.cert.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RandomStringsTest {

	@Test
	public void alwaysSixteenLettersOrDigits() {
		for (int count : new int[] { 0, 5, 32 }) {
			String s = RandomStrings.randomString(count);
			assertTrue(s, s.matches("[A-Za-z0-9]{16}"));
		}
	}
}
