package kr.co.dratelix.cert.crypto.rsa;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kr.co.dratelix.SymmetricCipher;
import kr.co.dratelix.cert.util.HexCodec;

/**
 *  CT에서 이용되는 RSA 암호 처리
 */
public class RsaCipher {
	
	/** RSA 개인(private) 암호화키 (Hex) */
	private static String privateKeyHex = "";
	
	/** RSA 공개(public) 암호화키 (코드로 관리 함) */
	private static final String publicKeyHex = "30820122300D06092A864886F70D01010105000382010F003082010A0282010100B02D400BD45964A6115DCB9C23EAE6797E7022A5AC7CF2DF03013636B04C29E82ECBEBB822BF07DF1D4911F5DB81615F37479C7A2088C8032FBDA6DC0264A8EFD5FB8D3355C50C2C1174555E6BE47DABF37A5EDA82691255A37546A187E1665B81EAEC82CA46B8A13385C766C89A32FA6300D21E28E968D7F3408557856EA8CCCB0581BA5D50E81DDD5407025B064BAE9A48FFC675747BB725605EAF1194A9A5D14A4DF54948F98F9D24A8B85B51AF3EAAF6E7FC16894A90C04088B015CF4073B9FE2CC7D7AA3E39042B62EB71B2065D067DC02AB3EF7591E1D1BE216F0B3471B80E7D4E0E1215502DB0C2D978386D7234BEDC6905A82E3D02AFC3BAFD2664830203010001"; 
	
	
	/** 클레스의 인스턴스 */
	private static RsaCipher instance = null;
	
	/**
	 * 개인 암호화키 획득.<br>
	 * 시스템 속성 private.kcpCert 가 설정된 경우 그 키로 /privatekey 리소스를 복호화하여 개인 암호화키로 사용.
	 * 
	 * @return = 클라스에 의해 생성된 인스턴스
	 * @throws IOException  = 파일 읽기를 실패한 경우 예외 발생
	 */
	public static synchronized RsaCipher getInstance()throws IOException{
		
		// The key is loaded only once, while privateKeyHex is still empty; after that the system
		// property is not read again.
		if(privateKeyHex.equals("")){
			
			//키정보 가져오기
			String keyPt = (System.getProperty("private.kcpCert") == null ? "" : System.getProperty("private.kcpCert"));
			
			if(keyPt.equals("")){
				// With no property set, a fixed non-empty value is stored so the loading branch
				// does not run again.
				privateKeyHex = "cleint";
			}else{
				
				// A property shorter than 16 characters throws StringIndexOutOfBoundsException
				// here.
				String key = keyPt.substring(0, 16);
				String iv = keyPt.substring(16, keyPt.length());
				
				SymmetricCipher cipher = new SymmetricCipher();
				
				String s = "";
				
				// If the /privatekey resource is missing, getResourceAsStream returns null and the
				// reader constructor throws NullPointerException.
				try (BufferedReader br = new BufferedReader(new InputStreamReader(RsaCipher.class.getResourceAsStream("/privatekey")))) {
					
					String line;
					// Lines are joined without separators, so line breaks in the hex resource are
					// ignored.
					while ((line = br.readLine()) != null) {
						s += line;
					}
				}
				
				byte[] decData = cipher.decrypt(key.getBytes(), iv.getBytes(), HexCodec.fromHex(s));
				
				// The decrypted text is kept as hex and is converted to bytes in
				// decryptWithPrivateKey.
				privateKeyHex = new String (decData);
				
			}
		}
		
		// Creation happens inside the synchronized method, so concurrent callers get the same
		// instance.
		if(instance == null){
			instance = new RsaCipher();
		}
		
		return instance;
	}
	
	/**
	 * RSA 공개(public) 암호화키로 암호화 처리.
	 * 
	 * @param	data	암호화 처리할 데이터 byte array
	 * @return	encrypted data (Hex)
	 * @throws InvalidKeyException 
	 * @throws NoSuchPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws BadPaddingException 
	 * @throws InvalidKeySpecException 
	 * @throws NoSuchAlgorithmException 
	 */
	public static String encryptWithPublicKey(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		// The key is given as hex-encoded X.509 SubjectPublicKeyInfo bytes and parsed on every
		// call.
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(HexCodec.fromHex(publicKeyHex)));
		
		//Encrypt
		
		Cipher encCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// With PKCS#1 v1.5 padding, the input must be at least 11 bytes shorter than the key's
		// modulus.
		encCipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// The hex result is twice as many characters as the ciphertext bytes.
		return HexCodec.toHex(encCipher.doFinal(data));
	}
	
	
	/**
	 * CT 모듈에서 획득된 인증번호 복호화.
	 * 
	 * @param	data	복호화 대상 데이터
	 * @return	decrypted data(String)
	 * @throws InvalidKeyException 
	 * @throws NoSuchPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws BadPaddingException 
	 * @throws InvalidKeySpecException 
	 * @throws NoSuchAlgorithmException 
	 * @throws UnsupportedEncodingException 
	 */
	public static String decryptWithPrivateKey(byte[] data) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		// Getting private key
		PKCS8EncodedKeySpec pkc = new PKCS8EncodedKeySpec(HexCodec.fromHex(privateKeyHex));
		
		// privateKeyHex must be hex of PKCS#8 bytes. Other content makes this call or fromHex
		// throw.
		PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(pkc);
		
		//Decrypt
		Cipher decryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		decryptCipher.init(Cipher.DECRYPT_MODE, privateKey);
		byte[] decrypted = decryptCipher.doFinal(data);
		// The plaintext is always decoded as EUC-KR, regardless of platform default.
		return new String(decrypted, "EUC-KR");
		
	}
}
