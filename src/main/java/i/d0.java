package i;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okio.BufferedSource;

/**
 * Response body holding a type, length and source fixed at construction and returned unchanged.
 */
public class d0
		extends ResponseBody
{
	public final MediaType a;
	public final long b;
	public final BufferedSource c;

	public d0(MediaType contentType, long contentLength, BufferedSource source)
	{
		this.a = contentType;
		this.b = contentLength;
		this.c = source;
	}

	@Override
	@Nullable
	public MediaType contentType()
	{
		return this.a;
	}

	@Override
	public long contentLength()
	{
		return this.b;
	}

	@Override
	public BufferedSource source()
	{
		return this.c;
	}
}
