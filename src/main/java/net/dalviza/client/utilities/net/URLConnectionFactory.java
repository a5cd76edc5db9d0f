/*
 * Opens a URL connection with connect and read timeouts, in milliseconds, taken from the timeout
 * resource.
 */
package net.dalviza.client.utilities.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import net.dalviza.client.properties.TestResources;

public class URLConnectionFactory {

	public static URLConnection create(URL url) throws IOException {
		URLConnection connection = url.openConnection();
		// Integer.valueOf throws NumberFormatException if the text is not a decimal integer.
		connection.setConnectTimeout(Integer.valueOf(TestResources.getString("timeout")));
		connection.setReadTimeout(Integer.valueOf(TestResources.getString("timeout")));

		return connection;
	}
}
