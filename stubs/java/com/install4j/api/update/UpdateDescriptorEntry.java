/*
 * Stand-in for the install4j update API (no registry serves it). Only what the client calls.
 */
package com.install4j.api.update;

/**
 * One version offered by an update descriptor.
 */
public class UpdateDescriptorEntry
{
}
