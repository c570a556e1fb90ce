/*
 * Makes random file-style names and MD5 hex digests of strings.
 */
package hu.sytalin.doculex.bl;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;

import timber.log.Timber;

public class StringGenerator {

	private static final String TAG = StringGenerator.class.getName();
	private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	public static String generateRandomName() {
		StringBuilder sb = new StringBuilder();
		Random random = new Random();
		for (int i = 0; i < 16; i++) {
			sb.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
		}

		String guid = UUID.randomUUID().toString();

		// The result is the 36-character UUID, a hyphen and 16 alphanumerics, 53 characters in
		// all; with an extension such as pdf, .pdf follows.
		return guid + "-" + sb.toString();
	}

	public static String generateRandomName(String extension) {
		return generateRandomName() + "." + extension;
	}

	public static String md5(String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest
					.getInstance("MD5");
			digest.update(s.getBytes(Charset.forName("UTF-8")));
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			// Masking with 0xFF stops sign extension, so byte -1 becomes ff and byte 10 becomes
			// 0a, which always gives 32 lowercase hex characters.
			for (byte aMessageDigest : messageDigest)
				hexString.append(String.format("%02x", 0xFF & aMessageDigest));
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			Timber.e(e, "md5: ");
		}
		// Reached only when MD5 is unavailable.
		return "";
	}
}
