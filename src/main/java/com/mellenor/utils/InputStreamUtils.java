/*
 * Reads a stream to its end in 1024-byte chunks and decodes all the collected bytes at once as
 * UTF-8 text. The stream is left open for the caller to close.
 */
package com.mellenor.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 输入流工具
 */
public class InputStreamUtils {

	public static String InputStreamTOString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		// Decoding only after every byte is gathered keeps a multi-byte UTF-8 character that
		// straddles two chunks intact.
		return new String(out.toByteArray(), "UTF-8");
	}
}
