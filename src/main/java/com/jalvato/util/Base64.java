/*
 * Decodes Base64 bytes with android.util.Base64 in DEFAULT mode.
 */
package com.jalvato.util;

/**
 * Base64解码, 由Android的android.util.Base64完成
 */
public class Base64 {
	public static byte[] decode(byte[] input) {
		return android.util.Base64.decode(input, android.util.Base64.DEFAULT);
	}
}
