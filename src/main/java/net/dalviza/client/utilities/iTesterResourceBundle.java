package net.dalviza.client.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * The program's settings: a base property file overridden key by key by a second one. A missing
 * key throws, as with any ResourceBundle.
 */
public class iTesterResourceBundle extends ResourceBundle
{
	private final Properties properties = new Properties();

	public iTesterResourceBundle(InputStream wizardResources, InputStream sWizardResources) throws IOException
	{
		load(wizardResources);
		load(sWizardResources);
	}

	private void load(InputStream in) throws IOException
	{
		if (in == null)
			return;
		try
		{
			properties.load(in);
		}
		finally
		{
			in.close();
		}
	}

	@Override
	protected Object handleGetObject(String key)
	{
		return properties.getProperty(key);
	}

	@Override
	public Enumeration<String> getKeys()
	{
		return Collections.enumeration(properties.stringPropertyNames());
	}
}
