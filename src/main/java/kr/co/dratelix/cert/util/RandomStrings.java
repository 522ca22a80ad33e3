package kr.co.dratelix.cert.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 랜덤 스트링 생성
 */
public final class RandomStrings {
	/**
	 * Don't allow constructor to be accessible
	 */
	private RandomStrings() {
		super();
	}

	/**
	 * Random object used by the random methods.
	 */
	private static final Random random = new SecureRandom();

	/**
	 * 숫자/알파벳 조합의 16자리 random 문자열을 생성한다.
	 * 
	 * @param count 사용하지 않음 (길이는 항상 16)
	 * @return 생성한 random 문자열 
	 */
	public static String randomString(int count) {
		// The count argument is ignored; the result is always 16 letters or digits.
		return random(16, 0, 0, true, true, null, random);
	}
	
	/**
	 * <p>
	 * Creates a random string whose length is the number of characters
	 * specified.
	 * </p>
	 * 
	 * <p>
	 * Characters will be chosen from the set of alpha-numeric characters;
	 * the letters and numbers flags are not used.
	 * </p>
	 * 
	 * @param count
	 *            the length of random string to create
	 * @param letters
	 *            not used
	 * @param numbers
	 *            not used
	 * @return the random string
	 */
	private static String randomAlphanumeric(int count, boolean letters, boolean numbers) {
		return random(count, 0, 0, true, true);
	}
	/**
	 * <p>
	 * Creates a random string whose length is the number of characters
	 * specified.
	 * </p>
	 * 
	 * <p>
	 * The start and end parameters are not used; the default character range is applied.
	 * </p>
	 * 
	 * @param count
	 *            the length of random string to create
	 * @param start
	 *            not used
	 * @param end
	 *            not used
	 * @param letters
	 *            if <code>true</code>, generated string may include
	 *            alphabetic characters
	 * @param numbers
	 *            if <code>true</code>, generated string may include
	 *            numeric characters
	 * @return the random string
	 */
	private static String random(int count, int start, int end, boolean letters,
			boolean numbers) {
		return random(count, 0, 0, letters, numbers, null, random);
	}
	/**
	 * Creates a random string whose length is the number of characters specified.
	 * 
	 * <p>
	 * Characters are taken from the range between start and end; if both are 0,
	 * the range ' ' to 'z' is used (or all characters when neither letters nor numbers are allowed).
	 * Surrogate characters are always generated as matching pairs.
	 * </p>
	 * 
	 * @param count
	 *            the length of random string to create
	 * @param start
	 *            the position in set of chars to start at
	 * @param end
	 *            the position in set of chars to end before
	 * @param letters
	 *            only allow letters?
	 * @param numbers
	 *            only allow numbers?
	 * @param chars
	 *            not used
	 * @param random
	 *            a source of randomness.
	 * @return the random string
	 */
	private static String random(int count, int start, int end, boolean letters,
			boolean numbers, char[] chars, Random random) {
		if (count == 0) {
			return "";
		} else if (count < 0) {
			throw new IllegalArgumentException(
					"Requested random string length " + count + " is less than 0.");
		}
		// With start and end both 0, the range is ' ' (32) up to 'z' (122), so gap is 91.
		if ((start == 0) && (end == 0)) {
			end = 'z' + 1;
			start = ' ';
			if (!letters && !numbers) {
				start = 0;
				end = Integer.MAX_VALUE;
			}
		}
		char[] buffer = new char[count];
		// gap must be positive; nextInt throws IllegalArgumentException otherwise.
		int gap = end - start;
		// The buffer is filled from the last index down to 0.
		while (count-- != 0) {
			// A character that does not pass the letter/digit filter is dropped and count++ makes
			// the loop draw again. The number of draws is therefore unbounded but ends with
			// probability 1.
			char ch = (char) (random.nextInt(gap) + start);
			if ((letters && Character.isLetter(ch))
					|| (numbers && Character.isDigit(ch))
					|| (!letters && !numbers)) {
				// A surrogate pair needs two slots. When only index 0 is left, the character is
				// redrawn instead of writing half a pair.
				if(ch >= Character.MIN_LOW_SURROGATE && ch <= Character.MAX_LOW_SURROGATE) {
					if(count == 0) {
						count++;
					} else {
						// low surrogate, insert high surrogate after putting it in
						buffer[count] = ch;
						// The low surrogate sits at the higher index and its high surrogate just
						// before it, so the string reads high then low.
						count--;
						buffer[count] = (char) (Character.MIN_HIGH_SURROGATE + random.nextInt(128));
					}
				} else if(ch >= Character.MIN_HIGH_SURROGATE && ch <= 56191) {
					if(count == 0) {
						count++;
					} else {
						// high surrogate, insert low surrogate before putting it in
						buffer[count] = (char) (Character.MIN_LOW_SURROGATE + random.nextInt(128));
						count--;
						buffer[count] = ch;
					}
				} else if(ch >= 56192 && ch <= Character.MAX_HIGH_SURROGATE) {
					// private high surrogate, skip it
					count++;
				} else {
					buffer[count] = ch;
				}
			} else {
				count++;
			}
		}
		return new String(buffer);
	}
}
