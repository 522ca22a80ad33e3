/*
 * Protects text messages with AES and wraps them in a self-describing envelope. encryptMessage
 * prefixes three random digits, hashes that text with SHA-256, encrypts it under a fresh 32-byte
 * key, and lays out timestamp, key, hash and ciphertext before hex and URL encoding.
 * decryptMessage reverses the steps, rejects stale or tampered messages, and strips the prefix;
 * decryptMessageOrThrow reads a 16-byte-key variant and propagates errors. Both paths depend on
 * the shared INIT_VECTOR and MSG_TIMEOUT fields and on the date helpers, and all checked
 * exceptions leave through sneakyThrow.
 */
package kr.co.dratelix.cert2;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.co.dratelix.cert.util.HexCodec;

/**
 * Final class with only static members and no instance state, so every method is called on the
 * class itself.
 */
public final class CertMessageCipher {

    /**
     * Lifetime of a message in minutes, added to its embedded timestamp in decryptMessage before
     * comparing with the current time.
     */
    private static int MSG_TIMEOUT = 60;
    /**
     * Its 16 characters give the 16 UTF-8 bytes that encryptCbc requires; encryptMessage and
     * decryptMessage both use it, so the two sides must agree on it.
     */
    private static String INIT_VECTOR = "kcpcert123123123";

