package com.obbetra.sys;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Holds its bytes in a linked list of fixed-size blocks. length is the logical size; the list may
 * hold more blocks than length needs, so capacity and length differ.
 */
public class MemoryStream implements Stream
{
	/**
	 * 2 * 1024 * 1024 * 1024 = 2147483648 bytes; toByteArray refuses streams of this length and longer.
	 */
	private static final long     MAX_MEMORY_SIZE    =  2L * 1024 * 1024 * 1024;
	/**
	 * Each block holds 8192 bytes.
	 */
	private static final int      DEFAULT_BLOCK_SIZE =  8 * 1024;

	
	
	//
	//	Constructors
	//

	/**	<b>Description:</b><br>
	 *		Initializes a new instance of the <c>MemoryStream</c> class with the given minimum capacity.
	 * 
	 * 	<b>Parameters:</b>
	 * 	<table>
	 * 	<tr><td style="white-space: nowrap" valign="top">size</td><td><blockquote>the initial capacity of the new stream</blockquote></td></tr>
	 * 	<tr><td style="white-space: nowrap" valign="top">blockSize</td><td><blockquote>an internal block size, which is used for the memory blocks</blockquote></td></tr>
	 * 	</table>
	 */
	private MemoryStream(long size, int blockSize)
	{
        this.blockSize    = blockSize;
		this.list         = new LinkedList<byte[]>();
		// Only preallocates blocks; length and position stay 0. For example, size 10000 gives 2
		// blocks.
		setMinCapacity(size);
	}
	
	
	
	/**	<b>Description:</b><br>
	 *		Initializes a new instance of the <c>MemoryStream</c> class with the given minimum capacity.
	 * 
	 * 	<b>Parameters:</b>
	 * 	<table>
	 * 	<tr><td style="white-space: nowrap" valign="top">size</td><td><blockquote>the initial capacity of the new stream</blockquote></td></tr>
	 * 	</table>
	 */
	private MemoryStream(long size)
	{
		this(size, DEFAULT_BLOCK_SIZE);
	}
	
	
	
	/**	<b>Description:</b><br>
	 *		Initializes a new, empty instance of the <c>MemoryStream</c> class.
	 */
	public MemoryStream()
	{
		this(0L);
	}
	
	
	
	/**	<b>Description:</b><br>
	 *		Initializes a new instance of the MemoryStream class for a given number of
	 *		bytes in a byte array.
	 *
	 *	The content of the byte array is used as content for the MemoryStream. The
	 *	file position is left at the end of the written content.
	 *
	 *	Attention: The caller should check if the {@link OutOfMemoryError OutOfMemoryError}
	 *	can be caught to react appropriately.
	 *  
     *  @param buffer the source byte array
     *  @param offset the initial index of <c>buffer</c> from which will be read
     *  @param count the number of bytes to read from <c>buffer</c>
     *  @param blockSize an internal block size, which is used for the memory blocks
	 */
	private MemoryStream(byte[] buffer, int offset, int count, int blockSize)
	{
		this(count, blockSize);
		// Afterwards position equals count, so callers must seek(0) before reading the content
		// back.
		write(buffer, offset, count);
	}
	
	
	
    /**	<b>Description:</b><br>
     *		Initializes a new instance of the MemoryStream class for a given number of
     *		bytes in a byte array.
     *
     *	The content of the byte array is used as content for the MemoryStream. The
     *	file position is left at the end of the written content.
     *
     *	Attention: The caller should check if the {@link OutOfMemoryError OutOfMemoryError}
     *	can be caught to react appropriately.
     *  
     *  @param buffer the source byte array
     *  @param offset the initial index of <c>buffer</c> from which will be read
     *  @param count the number of bytes to read from <c>buffer</c>
     */
    public MemoryStream(byte[] buffer, int offset, int count)
    {
        this(buffer, offset, count, DEFAULT_BLOCK_SIZE);
    }
    
    
    
	/**	<b>Description:</b><br>
	 *		Initializes a new instance of the MemoryStream class for a given number of
	 *		bytes in a byte array.
	 *
	 *	The content of the byte array is used as content for the MemoryStream. The
	 *	file position is left at the end of the written content.
	 *
	 *	Attention: The caller should check if the {@link OutOfMemoryError OutOfMemoryError}
	 *	can be caught to react appropriately.
	 *  
     *  @param buffer the source byte array
	 */
	public MemoryStream(byte[] buffer)
	{
        this(buffer, 0, buffer.length);
	}
	
    
	
