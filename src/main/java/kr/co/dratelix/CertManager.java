package kr.co.dratelix;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kr.co.dratelix.cert.crypto.rsa.RsaCipher;
import kr.co.dratelix.cert.util.HexCodec;
import kr.co.dratelix.cert.util.RandomStrings;

/**
 * Static helpers over SymmetricCipher and RsaCipher. decryptEncCert and getExprDate are instance
 * methods, so callers need an instance for those two.
 */
public final class CertManager {

	/** 모듈 버전 */
	private static final String LIB_VER = "1.0.10";

	/** 유효시간 (분) : CertMessageCipher 의 MSG_TIMEOUT 과 같은 값 */
	private static final int EXPR_MINUTES = 60;

	/**
	 * Returns {key+iv, the same 32 characters RSA-encrypted as hex}. The plain pair stays local
	 * and the encrypted pair can be sent out.
	 */
	private static String[] generateSeedPair()
			throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		
		String[] keyIv = new String[2];
		
		// Both values are always 16 alphanumeric ASCII characters, so getBytes gives 16 bytes each
		// whatever the default charset.
		String key = RandomStrings.randomString(16);
		String iv = RandomStrings.randomString(16);
	
		// The returned instance is not used. The call stays ahead of the static RSA call, in the
		// same order as in rsaDecryptHex.
		RsaCipher.getInstance();
		
		// This is 16 + 16 = 32 characters, the same string as the RSA input.
		keyIv[0] = key+iv;
		// The RSA input is the 32 bytes of key followed by iv. The receiver must split it at 16.
		keyIv[1] = RsaCipher.encryptWithPublicKey((key+iv).getBytes());
		
		return keyIv;
	}
	
	
	/**
	 * Takes the hex text that encryptWithPublicKey returns, e.g. 512 hex characters for 256 bytes,
	 * and decodes it to bytes first.
	 */
	private static String rsaDecryptHex(String encData) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		RsaCipher.getInstance();
		// The input is hex text; the result is decoded as EUC-KR by decryptWithPrivateKey.
		return RsaCipher.decryptWithPrivateKey(HexCodec.fromHex(encData));
	}

	/**
	 * Hash 데이터를 계산하여 Hex(String) 으로 리턴.
	 * 
	 * @param	cetInfo		Key(16)+IV
	 * @param	encData		Hash 대상데이터
	 * @return	Hash data with Hex(String)
	 */
	public static String makeHashData(String cetInfo, String encData){
		// cetInfo must be at least 16 characters, or substring throws
		// StringIndexOutOfBoundsException. The first 16 are the key and the rest is the IV.
		String key = cetInfo.substring(0, 16);
		// A cetInfo that is not exactly 32 characters gives an IV that is not 16 bytes. CT_CLITest
		// expects "Iv Size Error" for a 20-character one.
		String iv = cetInfo.substring(16, cetInfo.length());
		
		// encData.getBytes uses the platform default charset, so a hash of non-ASCII text depends
		// on that charset.
		SymmetricCipher cipher = new SymmetricCipher();
		// The hex output is upper case, two characters per byte.
		return HexCodec.toHex(cipher.encrypt(key.getBytes(), iv.getBytes(), encData.getBytes()));
	}
	
	
	/**
	 * Hex 로 인코딩된 암호화 데이터를 복호화하여 문자열로 리턴.
	 * 
	 * @param	cetInfo		Key(16)+IV
	 * @param	siteCd		업체코드 (복호화에 사용하지 않음)
	 * @param	certNo		인증번호 (복호화에 사용하지 않음)
	 * @param	encData		Hex 로 인코딩된 암호화 데이터
	 * @return	복호화된 문자열
	 * @throws UnsupportedEncodingException 
	 */
	public String decryptEncCert( String cetInfo, String siteCd, String certNo, String encData) throws UnsupportedEncodingException{
		// charset is always "" here, so the platform default charset is always used.
		String charset = "";
		// The length rule is the same as in makeHashData. siteCd and certNo play no part in the
		// result.
		String key = cetInfo.substring(0, 16);
		String iv = cetInfo.substring(16, cetInfo.length());
		
		SymmetricCipher cipher = new SymmetricCipher();
		
		byte[] decData = cipher.decrypt(key.getBytes(), iv.getBytes(), HexCodec.fromHex(encData));
		if(charset.equals("")){
			return new String(decData);
		}else{
			return new String(decData, charset);
		}
	}

	/**
	 * Hex 로 인코딩된 MAC(message digest) 값을 복호화하여 문자열로 리턴.
	 * 
	 * @param	cetInfo		Key(16)+IV
	 * @param	encMac		Hex 로 인코딩된 암호화 데이터
	 * @param	resCharSet	결과 문자열의 charset ("" 이면 기본 charset)
	 * @return	복호화된 문자열
	 * @throws UnsupportedEncodingException 
	 */
	private static String verifyHash( String cetInfo, String encMac, String resCharSet) throws UnsupportedEncodingException{
		// An unknown charset name throws UnsupportedEncodingException after the decryption has
		// already run.
		String key = cetInfo.substring(0, 16);
		String iv = cetInfo.substring(16, cetInfo.length());
		
		SymmetricCipher cipher = new SymmetricCipher();
		
		// A hex string that is not valid, such as "XYZ0" in CT_CLITest, fails here, before any
		// charset is applied.
		byte[] decData = cipher.decrypt(key.getBytes(), iv.getBytes(), HexCodec.fromHex(encMac));
		if(resCharSet.equals("")){
			return new String(decData);
		}else{
			return new String(decData, resCharSet);
		}
	}

	/**
	 * Hash 데이터를 복호화하여 비교 데이터와 같은지 검증.
	 * 
	 * @param	hashKey		Key(16)+IV
	 * @param	hashData	Hex 로 인코딩된 Hash 데이터
	 * @param	compareData	비교 데이터
	 * @return	같으면 true
	 * @throws UnsupportedEncodingException 
	 */
	public static boolean checkValidHash(String hashKey, String hashData, String compareData) throws UnsupportedEncodingException{
		// The stored value is decrypted and compared as text; nothing is re-hashed. The comparison
		// is case-sensitive, and a null compareData gives false.
		return verifyHash(hashKey, hashData, "").equals(compareData);
	}

	/**
	 * 라이브러리 버전정보 리턴.
	 * 
	 * @return	모듈 버전
	 */
	public static String getLibVer(){
		return LIB_VER;
	}

	/**
	 * 유효시간 (현재시간 + 60분) 을 yyyyMMddHHmmss 형식으로 리턴.
	 * 
	 * @return	유효시간
	 */
	public String getExprDate(){
		// Uses the JVM default time zone. Calendar.add carries overflow into the hour, day and
		// year.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, EXPR_MINUTES);
		// The result is always 14 digits. Locale.KOREA does not change the digits.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(c.getTime());
	}
	
}
