/*
 * Stand-in for the old JSSE provider class, gone from the JDK: a provider that adds nothing,
 * since the JDK's own SunJSSE is always installed.
 */
package com.sun.net.ssl.internal.ssl;

/**
 * An empty security provider under the old name.
 */
public final class Provider extends java.security.Provider
{
	private static final long serialVersionUID = 1L;

	public Provider()
	{
		super("SunJSSE", "1.0", "stand-in");
	}
}
