package com.obnevo.svoyaigra.util;

/**
 * Standard Base64 (RFC 4648, with padding) for the request keys and the texts sent to the server.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getDecoder().decode(data.trim());
	}
}
