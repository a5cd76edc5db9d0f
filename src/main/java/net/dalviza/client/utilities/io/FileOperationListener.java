/*
 * Declares an empty interface that has no methods to implement.
 */
package net.dalviza.client.utilities.io;

public interface FileOperationListener {
}
