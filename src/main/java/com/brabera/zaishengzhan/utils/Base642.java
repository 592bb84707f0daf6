/*
 * Encodes and decodes standard Base64 with the '+' and '/' alphabet and '=' padding. The encoder
 * puts a space after every 15 four-character groups. The decoder skips characters at or below ' '
 * between groups, so it can read the encoder's own output.
 */
package com.brabera.zaishengzhan.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base642 {
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/**
	 * Maps '=' to 0 so padded groups decode like any other group; the '=' checks in decodeTo
	 * decide how many bytes to keep.
	 */
	private static int decodeSextet(char c) {
		if (c >= 'A' && c <= 'Z') {
			return c - 'A';
		} else if (c >= 'a' && c <= 'z') {
			return c - 'a' + 26;
		} else if (c >= '0' && c <= '9') {
			return c - '0' + 26 + 26;
		} else {
			switch (c) {
				case '+':
					return 62;
				case '/':
					return 63;
				case '=':
					return 0;
				default:
					throw new RuntimeException("unexpected code: " + c);
			}
		}
	}

	public static String encode(byte input[]) {
		int i = 0;
		int len = input.length;
		StringBuffer cipher = new StringBuffer((len * 3) / 2);
		int n = 0;
		// Only full 3-byte groups are handled here, leaving 0, 1 or 2 bytes. For example, with 5
		// bytes the loop ends at i=3, which equals len-2, so a two-byte tail ending in "="
		// follows.
		for (i = 0; i <= len - 3; i += 3) {
			int bits = ((input[i] & 0xff) << 16) | ((input[i + 1] & 0xff) << 8) | (input[i + 2] & 0xff);
			cipher.append(ALPHABET[(bits >> 18) & 63]);
			cipher.append(ALPHABET[(bits >> 12) & 63]);
			cipher.append(ALPHABET[(bits >> 6) & 63]);
			cipher.append(ALPHABET[(bits >> 0) & 63]);

			n++;

			// The space comes after the 15th group, giving 60 characters per run. An input that is
			// an exact multiple of 45 bytes therefore ends in a trailing space.
			if (n > 14) {
				// 每15组插入一个空格
				cipher.append(" ");
				n = 0;
			}
		}
		if (i == 0 + len - 2) {
			int bits = ((input[i] & 0xff) << 16) | ((input[i + 1] & 0xff) << 8);
			cipher.append(ALPHABET[(bits >> 18) & 63]);
			cipher.append(ALPHABET[(bits >> 12) & 63]);
			cipher.append(ALPHABET[(bits >> 6) & 63]);
			cipher.append("=");
		} else if (i == 0 + len - 1) {
			int bits = ((input[i] & 0xff) << 16);
			cipher.append(ALPHABET[(bits >> 18) & 63]);
			cipher.append(ALPHABET[(bits >> 12) & 63]);
			cipher.append("==");
		}
		return cipher.toString();
	}

	private static void decodeTo(String base64, OutputStream os) throws IOException {
		int i = 0;
		int len = base64.length();
		while (true) {
			// Whitespace is skipped only between groups. Each group must be four consecutive
			// characters, and a shorter final group throws StringIndexOutOfBoundsException.
			while (i < len && base64.charAt(i) <= ' ') {
				i++;
			}
			if (i == len) {
				break;
			}
			int tri = (decodeSextet(base64.charAt(i)) << 18)
					+ (decodeSextet(base64.charAt(i + 1)) << 12)
					+ (decodeSextet(base64.charAt(i + 2)) << 6)
					+ (decodeSextet(base64.charAt(i + 3)));
			os.write((tri >> 16) & 255);
			// '=' in the third place keeps one byte and '=' in the fourth keeps two. For example,
			// "QQ==" gives tri = (16<<18)+(16<<12) = 0x410000, so one byte, 0x41, is written.
			if (base64.charAt(i + 2) == '=')
				break;
			os.write((tri >> 8) & 255);
			if (base64.charAt(i + 3) == '=')
				break;
			os.write((tri >> 0) & 255);
			i += 4;
		}
	}

	public static byte[] decode(String base64) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			decodeTo(base64, bos);
		} catch (IOException e) {
			// decodeTo declares IOException, but its target here is a ByteArrayOutputStream, whose
			// writes do not throw.
			throw new RuntimeException();
		}
		byte[] decoded = bos.toByteArray();
		try {
			bos.close();
		} catch (IOException ex) {
			System.err.println("Error while decoding BASE64: " + ex.toString());
		}
		return decoded;
	}
}