	/**	<b>Description:</b><br>
	 *		Initializes a new instance of the <c>MemoryStream</c> class by reading from
	 *		an input stream.
	 * 
	 * 	<b>Parameters:</b>
	 * 	<table>
	 * 	<tr><td style="white-space: nowrap" valign="top">inStream</td><td><blockquote>The input stream</blockquote></td></tr>
	 * 	<tr><td style="white-space: nowrap" valign="top">blockSize</td><td><blockquote>an internal block size, which is used for the memory blocks</blockquote></td></tr>
	 * 	</table>
	 * 
	 * 	@throws IOException if an error occurred while reading from the input stream
	 */
	private MemoryStream(Stream inStream, int blockSize) throws IOException
	{
        // Presizing uses the source's reported length, but the loop below reads until read returns
        // 0 or less. A source that delivers more or fewer bytes is still copied in full from its
        // current position.
        this(inStream.getLength(), blockSize);

		byte[] buffer = new byte[blockSize];
		
		int r;
		
		while ((r = inStream.read(buffer, 0, blockSize)) > 0) {
			write(buffer, 0, r);
		}
	}
	
	
	/**	<b>Description:</b><br>
	 *		Initializes a new instance of the <c>MemoryStream</c> class by reading from
	 *		an input stream.
	 * 
	 * 	<b>Parameters:</b>
	 * 	<table>
	 * 	<tr><td style="white-space: nowrap" valign="top">inStream</td><td><blockquote>The input stream</blockquote></td></tr>
	 * 	</table>
	 * 
	 * 	@throws IOException if an error occurred while reading from the input stream
	 */
	public MemoryStream(Stream inStream) throws IOException
	{
		this(inStream, DEFAULT_BLOCK_SIZE);
	}
	
	
	/**	<b>Description:</b><br>
	 *		Initializes a new instance of the <c>MemoryStream</c> class by reading from
	 *		an input stream.
	 * 
	 * 	<b>Parameters:</b>
	 * 	<table>
	 * 	<tr><td style="white-space: nowrap" valign="top">inStream</td><td><blockquote>The input stream</blockquote></td></tr>
	 * 	</table>
     * 
     *  @throws IOException if an error occurred while reading from the input stream
     */
    public MemoryStream(InputStream inStream) throws IOException
    {
        // Does not chain to another constructor; list and blockSize are set in initialize, with no
        // preallocation because an InputStream has no known length.
        initialize(inStream, DEFAULT_BLOCK_SIZE);
    }
	
    
	
    /**
     * This method initializes a new instance of the <c>MemoryStream</c> class by reading from
     * any stream.
     * 
     * @param inStream The input stream to copy from.
     * @param blockSize An internal block-size, which is used for memory-allocation.
     * @throws IOException Occurs if the <c>MemoryStream</c> can't be initialized.
     */
    private void initialize(InputStream inStream, int blockSize) throws IOException 
    {
        this.blockSize    = blockSize;
        this.list         = new LinkedList<byte[]>();
        
        byte[] buffer = new byte[blockSize];
        
        int bytesRead;
        
        // Stops at -1 (end of stream) and also at 0.
        while ((bytesRead = inStream.read(buffer)) > 0) {
            write(buffer, 0, bytesRead);
        }
    }

	
	
	//
	//	Stream interface
	//

	/**	{@inheritDoc}
	 *	<p><b>Overrides:</b><br>
	 *		{@link Stream#getLength()}
	 */
	@Override
	public long getLength()
	{
		return length;
	}
	

	/**	{@inheritDoc}
	 *	<p><b>Overrides:</b><br>
	 *		{@link Stream#seek(long)}
	 */
	@Override
	public boolean seek(long offset) {
		// Any offset is stored as given. After seeking past length, a write extends the stream,
		// and the gap reads as zeros because new blocks are zero-filled arrays.
		position = offset;
		return true;
	}
	

