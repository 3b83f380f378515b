/*
 * Response body that returns, unchanged, the type, length and source it was built with, without
 * reading or buffering anything itself.
 */
package i;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okio.BufferedSource;

public class FixedResponseBody
		extends ResponseBody
{
	public final MediaType contentType;
	public final long contentLength;
	public final BufferedSource source;

	/**
	 * The length is stored as given; OkHttp treats -1 as an unknown length.
	 */
	public FixedResponseBody(MediaType contentType, long contentLength, BufferedSource source)
	{
		this.contentType = contentType;
		this.contentLength = contentLength;
		this.source = source;
	}

	@Override
	@Nullable
	public MediaType contentType()
	{
		return this.contentType;
	}

	@Override
	public long contentLength()
	{
		return this.contentLength;
	}

	@Override
	public BufferedSource source()
	{
		return this.source;
	}
}
