package net.dalviza.client.utilities.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * The characters of a reader as ISO-8859-1 bytes, the encoding of property files.
 */
public class ReaderInputStream extends InputStream
{
	private final Reader reader;

	public ReaderInputStream(Reader reader)
	{
		this.reader = reader;
	}

	@Override
	public int read() throws IOException
	{
		int c = reader.read();
		return c == -1 ? -1 : (c & 0xFF);
	}

	@Override
	public void close() throws IOException
	{
		reader.close();
	}
}
