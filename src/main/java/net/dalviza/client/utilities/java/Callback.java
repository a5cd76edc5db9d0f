/*
 * Single-method callback that receives one value of type T through invoke.
 */
package net.dalviza.client.utilities.java;

public interface Callback<T>
{
	public void invoke(T value);
}
