package net.dalviza.client.utilities.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import net.dalviza.client.TestWizard;
import net.dalviza.client.utilities.java.JavaUtil;

/**
 * This class handles the loading of one input streams octets as they become
 * available allowing other threads to access the stream whenever it is required.
 *
 * The input stream is provided by a seperate thread and allows multiple threads
 * to read from the same input stream seperately.  Like InputStream, StreamLoader
 * will block until all available data has been read.
 *
 * This can cause deadlocks of no data comes from the input stream, therefor to
 * prevent this, the seek method can be used to reposition the stream without
 * changing the stream back to position 0.
 */
public class StreamLoader extends InputStream implements Closeable
{
    /**
     * The input stream to retrieve the data from.
     */
    private InputStream source;

    /**
     * The data buffer for storing the retrieved data.
     */
    private ExpandableByteArray buffer;

    /**
     * The indexed position within the data buffer for the next read.
     */
    private int nextReadLocation;

    /**
     * The indexed position within the data buffer for the next mark.
     */
    private int markLocation = 0;

    /**
     * The thread that is used to store data into the buffer.
     */
    private Thread thread;

    /**
     * An exception that needs to be passed onto the reader.
     */
    private IOException error = null;

    /**
     * Constructor for creating new instances of this class that defaults to a
     * 32 byte buffer capacity.
     */
    public StreamLoader(InputStream source)
    {
        this(source, 32);
    }

    /**
     * Constructor for creating new instances of this class.
     */
    public StreamLoader(InputStream source, int initialBufferCapacity)
    {
        this.source = source;
        buffer      = new ExpandableByteArray(initialBufferCapacity);

        thread = new Thread(new LoaderThread());
        thread.setName("StreamLoader");

        thread.start();
    }

    /**
     * This method will set the priority of the thread that is responsible for
     * caching data from the InputStream into this class.
     *
     * @param priority The pririty of the thread
     */
    public void setThreadPriority(int priority)
    {
        thread.setPriority(priority);
    }

    /**
     * Closes the underlying input stream and frees the associated resources.
     */
    public void close() throws IOException
    {
        synchronized (this)
        {
            if (source != null)
            {
                source.close();
            }
        }
    }

    /**
     * Returns the current read position within the buffer.
     */
    public int bytesBuffered()
    {
        return nextReadLocation;
    }

    /**
     * Returns the number of bytes which can be read without blocking.
     */
    public int available() throws IOException
    {
        synchronized (this)
        {
            return buffer.size() - nextReadLocation;
        }
    }

    /**
     * Sets the next read position.  The seek index is independant of the mark
     * index and seek can be used to move the read postion to an arbitary
     * position.
     *
     * The simplest way to use this method is to save the next read location in
     * a local variable, do a lot of read operations (on the particular to be
     * read from, and then restore this local variable before getting data from
     * other streams.
     */
    public void seek(int nextReadLocation)
    {
        if (nextReadLocation < 0)
        {
            throw new IllegalArgumentException();
        }
        this.nextReadLocation = nextReadLocation;
    }

    /**
     * Waits for the specified number of bytes to be loaded into this buffer.
     *
     * If a larger number is specified, the buffer will continue to block until
     * it is certain that that many number of bytes have been loaded or that all
     * remaining bytes have been read.
     */
    synchronized public void waitUntilLoaded(int bytes)
    {
        while (bytes > buffer.size() && (source != null))
        {
            JavaUtil.wait(this);
        }
    }


    /**
     * Returns the next octet from the stream.
     */
    synchronized public int read() throws IOException
    {
        while (nextReadLocation >= buffer.size())
        {
            if (error != null)
            {
                throw error;
            }
            else
            if (source == null)
            {
                return -1;
            }
            try
            {
                wait();
            }
            catch (InterruptedException ex)
            {
                TestWizard.logError(ex);
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
        }
        return 0xFF & buffer.get(nextReadLocation++);
    }


    public int read(byte[] bytes) throws IOException
    {
        if (bytes == null)
        {
            throw new IllegalArgumentException();
        }
        return read(bytes, 0, bytes.length);
    }


    public int read(byte[] bytes, int offset, int length) throws IOException
    {
        int bytesRead = 0;
        int temp;

        for (int i = 0; i < length; i++)
        {
            temp = read();

            if (temp < 0)
            {
                return bytesRead > 0 ? bytesRead : -1;
            }
            if (bytes != null)
            {
                bytes[offset + i] = (byte)temp;
            }
            bytesRead++;
        }
        return bytesRead;
    }

    /**
     * Waits until unread data is buffered or the source has been exhausted,
     * then returns true if unread bytes remain in the buffer.
     */
    synchronized public boolean endOfStream()
    {
        while ((source != null) && (nextReadLocation >= buffer.size()))
        {
            JavaUtil.wait(this);
        }
        return nextReadLocation < buffer.size();
    }


    public boolean markSupported()
    {
        return true;
    }


    synchronized public void mark(int readAheadLimit)
    {
        this.markLocation = this.nextReadLocation;
    }


    synchronized public void reset() throws IOException
    {
        this.nextReadLocation = this.markLocation;
    }


    private class LoaderThread implements Runnable
    {
        public void run()
        {
            byte[] b = new byte[1024];
            int read;

            try
            {
                while ((read = source.read(b)) >= 0)
                {
                    synchronized (StreamLoader.this)
                    {
                        buffer.append(b, 0, read);
                        StreamLoader.this.notifyAll();
                    }
                }
            }
            catch (IOException ex)
            {
                TestWizard.logError(ex);
                synchronized (StreamLoader.this)
                {
                    error = ex;
                }
            }
            finally
            {
                synchronized (StreamLoader.this)
                {
                    try
                    {
                        source.close();
                    }
                    catch (IOException ex)
                    {
                        TestWizard.logError(ex);
                        error = ex;
                    }

                    source = null;
                    StreamLoader.this.notifyAll();
                }
            }
        }
    }
}
