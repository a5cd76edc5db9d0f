/*
 * Keeps closeables so a group can be closed at once; add returns its argument, so creating and
 * registering an object fit in one expression.
 */
package net.dalviza.client.utilities.io;

import java.io.Closeable;
import java.util.ArrayList;

public class Closeables {
    private ArrayList<Closeable> closeables = new ArrayList<Closeable>();
    
    public <T extends Closeable> T add(T closeable) {
        closeables.add(closeable);
        
        return closeable;
    }
    
    public void close() {
        for(Closeable closeable : closeables) {
            IOUtil.close(closeable);
        }
    }
    
    /**
     * Closes the object even if it was never added, then removes only its first identity match
     * from the list.
     */
    public void close(Closeable closeable) {
        IOUtil.close(closeable);
        
        for(int i = 0; i < closeables.size(); i++) {
            if(closeables.get(i) == closeable) {
                closeables.remove(i);
                break;
            }
        }
    }
}
