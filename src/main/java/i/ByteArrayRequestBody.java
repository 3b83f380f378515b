package i;

import java.io.IOException;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okio.BufferedSink;

/**
 * Request body holding a type and byteCount bytes of content starting at offset; writeTo writes
 * those bytes to the sink.
 */
final class ByteArrayRequestBody
		extends RequestBody
{
	public final MediaType contentType;
	public final int byteCount;
	public final byte[] content;
	public final int offset;

	/**
	 * offset to offset+byteCount must lie inside content. The array is stored, not copied, so
	 * changing it later changes what is written.
	 */
	ByteArrayRequestBody(@Nullable MediaType contentType, int byteCount, byte[] content, int offset)
	{
		this.contentType = contentType;
		this.byteCount = byteCount;
		this.content = content;
		this.offset = offset;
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
		// Equals the number of bytes writeTo writes, so the declared length always matches the
		// body.
		return this.byteCount;
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException
	{
		sink.write(this.content, this.offset, this.byteCount);
	}
}
