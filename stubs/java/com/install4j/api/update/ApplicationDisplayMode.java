/*
 * Stand-in for the install4j update API (no registry serves it). Only what the client calls.
 */
package com.install4j.api.update;

/**
 * How an update check presents itself.
 */
public enum ApplicationDisplayMode
{
	GUI, CONSOLE, UNATTENDED
}
