/*
 * Stand-in for the install4j update API (no registry serves it). Only what the client calls.
 */
package com.install4j.api.update;

/**
 * What the update service lists: at most one newer version here.
 */
public class UpdateDescriptor
{
	private final UpdateDescriptorEntry entry;

	UpdateDescriptor(UpdateDescriptorEntry entry)
	{
		this.entry = entry;
	}

	/**
	 * @return the newer version the descriptor lists, or null when it lists none
	 */
	public UpdateDescriptorEntry getPossibleUpdateEntry()
	{
		return entry;
	}
}
