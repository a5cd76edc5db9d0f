package net.dalviza.client.utilities.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class represents a resource.  It associates with an eResource-
 * Collection
 *
 */
public class eResource
{
    /**
     * The name of this eResource.
     */
    private String resourceName;

    /**
     * The resource collection that this object wraps.
     */
    private eResourceCollection resources;

    /**
     * The directory which the eResource belongs in.
     */
    private String directory;

    /**
     * The name of this eResource without its directory and without its
     * encryption extension.
     */
    private String filename;

    /**
     * The extension of the filename.
     */
    private String extension;

    /**
     * True if the encrypted extension is present.
     */
    private boolean encrypted;

    /**
     * Creates a new instance of this eResource.
     */
    public eResource(String resourceName, eResourceCollection resources)
    {
        this.resourceName = resourceName;
        this.resources    = resources;

        int lastSlash = resourceName.lastIndexOf('/');

        directory     = lastSlash > 0 ? resourceName.substring(0, lastSlash) : "/";
        String fName  = lastSlash >= 0 ? resourceName.substring(lastSlash + 1) : resourceName;

        encrypted     = fName.endsWith(".enc");

        filename     = encrypted ? fName.substring(0, fName.length() - 4) : fName;

        int last      = filename.lastIndexOf('.');

        extension     = last >= 0 ? filename.substring(last + 1) : null;
    }

    /**
     * Gets the path to the file in this resource.
     */
    public String getResourceName()
    {
        return resourceName;
    }

    /**
     * Retrieves the directory containing this resource.
     */
    public String getDirectory()
    {
        return directory;
    }

    /**
     * Retrieves the filename without its directory and without the encryption
     * extension.
     */
    public String getFilename()
    {
        return filename;
    }

    /**
     * Gets the extension used when identifying the purpose of this resource.
     * If not present, returns null.
     */
    public String getExtension()
    {
        return extension;
    }

    /**
     * Indicates if this resource is encypted.  If so, the encrypted extension is
     * included in the name of this eResource.
     */
    public boolean isEncrypted()
    {
        return encrypted;
    }

    /**
     * Gets the input stream which can be used to read data from this resource.
     */
    public InputStream getInputStream()
            throws IOException
    {
        return resources.getInputStream(resourceName);
    }

    /**
     * True if the name of this eResource is the same as the specified name.
     */
    public boolean equals(String otherResourceName)
    {
        return otherResourceName.equals(resourceName);
    }

    /**
     * True if the other eResource has the same name and the same
     * eResourceCollection as this eResource.
     */
    public boolean equals(Object obj)
    {
        if (obj == null || !getClass().equals(obj.getClass()))
        {
            return false;
        }

        eResource other = (eResource)obj;
        return resourceName.equals(other.resourceName) && resources == other.resources;
    }

    /**
     * Hash code consistent with equals(Object).
     */
    public int hashCode()
    {
        return 31 * resourceName.hashCode() + System.identityHashCode(resources);
    }
}