    /**
     * Validates sizes up front: a null key or one that is not 16 or 32 bytes, or an IV that is not
     * 16 bytes, fails before any Cipher is created, thrown as an unchecked checked Exception.
     */
    public static byte[] encryptCbc(byte[] plain, byte[] key, byte[] iv) {
        if( null == key || (key.length != 32 && key.length != 16) )
            throw sneakyThrow(new Exception("Key Size Error - size is 32byte(256bit) or 16byte(128bit)"));
        if( null == iv || iv.length != 16 )
            throw sneakyThrow(new Exception("Iv Size Error - size is 16byte(128bit)"));
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec k = new SecretKeySpec(key, "AES");
            IvParameterSpec ivs = new IvParameterSpec(iv);
            c.init(Cipher.ENCRYPT_MODE, k, ivs);
            // PKCS5 padding always adds 1 to 16 bytes, so output is the next multiple of 16 above
            // the input length: 20 bytes give 32, and exactly 16 bytes also give 32.
            byte[] encrypted = c.doFinal(plain);
            return encrypted;
        } catch (Exception e) {
            e.printStackTrace();
            // Prints the trace and rethrows the original checked exception without wrapping it, so
            // callers see e.g. the provider's key or padding error unchanged.
            throw sneakyThrow(e);
        }
    }

    /**
     * plain.getBytes() uses the platform default charset, so the ciphertext for non-ASCII text can
     * differ between machines.
     */
    private static String encryptToBase64(String plain, byte[] key, byte[] iv) {
        byte[] encrypted = encryptCbc(plain.getBytes(), key, iv);
        return Base64Codec.encode(encrypted);
    }

    /**
     * The key and IV strings must encode, in the given charset, to 16 or 32 and 16 bytes
     * respectively, or encryptCbc rejects them.
     */
    private static String encryptToBase64Charset(String plain, String key, String iv, String charsetcode) throws UnsupportedEncodingException {
        byte[] encrypted = encryptCbc(plain.getBytes(charsetcode), key.getBytes(charsetcode), iv.getBytes(charsetcode));
        return  Base64Codec.encode(encrypted);
    }

    private static String encryptStringsToBase64(String plain, String key, String iv) throws UnsupportedEncodingException {
        byte[] encrypted = encryptCbc( plain.getBytes("UTF-8"), key.getBytes("UTF-8"), iv.getBytes("UTF-8"));
        return  Base64Codec.encode(encrypted);
    }

    /**
     * Only the key comes from Base64Codec; the IV is taken as the UTF-8 bytes of the given string.
     */
    private static String encryptWithBase64Key(String plain, String key, String iv) throws UnsupportedEncodingException {
        byte[] encrypted = encryptCbc( plain.getBytes("UTF-8"), Base64Codec.decode(key), iv.getBytes("UTF-8"));
        return  Base64Codec.encode(encrypted);
    }

    /**
     * Pairs with encryptWithBase64Key: same key and IV decoding, with the recovered bytes read as
     * UTF-8.
     */
    private static String decryptBase64String(String cipherText, String key, String iv) throws UnsupportedEncodingException {
            byte[] decrypted = decryptCbc(Base64Codec.decode(cipherText), Base64Codec.decode(key), iv.getBytes("UTF-8") );
            return new String(decrypted, "UTF-8");
    }

    // AES CBC 방식 복호화
    public static byte[] decryptCbc(byte[] cipherText, byte[] key, byte[] iv) {
        // Unlike encryptCbc there is no size check here; a bad key length or IV length surfaces as
        // an exception from init instead.
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec k = new SecretKeySpec(key, "AES");
            IvParameterSpec ivs = new IvParameterSpec(iv);
            c.init(Cipher.DECRYPT_MODE, k, ivs);
            // A wrong key or IV usually shows up here as a padding failure, since PKCS5 padding is
            // checked on the final block.
            byte[] decrypted = c.doFinal(cipherText);
            return decrypted;
        } catch (Exception e) {
            e.printStackTrace();
            throw sneakyThrow(e);
        }
    }

    private static byte[] decryptBase64ToBytesCharset(String cipherText, String key, String iv, String charsetcode) throws UnsupportedEncodingException {
        byte[] decrypted = decryptCbc(Base64Codec.decode(cipherText), key.getBytes(charsetcode), iv.getBytes(charsetcode) );
        return decrypted;
    }

    private static byte[] decryptBase64Raw(String cipherText, byte[] key, byte[] iv) {
        byte[] decrypted = decryptCbc(Base64Codec.decode(cipherText), key, iv );
        return decrypted;
    }
    
    /**
     * Builds the String with the platform default charset, the mirror of encryptToBase64.
     */
    private static String decryptToString(String cipherText, byte[] key, byte[] iv) {
        byte[] decrypted = decryptCbc(Base64Codec.decode(cipherText), key, iv );
        return new String(decrypted);
    }

    private static byte[] decryptBase64ToBytes(String cipherText, String key, String iv) throws UnsupportedEncodingException {
        byte[] decrypted = decryptCbc(Base64Codec.decode(cipherText), key.getBytes("UTF-8"), iv.getBytes("UTF-8") );
        return decrypted;
    }

    private static String decryptBase64Utf8String(String cipherText, String key, String iv) throws UnsupportedEncodingException {
        byte[] decrypted = decryptCbc(Base64Codec.decode(cipherText), key.getBytes("UTF-8"), iv.getBytes("UTF-8") );
        return new String(decrypted, "UTF-8");
    }
    // 랜덤 대칭키 만들기 (크기는 항상 32byte)
    private static byte[] generateRandomBytes(int size) {
        try {
            // The length is fixed at 32 whatever size is passed, matching the 32-byte key slot
            // that encryptMessage writes and decryptMessage reads.
            byte[] temp = new byte[32]; // 256bit
            SecureRandom random = new SecureRandom(); // Seed init - no input
            random.nextBytes(temp); // 난수생성
            return temp;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    // 메시지 무결성 검사를 위한 HASH
    private static byte[] sha256(String msg) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The digest is always 32 bytes, which is the hash slot width in both message layouts.
            digest.update(msg.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    // 전문 시간관련 처리
    private static String currentTimestamp() {
        Date time = Calendar.getInstance().getTime();
        // The pattern yields exactly 14 digits with a 24-hour clock, which is the 14-byte time
        // slot decryptMessage slices off.
        return formatDate(time, "yyyyMMddHHmmss");
    }

    private static String formatDate(Date date, String format) {
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat sform = new SimpleDateFormat(format, Locale.KOREA);
        return sform.format(date);
        
    }

    // Byte형태의 대칭키를 일괄 처리한 ByteArray에 대한 AES 암호화 및 HASH 무결성 검사
    private static String encryptMessage(String plain) {
        String cipher = "";
        // Null or empty input returns an empty string without producing any envelope.
        if(null == plain || plain.equals("")) return cipher;
        try {
            byte[] hash = null;
            // 현재 시간
            String time = currentTimestamp();
            byte[] byteArrTime = time.getBytes("UTF-8");

            Random r = new Random();
            // nextInt(200) is 0 to 199, so the prefix is always 100 to 299, exactly three digits;
            // e.g. 57 turns "abc" into "157abc", which decryption undoes with substring(3).
            plain = (r.nextInt(200) + 100) + plain;
            try {
                // 메시지 패턴처리 생성
                // 대칭키 생성
                byte[] key = generateRandomBytes(32);
                // 메시지 무결성 검증을 위해 HASH 처리
                hash = sha256(plain);
                // 메시지를 대칭키로 AES 암호화
                byte[] encrypted = encryptCbc(plain.getBytes("UTF-8"), key, INIT_VECTOR.getBytes("UTF-8"));
                // 메시지 패턴처리: 시간 + 대칭키 + HASH + 암호문
                byte[] byteStr = new byte[byteArrTime.length + key.length + hash.length + encrypted.length];
                // Resulting layout: bytes 0-13 timestamp, 14-45 key, 46-77 hash, 78 onward
                // ciphertext, so the header is 78 bytes and the ciphertext is at least 16.
                int ix = 0;
                System.arraycopy(byteArrTime, 0, byteStr, ix, byteArrTime.length);
                ix += byteArrTime.length;
                System.arraycopy(key, 0, byteStr, ix, key.length);
                ix += key.length;
                System.arraycopy(hash, 0, byteStr, ix, hash.length);
                ix += hash.length;
                System.arraycopy(encrypted, 0, byteStr, ix, encrypted.length);

                // The byte envelope is turned into text by HexCodec.toHex and then URL-encoded,
                // the reverse of the first two steps in decryptMessage.
                cipher = HexCodec.toHex(byteStr);
                //URL인코딩처리
                cipher = java.net.URLEncoder.encode(cipher, "UTF-8" );
            } catch (Exception fx) {
                fx.printStackTrace(System.out);
                throw fx;
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        return cipher;
    }

    /**
     * Inverse of encryptMessage; any failure, including a timeout or hash mismatch, yields an
     * empty string rather than an exception.
     */
    private static String decryptMessage(String cipher) {
        String plain = "";
        if(null == cipher || cipher.equals("")) return plain;
        try {
            // The check is on the still-encoded string, before URL decoding and hex parsing.
            if (cipher.length() < 83) throw new Exception("Minimum Message Length Error");
            // URL 디코딩처리
            cipher = java.net.URLDecoder.decode(cipher, "UTF-8");
            byte[] tmpByte = HexCodec.fromHex(cipher);
            byte[] byteArrTime = new byte[14];
            byte[] key = new byte[32];
            byte[] hash = new byte[32];
            // 구분자 제거된 실제 암호 메시지
            byte[] eByte = new byte[tmpByte.length - byteArrTime.length - key.length - hash.length];
            // 전문 길이별 정해진 구문 substring
            int si = 0, ei = byteArrTime.length;
            System.arraycopy(tmpByte, si, byteArrTime, 0, byteArrTime.length);
            si = ei;
            ei += key.length;
            System.arraycopy(tmpByte, si, key, 0, key.length);
            si = ei;
            ei += hash.length;
            System.arraycopy(tmpByte, si, hash, 0, hash.length);
            si = ei;
            ei += eByte.length;
            System.arraycopy(tmpByte, si, eByte, 0, eByte.length);
            // 전문 시간검증
            String timeCheck = new String(byteArrTime);
            // parseDate returns null for a malformed stamp, which is turned into an exception
            // here.
            Date tmpTime = parseDate(timeCheck, "yyyyMMddHHmmss");
            if (tmpTime == null) throw new Exception("Format Excepton");
            // With MSG_TIMEOUT 60, a message stamped 12:00:00 is valid while the current time is
            // before 13:00:00.
            tmpTime = addCalendarField(tmpTime, Calendar.MINUTE, MSG_TIMEOUT);
            Date now = Calendar.getInstance().getTime();
            // Uses !after, so a deadline exactly equal to now already counts as expired.
            if (!tmpTime.after(now)) throw new Exception("TimeOut Exception");
            // 전문 복호화
            try {
                // Decrypts with the key carried inside the message itself and the shared
                // INIT_VECTOR.
                byte[] decrypted = decryptCbc(eByte, key, INIT_VECTOR.getBytes("UTF-8"));
                plain = new String(decrypted, "UTF-8");
                // 메시지 검증
                String hexHash = HexCodec.toHex(hash);
                String hexSha = HexCodec.toHex(sha256(plain));

                // Both digests are compared as HexCodec text; any difference rejects the message.
                if(hexHash.equals(hexSha)) {
                    // 메시지 변환
                    plain = plain.substring(3);
                } else {
                    throw new Exception("Hash Message Checking Fail");
                }
            } catch (Exception fx) {
                throw fx;
            }
        } catch (Exception e) {
            // Every failure collapses to "", indistinguishable from the result for empty input.
            plain = "";
        }

        return plain;
    }

    /**
     * Reads a layout with a 16-byte key slot, decrypts with decryptEcb, skips the timestamp check,
     * and passes every failure to the caller instead of returning "".
     */
    private static String decryptMessageOrThrow(String cipher) {
        String plain = "";
        try {
            // There is no null guard, so a null argument fails here and is rethrown by the outer
            // catch.
            if (cipher.length() < 83) throw new Exception("Minimum Message Length Error");
            // URL 디코딩처리
            cipher = java.net.URLDecoder.decode(cipher, "UTF-8");
            byte[] tmpByte = HexCodec.fromHex(cipher);
            byte[] byteArrTime = new byte[14];
            byte[] key = new byte[16];
            byte[] hash = new byte[32];
            // 구분자 제거된 실제 암호 메시지
            byte[] eByte = new byte[tmpByte.length - byteArrTime.length - key.length - hash.length];
            // 전문 길이별 정해진 구문 substring
            int si = 0, ei = byteArrTime.length;
            System.arraycopy(tmpByte, si, byteArrTime, 0, byteArrTime.length);
            si = ei;
            ei += key.length;
            System.arraycopy(tmpByte, si, key, 0, key.length);
            si = ei;
            ei += hash.length;
            System.arraycopy(tmpByte, si, hash, 0, hash.length);
            si = ei;
            ei += eByte.length;
            System.arraycopy(tmpByte, si, eByte, 0, eByte.length);
            // 전문 복호화
            try {
                // The 16-byte key makes this AES-128 under the provider's default mode for plain
                // "AES".
                byte[] decrypted = decryptEcb(eByte, key);
                plain = new String(decrypted, "UTF-8");
                // 메시지 검증
                String hexHash = HexCodec.toHex(hash);
                String hexSha = HexCodec.toHex(sha256(plain));

                if(hexHash.equals(hexSha)) {
                    // 메시지 변환
                    plain = plain.substring(3);
                } else {
                    throw new Exception("Hash Message Checking Fail");
                }
            } catch (Exception fx) {
                fx.printStackTrace(System.out);
                throw fx;
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        }

        return plain;
    }

    /**
     * Returns null instead of throwing for any unparseable input, and accepts an hour of 24 as
     * midnight of the following day.
     */
    private static Date parseDate(String s, String format)
    {
        SimpleDateFormat fmt = new SimpleDateFormat(format, Locale.KOREA);
        // Non-lenient parsing rejects out-of-range fields such as month 13 rather than rolling
        // them over.
        fmt.setLenient(false);
        Date date = null;
        try {
            // For the 14-digit form, hour 24 at positions 8-9 is replaced by 00 and one day is
            // added, so 24:00:00 on one day equals 00:00:00 on the next.
            if (format.equals("yyyyMMddHHmmss")) {
                String hour = s.substring(8, 10);
                if (hour.equals("24")) {
                    String day = s.substring(0, 8);
                    day += "00";
                    day += s.substring(10);
                    date = fmt.parse(day);
                    return addCalendarField(date, Calendar.DATE, 1);
                }
            } else if (format.equals("HHmmss")) {
                String hour = s.substring(0, 2);
                if (hour.equals("24")) {
                    String time = "00";
                    time += s.substring(2);
                    date = fmt.parse(time);
                    return addCalendarField(date, Calendar.DATE, 1);
                }
            }
            // Reached for every input whose hour is not 24, and for formats other than the two
            // handled above.
            date = fmt.parse(s);
        }
        catch(ParseException pe) {
            date = null;
        }
        catch(Exception ex) {
            // Also covers strings too short for the substring calls, which throw
            // StringIndexOutOfBoundsException.
            date = null;
        }
        return date;
    }



    /**
     * Thin wrapper; a null date gives null.
     */
    private static Date addDays(Date date, int days)
    {
        return addCalendarField(date, Calendar.DATE, days);
    }
    // 타임아웃 분단위 설정
    private static Date addMinutes(Date date, int minutes)
    {
        // Negative minutes move the date backward, following Calendar.add.
        return addCalendarField(date, Calendar.MINUTE, minutes);
    }
    /**
     * Returns null for a null date or for any field outside the six supported ones, so callers
     * must null-check.
     */
    private static Date addCalendarField(Date date, int calendarField, int amount)
    {
        if (date == null) {
            return null;
        }
        if(calendarField == Calendar.SECOND ||
                calendarField == Calendar.MINUTE ||
                calendarField == Calendar.HOUR ||
                calendarField == Calendar.DATE ||
                calendarField == Calendar.MONTH ||
                calendarField == Calendar.YEAR) {

            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // Calendar.add carries into larger fields: adding 30 minutes to 12:45 gives 13:15.
            c.add(calendarField, amount);
            date = c.getTime();
        }else{
            return null;
        }
        return date;
    }

    /**
     * Plain "AES" uses the provider's default mode and padding and takes no IV.
     */
    private static byte[] encryptEcb(byte[] plain, byte[] key) {
        try {
            Cipher c = Cipher.getInstance("AES");
            SecretKeySpec k = new SecretKeySpec(key, "AES");
            c.init(Cipher.ENCRYPT_MODE, k);
            byte[] encrypted = c.doFinal(plain);
            return encrypted;
        } catch (Exception e) {
            e.printStackTrace();
            throw sneakyThrow(e);
        }
    }

    /**
     * Must be given the same key as encryptEcb; a length the provider rejects fails in init and is
     * rethrown.
     */
    private static byte[] decryptEcb(byte[] cipherText, byte[] key) {
        try {
            Cipher c = Cipher.getInstance("AES");
            SecretKeySpec k = new SecretKeySpec(key, "AES");
            c.init(Cipher.DECRYPT_MODE, k);
            byte[] decrypted = c.doFinal(cipherText);
            return decrypted;
        } catch (Exception e) {
            e.printStackTrace();
            throw sneakyThrow(e);
        }
    }

    // 검사 예외를 선언 없이 그대로 다시 던짐
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so any Throwable escapes without a throws
        // clause; the RuntimeException return type lets callers write throw sneakyThrow(e) so the
        // compiler sees the method end.
        throw (T) thrown;
    }
}// end of class
