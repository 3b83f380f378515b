/*
 * Abstract response body giving a media type, a length and a buffered source; closing it quietly
 * closes that source.
 */
package i;

import java.io.Closeable;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.BufferedSource;

public abstract class ResponseBody
		implements Closeable
{
	@Nullable
	public abstract MediaType contentType();

	public abstract long contentLength();

	public abstract BufferedSource source();

	public void close()
	{
		Util.closeQuietly(source());
	}
}
