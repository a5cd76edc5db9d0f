/*
 * Serves resources from the class loader's classpath by path; getResource wraps a path with this
 * collection, and each lookup asks the loader again.
 */
package net.dalviza.client.utilities.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class EmbeddedResourcesCollection implements eResourceCollection {
    public eResource getResource(String path) throws IOException {
        return new eResource(path, this);
    }
    
    /**
     * An absent path gives null, not an exception; the caller closes the opened stream.
     */
    public InputStream getInputStream(String path) throws IOException {
        URL res = EmbeddedResourcesCollection.class.getClassLoader().getResource(path);
        if(res == null) {
            return null;
        }
        
        return res.openStream();
    }
    
    public boolean containsResource(String path) {
        URL res = EmbeddedResourcesCollection.class.getClassLoader().getResource(path);
        return res != null;
    }
}