	/**	{@inheritDoc}
	 *	<p><b>Overrides:</b><br>
	 *		{@link Stream#tell()}
	 */
	@Override
	public long tell()
	{
		return position;
	}
	

	/**	{@inheritDoc}
	 *	<p><b>Overrides:</b><br>
	 *		{@link Stream#read(byte[], int, int)}
	 */
	@Override
	public int read(byte[] buffer, int offset, int count)
	{
		if (buffer == null) 
		    throw new NullPointerException("'buffer'");
		
		if (offset < 0 || offset + count > buffer.length) 
		    throw new IndexOutOfBoundsException();
		
		// End of stream is reported at the length and past it (a seek may go past the end).
		if (position >= length) 
		    return -1;
		
		// The starting block is position / blockSize. For position 20000 with 8192-byte blocks,
		// that is block 2, at offset 20000 % 8192 = 3616.
		ListIterator<byte[]> iter = list.listIterator((int)(position / blockSize));

		int bufferPos = offset;
		
		// iterate through all the remaining blocks
        while (count > 0 && iter.hasNext() && position < length) {
            // number of bytes already read in the current block
            int blockOffset = (int)(position % blockSize);

            // do not read more than requested, more than left in the block
            // starting from the position, or more than left in the stream
            int r = Math.min(count, Math.min(blockSize - blockOffset, (int)(length - position)));

            // copy the content of the block into the buffer
            System.arraycopy(iter.next(), blockOffset, buffer, bufferPos, r);

            bufferPos += r;

            // adjust position and total number to be read
            position += r;
            count -= r;
        }

        // Number of bytes actually copied, which is 0 when count is 0 and position is below
        // length.
        return bufferPos - offset;
	}
	
	
	/**
	 * Reads a sequence of bytes from the current stream and advances the position
	 * within the stream by the number of bytes read.
	 * <p>
	 * This method was provided for convenience. It behaves in the same way
	 * as the method {@link #read(byte[], int, int)}.
	 * 
	 * @param buffer
	 * 			When this method returns, <code>buffer</code> contains the bytes read
	 * 			from the current source.
	 * 
	 * @return The number of bytes read; -1 if at the end of the stream.
	 */
	public int read(byte[] buffer)
	{
		// A null buffer throws NullPointerException from buffer.length before read's own check
		// runs.
		return this.read(buffer, 0, buffer.length);
	}
	

	/**
	 * Returns the stream contents as a byte-array. This method loads all the
	 * data into memory and - depending on the size of the stream - might therefore
	 * throw an OutOfMemoryError. 
	 *   
	 * @return Byte-Array containing all the contents of the stream.
	 */
	public byte[] toByteArray() 
	{
	    if (length >= MAX_MEMORY_SIZE) throw new OutOfMemoryError("Cannot allocate more than 2GB of memory.");

	    byte[] result = new byte[(int)length];

	    ListIterator<byte[]> iter = list.listIterator(0);

	    int x = 0;
		while (iter.hasNext()) {
			// Trims the last partly filled block. For length 10000, this copies 8192 then 1808
			// bytes; preallocated blocks beyond length copy 0 bytes.
			int numBytes = Math.min(blockSize, (int)(length - x));
			System.arraycopy(iter.next(), 0, result, x, numBytes); 
			x += numBytes; 
		}

	    return result;
	}


	/**	Copies the contents of the given stream into this memory stream.
	 * 
	 * 	<b>Parameters:</b>
	 * 	<table>
	 * 	<tr><td style="white-space: nowrap" valign="top">inStream</td><td><blockquote>an input stream</blockquote></td></tr>
	 * 	</table>
	 * 
	 * 	@return the number of bytes that were copied into this memory stream, 0 if no bytes were read
	 */
    public int transferFrom(InputStream inStream) throws IOException
	{
    	if (inStream == null) throw new NullPointerException("'inStream'");
		// Writes at the current position, so existing bytes from there on are overwritten, not
		// appended to. The running total is an int.
		byte[] buffer = new byte[blockSize];
		int totalRead = 0;
		int read;
		
		while ((read = inStream.read(buffer)) > 0) {
			
			write(buffer, 0, read);			
			totalRead += read;
		}
		
		return totalRead;
	}
	
	
	/**	Copies the contents of this memory stream into the given stream,
	 * 	starting from the current position.
	 * 
	 * 	<b>Parameters:</b>
	 * 	<table>
	 * 	<tr><td style="white-space: nowrap" valign="top">outStream</td><td><blockquote>an output stream</blockquote></td></tr>
	 * 	</table>
	 * 
	 * 	@return the number of bytes that were written to the output stream
	 */
	public long transferTo(OutputStream outStream) throws IOException
	{
    	if (outStream == null) throw new NullPointerException("'outStream'");
		// Copies from the current position to the end and leaves position at length; a stream
		// already at its end writes nothing and returns 0.
		byte[] buffer = new byte[blockSize];
		long totalWritten = 0;
		int read;
		
		while ((read = read(buffer)) > 0) {
			
			outStream.write(buffer, 0, read);
			totalWritten += read;
		}
		
		return totalWritten;
	}
	

