/*
 * Defines a request body as an abstract media type, length and write-to-sink trio, plus a factory
 * that encodes a string to bytes and wraps them in a byte-array body.
 */
package i;

import java.io.IOException;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.BufferedSink;

public abstract class RequestBody
{
	@Nullable
	public abstract MediaType contentType();

	public abstract long contentLength() throws IOException;

	public abstract void writeTo(BufferedSink sink) throws IOException;

	public static RequestBody create(@Nullable MediaType mediaType, final String str) {
		Charset charset;

		charset = Util.UTF_8;

		if (mediaType != null) {
			try {
				charset = mediaType.charset();
			} catch (IllegalArgumentException e) {
				charset = null;
			}
			// missing or unknown charset falls back to UTF-8
			if (charset == null) {
				charset = Util.UTF_8;
				// The rewritten media type gets charset=utf-8 appended, so the declared type
				// matches the UTF-8 bytes encoded below.
				mediaType = MediaType.parse(mediaType + "; charset=utf-8");
			}
		}

		final byte[] stringBytes = str.getBytes(charset);

		Util.checkOffsetAndCount(stringBytes.length, 0, stringBytes.length);
		return new ByteArrayRequestBody(mediaType, stringBytes.length, stringBytes, 0);
	}
}
