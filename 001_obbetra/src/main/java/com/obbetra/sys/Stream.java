/*
 * Describes a random-access byte stream that can report its length, seek to and report a position,
 * read and write blocks of bytes, and close. Any of these calls may throw IOException.
 * MemoryStream implements it in memory.
 */
package com.obbetra.sys;

import java.io.IOException;

public interface Stream extends AutoCloseable
{
	public long getLength() throws IOException;
	public boolean seek(long position) throws IOException;
	public long tell() throws IOException;
	public int read(byte[] buffer, int offset, int count) throws IOException;
	public void write(byte[] buffer, int offset, int count) throws IOException;
	@Override
	public void close() throws IOException;
}