	/**	{@inheritDoc}
	 *	<p><b>Overrides:</b><br>
	 *		{@link Stream#write(byte[], int, int)}
	 */
	@Override
	public void write(byte[] buffer, int offset, int count)
	{
		if (buffer == null) 
		    throw new NullPointerException("'buffer'");
		
		if (offset < 0 || offset + count > buffer.length) 
		    throw new IndexOutOfBoundsException();
		
		// Grows length and the block list before copying, so the loop finds a block for every byte
		// written.
		setMinLength(position + count);
		
		ListIterator<byte[]> iter = list.listIterator((int)(position / blockSize));
		
		int bufferPos = offset;
		
		// iterate through all the remaining blocks
        while (count > 0 && iter.hasNext()) {
            // number of bytes already written in the current block
            int blockOffset = (int)(position % blockSize);

            // number of bytes to copy
            // either the number of bytes that have to be written or the number of free bytes in this block 
            int r = Math.min(count, blockSize - blockOffset);

            // copy the buffer-content into the block
            System.arraycopy(buffer, bufferPos, iter.next(), blockOffset, r);

            bufferPos += r;

            // adjust position and total number to be written
            position += r;
            // When count reaches 0, position points just past the last byte written.
            count -= r;
        }
	}

	/**	{@inheritDoc}
	 * 	<p><b>Overrides:</b><br>
	 *		{@link Stream#close()}
	 */
	@Override
	public void close() throws IOException
	{
		// nothing to release, the data is held in memory only
	}

	/**
	 * Method ensures that the length of the stream is at least <c>newLength</c>.
	 * 
	 * @param newLength the minimum length of the stream
	 * @return whether the length could be ensured
	 */
	private boolean setMinLength(long newLength)
	{
		if (newLength < 0) return false;
		
		if (!setMinCapacity(newLength)) return false;
		
		if (length < newLength) {
			// length only grows; writing inside existing content never shortens it.
			length = newLength;
		}
		
		return true;
	}
	
	
	/**
	 * Ensures that the internal buffer can hold at least the given number of bytes.
	 * 
	 * @param newSize the minimum size of the internal buffer
	 * @return whether the capacity could be ensured
	 */
	private boolean setMinCapacity(long newSize)
	{
		if (newSize < 0) return false;
		
		// Ceiling division: 8193 bytes with 8192-byte blocks needs 2 blocks, where plain division
		// would give 1.
		return setMinBlockNumber((int)((newSize + blockSize - 1)/ blockSize));	// do not simply divide, but add block size beforehand
	}
	
	
	/**
	 * Ensures that the memory stream has at least the given number of blocks.
	 * 
	 * @param newSize the minimum number of blocks
     * @return whether the number of blocks could be ensured
	 */
	private boolean setMinBlockNumber(int newSize)
	{
		if (newSize < 0) return false;
		
		// Never removes blocks; if the list is already large enough, p is zero or negative and
		// nothing is added.
		int p = newSize - list.size();
		
		while (p > 0) {
			list.addLast(new byte[blockSize]);
            p--;
		}

		return true;
	}
	
	
	//
	//	Private members
	//

	private LinkedList<byte[]> list      = null;
	private long               length    = 0;
	private long               position  = 0;
	/**
	 * All block arithmetic assumes this value does not change once blocks exist.
	 */
	int blockSize;
}
