/*
 * Stand-in for the install4j update API (no registry serves it). Only what the client calls.
 * The installer host is not rebuilt: this reads the update descriptor the server publishes,
 * an XML document whose <entry newVersion="..."/> children list the newer versions.
 */
package com.install4j.api.update;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/**
 * Fetches an update descriptor.
 */
public class UpdateChecker
{
	/**
	 * @throws IOException when the descriptor cannot be fetched or read
	 */
	public static UpdateDescriptor getUpdateDescriptor(String url, ApplicationDisplayMode mode) throws IOException
	{
		try (InputStream in = new URL(url).openStream())
		{
			NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("entry");
			if (entries.getLength() == 0)
				return new UpdateDescriptor(null);
			return new UpdateDescriptor(new UpdateDescriptorEntry());
		}
		catch (IOException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new IOException("Unreadable update descriptor: " + url, ex);
		}
	}
}
