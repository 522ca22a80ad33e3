package kr.co.dratelix;

import kr.co.dratelix.cert2.CertMessageCipher;

/**
 * 대칭키 암호 처리 (AES/CBC/PKCS5Padding, CertMessageCipher 에 위임)
 */
public class SymmetricCipher {

	/**
	 * 데이터를 암호화.
	 * 
	 * @param	key		암호화키 (16 byte)
	 * @param	iv		IV (16 byte)
	 * @param	data	암호화 대상 데이터
	 * @return	암호화된 데이터
	 */
	public byte[] encrypt(byte[] key, byte[] iv, byte[] data){
		// CertMessageCipher takes data first, then key and iv. Keep this order when editing either
		// method.
		return CertMessageCipher.encryptCbc(data, key, iv);
	}

	/**
	 * 데이터를 복호화.
	 * 
	 * @param	key		암호화키 (16 byte)
	 * @param	iv		IV (16 byte)
	 * @param	data	복호화 대상 데이터
	 * @return	복호화된 데이터
	 */
	public byte[] decrypt(byte[] key, byte[] iv, byte[] data){
		return CertMessageCipher.decryptCbc(data, key, iv);
	}
}
