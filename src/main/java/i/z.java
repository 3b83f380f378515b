package i;

import java.io.IOException;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okio.BufferedSink;

/**
 * Request body holding a type and byteCount bytes of content starting at offset; writeTo writes
 * those bytes to the sink.
 */
final class z
		extends RequestBody
{
	public final MediaType a;
	public final int b;
	public final byte[] c;
	public final int d;

	z(@Nullable MediaType contentType, int byteCount, byte[] content, int offset)
	{
		this.a = contentType;
		this.b = byteCount;
		this.c = content;
		this.d = offset;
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
	public void writeTo(BufferedSink sink) throws IOException
	{
		sink.write(this.c, this.d, this.b);
	}
}
