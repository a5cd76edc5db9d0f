/*
 * Stand-in for the install4j update API (no registry serves it). Only what the client calls.
 * The installer host is not rebuilt: this reads the update descriptor the server publishes,
 * an XML document whose <entry newVersion="..."/> children list versions. An entry is offered
 * when it is newer than the running program, whose version is the client's "version" setting.
 */
package com.install4j.api.update;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import net.dalviza.client.properties.TestResources;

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
			for (int i = 0; i < entries.getLength(); i++)
				if (isNewer(((Element) entries.item(i)).getAttribute("newVersion"), TestResources.getString("version")))
					return new UpdateDescriptor(new UpdateDescriptorEntry());
			return new UpdateDescriptor(null);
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

	/**
	 * Compares dotted version numbers part by part, a missing part counting as 0: 1.10 is newer
	 * than 1.9.2, and 1.0 is not newer than 1.0.0.
	 */
	private static boolean isNewer(String offered, String running)
	{
		String[] a = offered.split("\\."), b = running.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++)
		{
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y)
				return x > y;
		}
		return false;
	}
}
