/*
 * Runs the command-line entry point CT_CLI.main in process, captures standard output, and checks
 * what each command prints: the usage text, making, checking and decrypting a hash, the library
 * version, the expiry time and error messages. Every command except usage must print exactly one
 * line.
 */
package kr.co.dratelix.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;

public class CT_CLITest {

	/**
	 * Passed as the key argument of every hash and decrypt command; the error test shows that
	 * shorter keys are rejected.
	 */
	private static final String HASH_KEY = "0123456789abcdefFEDCBA9876543210";

	/** CT_CLI.main 을 실행하고 System.out 출력을 리턴. */
	private static String run(String... args) throws Exception {
		// Standard output is restored in finally, so a main that throws does not leave later tests
		// writing into this buffer.
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Using UTF-8 for both the stream and toString keeps Korean text intact.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			CT_CLI.main(args);
		} finally {
			System.setOut(old);
		}
		return buf.toString("UTF-8");
	}

	/** 결과 한 줄을 리턴 (한 줄이 아니면 실패). */
	private static String result(String... args) throws Exception {
		String out = run(args);
		// Requires exactly one newline, at the very end, so a stray extra line fails the test.
		assertTrue(out, out.endsWith("\n") && out.indexOf('\n') == out.length() - 1);
		return out.trim();
	}

	@Test
	public void usageWithoutArgumentsOrWithUnknownCommand() throws Exception {
		// No arguments and an unknown command both fall back to the usage banner.
		for (String[] args : new String[][] { {}, { "no_such_command", "x" } }) {
			String out = run(args);
			assertTrue(out, out.contains("CtCli - EXAMPLE ENC MODULE ver 1.0.10"));
			assertTrue(out, out.contains("lf_CT_CLI__make_hash_data") && out.contains("lf_CT_CLI__get_kcp_expr_date"));
			assertTrue(out, out.trim().endsWith("===="));
		}
	}

	@Test
	public void hashIsMadeCheckedAndDecrypted() throws Exception {
		String data = "안녕하세요 hello";
		String hash = result("make_hash_data", HASH_KEY, data);
		// openssl enc -aes-128-cbc, key "0123456789abcdef", IV "FEDCBA9876543210"
		assertEquals("3A6E8BC7590B47E7FA504B6A89CBCE22C2D17AE9C4518B22D29C0066763CDB62", hash);
		// Command names are accepted with or without the lf_CT_CLI__ prefix.
		assertEquals("true", result("lf_CT_CLI__check_valid_hash", HASH_KEY, hash, data));
		assertEquals("false", result("check_valid_hash", HASH_KEY, hash, "다른 데이터"));
		assertEquals(data, result("decrypt_enc_cert", HASH_KEY, "SITE", "CERTNO", hash));
	}

	@Test
	public void libVersion() throws Exception {
		assertEquals("1.0.10_EXEC", result("get_kcp_lib_ver"));
	}

	@Test
	public void expiryIsSixtyMinutesAhead() throws Exception {
		long expected = System.currentTimeMillis() + 60 * 60 * 1000L;
		String out = result("lf_CT_CLI__get_kcp_expr_date");
		assertTrue(out, out.matches("\\d{14}"));
		// The time is parsed in the JVM default time zone, so the printed time must be local time;
		// the 5-second margin absorbs the time the run takes.
		long got = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).parse(out).getTime();
		assertTrue(out, Math.abs(got - expected) < 5000);
	}

	@Test
	public void badKeysAndArgumentsPrintTheError() throws Exception {
		String shortKey = result("make_hash_data", "0123456789", "data");
		assertFalse(shortKey, shortKey.matches("[0-9A-F]*"));
		// A 20-character key yields the IV size message instead of a hex hash.
		assertEquals("Iv Size Error - size is 16byte(128bit)", result("make_hash_data", "0123456789abcdef0123", "data"));
		assertTrue(result("make_hash_data", HASH_KEY).contains("2"));
		assertTrue(result("decrypt_enc_cert", HASH_KEY, "SITE", "CERTNO", "XYZ0").contains("XY"));
	}
}
