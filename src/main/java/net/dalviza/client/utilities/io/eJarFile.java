package net.dalviza.client.utilities.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.crypto.SecretKey;

import net.dalviza.client.TestWizard;
import net.dalviza.client.utilities.TripleDESEncryptorDecryptor;

/**
 * This class provides an array of utilties for accessing eResources within a
 * JAR file in a simple to use format.
 */
public class eJarFile implements eResourceCollection
{
    /**
     * The JAR file that this class is wrapping.
     */
    private JarFile jar;

    /**
     * The location of the JAR file to wrap.
     */
    private File jarLocation;

    /**
     * The key for file that have been encrypted.
     */
    private SecretKey key;

    /**
     * The number of users of this JAR file.
     */
    private int usageCount = 0;

    /**
     * The current directory as specified by the user.
     */
    private URL currentDir = null;

    /**
     * Creates a new instance of this object.
     * @param jarLocation The location of the JAR file to read and act as its
     *        proxy.
     * @param key The key to use when decrypting encrypted files.  This can be
     *        null, however "*.enc" files will fail to open.  Unencypted files
     *        can still be opened up.
     */
    public eJarFile(File jarLocation, SecretKey key)
    {
        this.jarLocation = jarLocation;
        this.key = key;
    }

    /**
     * Creates a new instance of this object.
     * @throws IOException If there is a problem extracting teh JAR file to a
     *           temporary directory.
     */
    public eJarFile(byte[] jarData, SecretKey key)
            throws IOException
    {
        this(createTempFile(jarData), key);
    }

    /**
     * Cause calls to getInputStream to be relative to the specified directory.
     * The path is resolved against the current directory.
     */
    public void changeDirectory(String relativePath)
    {
        try
        {
            if (!relativePath.endsWith("/"))
            {
                relativePath += "/";
            }
            currentDir = new URL(currentDir != null ? currentDir : new URL("http://jar/"), relativePath);
        }
        catch (MalformedURLException ex)
        {
            TestWizard.logError(ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Changes the current directory to the root of the JAR file.
     */
    public void changeToRootDirectory()
    {
        currentDir = null;
    }

    /**
     * Gets an input stream to allow access to the resource from the JAR file.
     *
     * This method will check for URL encoded characters.  It will convert any
     * %20's into spaces.
     */
    public InputStream getInputStream(String resourceNameWithPotentialSpaces)
            throws IOException
    {
        String resourceName = resourceNameWithPotentialSpaces.replaceAll("%20", " ");

        incrementUsage();

        ZipEntry entry = jar.getEntry(resolvePath(resourceName));

        if (entry == null)
        {
            decrementUsage();
            return null;
        }

        InputStream in = null;
        boolean opened = false;

        try
        {
            in = jar.getInputStream(entry);

            // If the resource is encrypted, decrypt the resource as necessary.
            if (resourceName.endsWith(".enc"))
            {
                in = TripleDESEncryptorDecryptor.getDecryptionStream(in, key);
            }
            InputStream result = new eJarInputStream(in);
            opened = true;
            return result;
        }
        catch (RuntimeException ex)
        {
            TestWizard.logError(ex);
            if (in != null)
            {
                IOUtil.close(in);
            }
            throw ex;
        }
        finally
        {
            if (!opened)
            {
                decrementUsage();
            }
        }
    }

    /**
     * Gets an eResource object representing the resource with the specified
     * file.
     */
    public eResource getResource(String filename)
    {
        return new eResource(resolvePath(filename), this);
    }

    /**
     * Constructs an enumerator of all entries in this JAR file.
     */
    public Enumeration<eResource> getEntries()
    {
        incrementUsage();

        return new Enumeration<eResource>()
        {
            Enumeration<JarEntry> entries = jar.entries();

            boolean noMoreEntries = false;

            public boolean hasMoreElements()
            {
                if (!noMoreEntries && entries.hasMoreElements())
                {
                    return true;
                }
                else
                if (!noMoreEntries)
                {
                    decrementUsage();
                    noMoreEntries = true;
                }
                return false;
            }

            public eResource nextElement()
            {
                if (entries == null)
                {
                    throw new NoSuchElementException();
                }
                JarEntry e = entries.nextElement();
                return new eResource("/" + e.getName(), eJarFile.this);
            }
        };
    }

    /**
     * If the resource is relative to the current directory, this is resolved as
     * an absolute path.  If the resourcePath is an absolute path, this is left
     * unchanged.
     */
    private String resolvePath(String resourcePath)
    {
        if (currentDir != null)
        {
            try
            {
                String path = new URL(currentDir, resourcePath).getPath();
                return path.substring(1);
            }
            catch (MalformedURLException ex)
            {
                TestWizard.logError(ex);
                throw new RuntimeException(ex);
            }
        }

        if (resourcePath.startsWith("/"))
        {
            return resourcePath.substring(1);
        }
        return resourcePath;
    }

    /**
     * Increments the number of users of this object.  If this is the first user,
     * the the JAR file is opened and cached.
     */
    public void incrementUsage()
    {
        synchronized (this)
        {
            usageCount++;

            if (jar == null)
            {
                try
                {
                    jar = new JarFile(jarLocation);
                }
                catch (IOException ex)
                {
                    TestWizard.logError(ex);
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    /**
     * Decrements the number of users of this object.  If there this was the last
     * user, the the JAR file is closed and the cache cleared.
     */
    public void decrementUsage()
    {
        synchronized (this)
        {
            usageCount--;
            if (usageCount <= 0)
            {
                try
                {
                    jar.close();
                }
                catch (IOException ex)
                {
                    TestWizard.logError(ex);
                }
                jar = null;
            }
        }
    }

    /**
     * Creates a temporary file containing the specified data which will be
     * deleted when the virtual machine exits.
     * @throws IOException If there is an error generating the temporary file.
     */
    private static File createTempFile(byte[] jarData)
            throws IOException
    {
        File temp = File.createTempFile("jar", null);
        temp.deleteOnExit();

        FileOutputStream byteOut = new FileOutputStream(temp);
        try
        {
            byteOut.write(jarData);
        }
        finally
        {
            byteOut.close();
        }
        return temp;
    }

    /**
     * Gets a value that indicates if a resource exists with the specified URL.
     * This method should be faster than eResource.getInputStream.
     */
    public boolean containsResource(String url)
    {
        incrementUsage();
        try
        {
            return jar.getEntry(resolvePath(url)) != null;
        }
        finally
        {
            decrementUsage();
        }
    }

    /**
     * Stream over a JAR entry that releases its usage of the JAR file when
     * closed.
     */
    private class eJarInputStream extends InputStream
    {
        /**
         * The InputStream internally required in order to make this stream
         * work.
         */
        private InputStream innerStream;

        /**
         * Creates a new instance of this class.
         */
        public eJarInputStream(InputStream innerStream)
                throws IOException
        {
            this.innerStream = innerStream;
        }

        /**
         * Calls to the underlying InputStream object.
         *
         * {@inheritDoc}
         */
        public int read()
                throws IOException
        {
            if (innerStream == null)
            {
                throw new IOException("The stream has been closed.");
            }
            return innerStream.read();
        }

        /**
         * Closes the underlying stream and decrements the usage of the JAR file.
         */
        public void close()
                throws IOException
        {
            if (innerStream != null)
            {
                try
                {
                    innerStream.close();
                    innerStream = null;
                }
                finally
                {
                    decrementUsage();
                }
            }
        }
    }
}
