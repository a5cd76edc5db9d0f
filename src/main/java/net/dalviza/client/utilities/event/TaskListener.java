/*
 * Callback receiving the finished Task when its completion fires.
 */
package net.dalviza.client.utilities.event;

public interface TaskListener<T> {
	public void taskCompleted(Task<T> task);
}
