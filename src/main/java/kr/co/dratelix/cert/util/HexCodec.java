package kr.co.dratelix.cert.util;

public final class HexCodec {
	
	/**
	 * byte 배열을 Hex string 으로 변환 (Unsigned)
	 * 
	 * @param	raw_data 	변환할 대상 byte 배열
	 * @return	변환된 String
	 */
	public static String toHex(byte[] raw_data){
		// Null or empty input gives null, not "", so callers must check for null.
		if ((raw_data == null) || (raw_data.length == 0)) return null;

		StringBuffer buf = new StringBuffer();
		for (int i=0; i<raw_data.length; i++) {
			// The "0" prefix plus the last two characters pads the output. For example, byte 10
			// gives "0a" and byte -1 (0xFF) gives "ff".
			String s = "0" + Integer.toHexString(raw_data[i] & 0xFF);
			buf.append( s.substring(s.length()-2) );
		}
		return buf.toString().toUpperCase();
	}
	/**
	 * Hex 문자열 데이터를 byte 배열로 변환 (Unsigned)
	 * 
	 * @param	data 		변환할 대상 문자열
	 * @return	변환된 문자열 byte 배열
	 */
	public static byte[] fromHex(String data) {
        if ((data == null) || (data.length() == 0)) return null;
        // For odd-length input the last character is dropped. Non-hex characters throw
        // NumberFormatException.
        byte[] barr = new byte[data.length() / 2];
        for (int i=0; i<barr.length; i++) barr[i] = (byte)Integer.parseInt(data.substring(2*i, 2*i+2),16);
        return barr;
	}
	
}
