/*
 * Wraps AES in two forms. The stream pair wraps a CipherOutputStream or CipherInputStream so data
 * is transformed as it flows. The string pair encrypts to Base64 text and back. The stream pair
 * uses the key string's bytes as given with the provider's default AES transformation. The string
 * pair truncates the key to 16 characters and uses ECB with PKCS5 padding. Text from encryptString
 * is therefore read only by decryptString with the same first 16 key characters. sha256Hex is an
 * independent hex digest.
 */
package app.files;

import android.util.Base64;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

	public static InputStream decryptStream(InputStream encrypted, String key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException {
		// The key bytes come from the platform default charset and must form a valid AES key
		// length, such as 16 or 32 bytes, or init throws InvalidKeyException.
		SecretKey secret = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, secret);
		return new CipherInputStream(encrypted, cipher);
	}

	public static OutputStream encryptStream(OutputStream encrypted, String key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException {
		SecretKey secret = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, secret);
		return new CipherOutputStream(encrypted, cipher);
	}

	public static String sha256Hex(String data)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(data.getBytes("UTF-8"));
		byte[] digestData = digest.digest();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < digestData.length; i++) {
			// Formatter treats a negative byte as unsigned, so -1 becomes "ff". Each byte yields
			// two lowercase digits, 64 characters in all.
			builder.append(String.format("%02x", digestData[i]));
		}
		return builder.toString();
	}

	public static String decryptString(String encrypted, String key)
			throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// A null or empty input, or a key shorter than 16 characters, returns the input unchanged
		// with no decryption.
		if (key != null && key.length() >= 16 && encrypted != null
				&& encrypted.length() != 0) {
			// A 20-character ASCII key keeps its first 16 characters, giving a 16-byte AES-128
			// key.
			if (key.length() > 16) {
				key = key.substring(0, 16);
			}
			SecretKey aesSecret = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, aesSecret);
			// Reverses encryptString: Base64-decode, decipher, then read the bytes as UTF-8.
			return new String(cipher.doFinal(Base64.decode(
					encrypted.getBytes("utf-8"), Base64.DEFAULT)), "utf-8");
		}
		return encrypted;
	}

	public static String encryptString(String decrypted, String key)
			throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		if (key != null && key.length() >= 16 && decrypted != null
				&& decrypted.length() != 0) {
			if (key.length() > 16) {
				key = key.substring(0, 16);
			}
			SecretKey aesSecret = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, aesSecret);
			// Base64.DEFAULT inserts line breaks into long output; decryptString decodes with the
			// same flag, which accepts them.
			return new String(Base64.encode(
					cipher.doFinal(decrypted.getBytes("utf-8")), Base64.DEFAULT),
					"utf-8");
		}
		return decrypted;
	}
}
