package kr.co.dratelix.cert;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kr.co.dratelix.SymmetricCipher;
import kr.co.dratelix.cert.crypto.rsa.RsaCipher;
import kr.co.dratelix.cert.util.HexCodec;
import kr.co.dratelix.cert.util.RandomStrings;

public final class CertHelper {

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
	
		RsaCipher rsa = RsaCipher.getInstance();
		
		keyIv[0] = key+iv;
		// The RSA input is the 32 bytes of key followed by iv. The receiver must split it at 16.
		keyIv[1] = RsaCipher.encryptWithPublicKey((key+iv).getBytes());
		
		return keyIv;
	}
	
	
	private static String rsaDecryptHex(String encData) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		RsaCipher rsa = RsaCipher.getInstance();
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
	private static String makeHash(String cetInfo, String encData){
		// cetInfo must be at least 16 characters, or substring throws
		// StringIndexOutOfBoundsException. The first 16 are the key and the rest is the IV.
		String key = cetInfo.substring(0, 16);
		String iv = cetInfo.substring(16, cetInfo.length());
		
		SymmetricCipher md5 = new SymmetricCipher();
		// The hex output is upper case, two characters per byte.
		return HexCodec.toHex(md5.encrypt(key.getBytes(), iv.getBytes(), encData.getBytes()));
	}
	
	
	private String decryptData( String cetInfo, String encData) throws UnsupportedEncodingException{
		// charset is always "" here, so the platform default charset is always used.
		String charset = "";
		String key = cetInfo.substring(0, 16);
		String iv = cetInfo.substring(16, cetInfo.length());
		
		SymmetricCipher md5 = new SymmetricCipher();
		
		byte[] decData = md5.decrypt(key.getBytes(), iv.getBytes(), HexCodec.fromHex(encData));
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
		String charset = resCharSet;
		String key = cetInfo.substring(0, 16);
		String iv = cetInfo.substring(16, cetInfo.length());
		
		SymmetricCipher md5 = new SymmetricCipher();
		
		byte[] decData = md5.decrypt(key.getBytes(), iv.getBytes(), HexCodec.fromHex(encMac));
		if(charset.equals("")){
			return new String(decData);
		}else{
			return new String(decData, charset);
		}
	}
	
}
