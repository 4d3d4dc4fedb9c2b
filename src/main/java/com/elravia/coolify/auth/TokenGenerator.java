/*
 * Hashes four strings into a fixed-length hex token; each call is independent and keeps no state.
 */
package com.elravia.coolify.auth;

import java.security.MessageDigest;

/** The request header's token: the lower-case SHA-1 hex of the four values joined with ':'. */
public class TokenGenerator {

	public static String generateToken(String a, String b, String c, String d) {
		try {
			// A null argument is joined as the text "null", so it still yields a token.
			byte[] hash = MessageDigest.getInstance("SHA-1")
					.digest((a + ":" + b + ":" + c + ":" + d).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : hash) {
				// x & 0xff gives the byte's unsigned value (a byte of -1 becomes 255, printed ff),
				// and %02x pads to two digits (10 prints 0a), so the 20-byte digest always gives
				// 40 characters.
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// SHA-1 and UTF-8 are always present
			throw new IllegalStateException(e);
		}
	}
}
