/*
 * Checks RsaCipher in both directions. A ciphertext made by the standard JCE RSA cipher from the
 * test key pair must be decrypted by decryptWithPrivateKey. encryptWithPublicKey must give hex
 * output that differs on each call.
 */
package kr.co.dratelix.cert.crypto.rsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Scanner;

import javax.crypto.Cipher;

import org.junit.Test;

import kr.co.dratelix.SymmetricCipher;
import kr.co.dratelix.cert.util.HexCodec;

public class RsaCipherTest {

	/** src/test/resources/privatekey 를 암호화한 Key(16)+IV(16) */
	private static final String KCP_CERT = "testPrivKey00001testPrivIv000001";

	@Test
	public void serverDecryptsWithItsPrivateKey() throws Exception {
		// The Key+IV property is set before getInstance is called.
		System.setProperty("private.kcpCert", KCP_CERT);
		RsaCipher.getInstance();

		// 공개키는 테스트용 개인키(CRT)의 modulus 와 public exponent 로 만든다.
		String res = new Scanner(getClass().getResourceAsStream("/privatekey")).useDelimiter("\\A").next().trim();
		// The resource is hex text. Its AES decryption, with the first 16 characters as key and
		// the last 16 as IV, is again hex, which decodes to PKCS#8 bytes.
		byte[] pkcs8 = HexCodec.fromHex(new String(new SymmetricCipher().decrypt(KCP_CERT.substring(0, 16).getBytes(), KCP_CERT.substring(16).getBytes(), HexCodec.fromHex(res))));
		KeyFactory kf = KeyFactory.getInstance("RSA");
		RSAPrivateCrtKey priv = (RSAPrivateCrtKey) kf.generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
		PublicKey pub = kf.generatePublic(new RSAPublicKeySpec(priv.getModulus(), priv.getPublicExponent()));

		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.ENCRYPT_MODE, pub);
		String text = "인증번호 1234";
		// The plain text is encoded as EUC-KR, so the returned string must be decoded with that
		// charset to match.
		assertEquals(text, RsaCipher.decryptWithPrivateKey(c.doFinal(text.getBytes("EUC-KR"))));
	}

	@Test
	public void publicKeyEncryptionIsRandomized() throws Exception {
		byte[] data = "0123456789abcdefFEDCBA9876543210".getBytes();
		String first = RsaCipher.encryptWithPublicKey(data);
		// 512 hex digits are 256 bytes, the output size for a 2048-bit RSA modulus.
		assertTrue(first, first.matches("[0-9A-F]{512}"));
		assertNotEquals(first, RsaCipher.encryptWithPublicKey(data));
	}
}
