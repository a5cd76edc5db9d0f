/*
 * Reads and writes text and bytes through files and streams, encodes bytes as Base64, and drains a
 * stream into a byte array. Each writer opens its stream, writes, and releases the stream in a
 * finally block through close. Because close logs and swallows its own failure, a caller sees only
 * the write error. Text is decoded one char at a time with the platform default charset.
 * base64Encode turns each three-byte group into four characters using getBase64Char.
 */
package net.dalviza.client.utilities.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

import net.dalviza.client.TestWizard;

/**
 * Provides utility methods for octet streams and files.
 */
public class IOUtil
{
    /**
     * Writes the specified text to a file, creating the file if necessary.
     */
    public static void writeToFile(String textToWrite, File newFile) throws IOException
    {
        // Constructing a PrintStream on a File truncates an existing file and encodes with the
        // default charset.
        PrintStream stream = new PrintStream(newFile);
        try
        {
            stream.print(textToWrite);
            // PrintStream never throws on write errors and only sets an internal flag, so
            // checkError is the only way to detect a failed print.
            if (stream.checkError())
            {
                throw new IOException("Failed to write to file " + newFile);
            }
        }
        finally
        {
            close(stream);
        }
    }


    /**
     * Writes the specified text to a file, creating the file if necessary.
     */
    public static void writeToFile(String textToWrite, String newFile) throws IOException
    {
        writeToFile(textToWrite, new File(newFile));
    }


    /**
     * Writes the specified bytes to a file, creating the file if necessary.
     */
    public static void writeToFile(byte[] bytesToWrite, File newFile) throws IOException
    {
        // An existing file is truncated before the bytes are written.
        OutputStream stream = new FileOutputStream(newFile);
        try
        {
            stream.write(bytesToWrite);
        }
        finally
        {
            close(stream);
        }
    }


    /**
     * Reads all text from the specified stream and returns it in a String.
     */
    public static String readAllText(InputStream inputStream) throws IOException
    {
        // The caller keeps ownership of inputStream, so neither the reader nor the stream is
        // closed here.
        InputStreamReader in = new InputStreamReader(inputStream);
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0)
        {
            // Reader.read returns a char value from 0 to 65535, or -1 at end, so the cast loses
            // nothing.
            sb.append((char)c);
        }
        return sb.toString();
    }


    /**
     * Reads all text from the specified file and returns it in a String.
     */
    public static String readFromFile(File file) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        InputStream stream = new FileInputStream(file);
        try
        {
            InputStreamReader reader = new InputStreamReader(stream);
            int c;
            while ((c = reader.read()) >= 0)
            {
                sb.append((char)c);
            }
        }
        finally
        {
            // Closes the file even when decoding throws part way through.
            close(stream);
        }
        return sb.toString();
    }


    /**
     * Reads all text from the specified file and returns it in a String.
     */
    public static String readFromFile(String file) throws IOException
    {
        return readFromFile(new File(file));
    }


    public static String base64Encode(byte[] data)
    {
        return base64Encode(data, true);
    }


    public static String base64Encode(byte[] data, boolean insertLineBreaks)
    {
        // 57 bytes make 19 three-byte groups, which encode to 76 characters per line.
        int blockSize = 57;

        // Allocate StringBuilder enough to fit the encoded text.
        StringBuilder sb = new StringBuilder((int)Math.ceil(((double)data.length) / blockSize) * 78);

        for (int i = 0; i < data.length; i += 3)
        {
            // Because i steps by 3 and 57 is a multiple of 3, a break is written before the groups
            // starting at 57, 114 and so on.
            if (insertLineBreaks && (i > 0) && ((i % blockSize) == 0))
            {
                sb.append("\n"); // Line break
            }
            byte first2bits;
            byte next4bits ;
            byte last6bits ;
            char c2;
            char c3;
            char c4;

            byte byte1;
            byte1 = data[i];
            // The top six bits of the first byte, always 0..63. For the single byte 0x4D this
            // gives 19, which maps to 'T'.
            first2bits = (byte)((byte1 & 0xFC) >>> 2);

            // The low two bits of the first byte become bits 4-5 of the second sextet. For 0x4D
            // this gives 16 ('Q'), so the whole output is "TQ==".
            byte1 = (byte)((byte1 & 0x03) << 4);
            if ((i + 1) < data.length)
            {
                byte1 |= (byte)((data[i + 1] & 0xFF) >>> 4);
                next4bits = (byte)(((byte)(data[i + 1] & 0x0F)) << 2);


                if ((i + 2) < data.length)
                {
                    next4bits |= (byte)((data[i + 2] & 0xFF) >>> 6);
                    last6bits = (byte)((byte)(data[i + 2] & 0x3F));

                    c4 = getBase64Char(last6bits);
                }
                else
                {
                    c4 = '=';
                }
                c3 = getBase64Char(next4bits);
            }
            else
            {
                // With one input byte left, both trailing characters are padding.
                c3 = c4 = '=';
            }
            c2 = getBase64Char(byte1);

            sb.append(getBase64Char(first2bits)).append(c2).append(c3).append(c4);
        }
        // With line breaks on, a final newline is always added, so empty input yields "\n".
        if (insertLineBreaks)
        {
            sb.append("\n");
        }
        return sb.toString();
    }


    private static char getBase64Char(byte b)
    {
        char c;
        // 0-25 map to A-Z, 26-51 to a-z, and 52-61 to digits. For example, 30 gives 'a' - 26 + 30
        // = 'e'.
        if (b < 26)
        {
            c = (char)('A' + b);
        }
        else if (b < 52)
        {
            c = (char)('a' - 26 + b);
        }
        else if (b < 62)
        {
            c = (char)('0' - 52 + b);
        }
        else if (b == 62)
        {
            c = '+';
        }
        else if (b == 63)
        {
            c = '/';
        }
        else
        {
            throw new IllegalArgumentException();
        }
        return c;
    }


    /**
     * Accepts null and never throws, so it can run in a finally block without hiding the exception
     * that caused it.
     */
    public static void close(Closeable c)
    {
        try
        {
            if (c != null)
            {
                c.close();
            }
        }
        catch (Exception ex)
        {
            TestWizard.logError(ex);
            ex.printStackTrace();
        }
    }


    public static byte[] getBytesFromStream(InputStream instream) throws IOException
    {
        byte[] b = new byte[1024];
        ByteArrayOutputStream bytes= new ByteArrayOutputStream(1024);
        try
        {
            InputStream in = new BufferedInputStream(instream);
            bytes= new ByteArrayOutputStream(1024);
            int read;
            // With a 1024-byte array, read returns -1 only at end of stream, which ends the loop.
            while ((read = in.read(b)) > 0)
            {
                bytes.write(b, 0, read);
            }
            bytes.toByteArray();
            // Closing the buffered wrapper also closes instream.
            in.close();
            bytes.flush();
        }
        catch (Exception ex)
        {
            // A read that fails part way is the caller's failure, not a shorter resource.
            TestWizard.logError(ex);
            throw ex;
        }
        return bytes.toByteArray();
    }
}
