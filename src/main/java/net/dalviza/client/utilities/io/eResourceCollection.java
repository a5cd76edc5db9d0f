package net.dalviza.client.utilities.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * This interface provides a list of features that objects should offer if they
 * wish to take part in eResource collections.
 */
public interface eResourceCollection
{
    /**
     * Gets an eResource object that wraps the resource with the specified name.
     */
    eResource getResource(String resourceName)
            throws IOException;

    /**
     * Gets an InputStream object that wraps the resource with the specified name.
     */
    InputStream getInputStream(String resourceName)
            throws IOException;

    /**
     * Gets a value that indicates if a resource exists with the specified URL.
     * This method should be faster than eResource.getInputStream.
     */
    boolean containsResource(String url);
}
