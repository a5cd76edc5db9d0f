/*
 * Serves page resources to the XHTML renderer from a resource collection. resolveURI turns each
 * reference into an absolute URL, by default under RESOURCE_BASE_URL, and resolveAndOpenStream
 * strips that prefix again and reads the rest of the path from the assigned collection or the
 * session's resource JAR. Each resource is read fully into memory before it is handed back. The
 * first failure shows a message through the controller, whose OK handler leads to the login screen
 * or exits, and sets a flag after which every later load returns null.
 */
package net.dalviza.client.utilities.web;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;
import java.util.zip.ZipException;

import javax.crypto.SecretKey;

import net.dalviza.client.TestWizard;
import net.dalviza.client.WizardController;
import net.dalviza.client.messages.OkMessageHandler;
import net.dalviza.client.utilities.SessionResources;
import net.dalviza.client.utilities.io.IOUtil;
import net.dalviza.client.utilities.io.eResourceCollection;
import net.dalviza.client.utilities.java.JavaUtil;

import org.xhtmlrenderer.swing.NaiveUserAgent;
import org.xhtmlrenderer.util.XRLog;

/**
 * User agent callback that loads resources from the session's resource collection.
 */
public class eUserAgentCallback extends NaiveUserAgent
{
	
	private Logger logger = Logger.getLogger(eUserAgentCallback.class.getName());
	/**
	 * Used as the cache size passed to the NaiveUserAgent constructor when the two-argument
	 * constructor is called.
	 */
	private static final int DEFAULT_CACHE_SIZE = 16;
	public static final String RESOURCE_BASE_URL = "http://resource/";
	
	private SecretKey key;
	private WizardController Controller;
	private eResourceCollection resourceSource = null;
	/**
	 * Set after the first failed load and never cleared, so every later resolveAndOpenStream call
	 * returns null without showing another message.
	 */
	private boolean previousResourceError = false;
	
	public eUserAgentCallback(WizardController controller, SecretKey key)
	{
		this(controller, key, DEFAULT_CACHE_SIZE);
	}
	
	public eUserAgentCallback(WizardController controller, SecretKey key, int cacheSize)
	{
		super(cacheSize);
		this.Controller = controller;
		this.key = key;
		setBaseURL(RESOURCE_BASE_URL);
	}
	
	/**
	 * Left empty so cached images are never dropped when the renderer asks the cache to shrink.
	 */
	@Override
	public void shrinkImageCache()
	{
		// Keeps the image cache intact.
	}
	
	@Override
	public void setBaseURL(String url)
	{
		// A null URL is ignored, so the base set by the constructor survives; an empty string is
		// still accepted and makes resolveURI choose a new base.
		if(url != null)
			super.setBaseURL(url);
	}
	
	public eResourceCollection getJarSource()
	{
		return resourceSource;
	}
	
	/**
	 * Once set, this collection is used instead of SessionResources.getResourceJar() for every
	 * later load.
	 */
	public void setResourceSource(eResourceCollection resourceSource)
	{
		this.resourceSource = resourceSource;
	}

	
	/**
	 * Opens the resource from the resource collection. On the first failure the
	 * Controller is notified and further resources are not loaded.
	 */
	@Override
    protected InputStream resolveAndOpenStream(String uriStr)
	{
		// Strip the resource base URL prefix.
		if(uriStr.startsWith(RESOURCE_BASE_URL))
		{
			uriStr = uriStr.substring(RESOURCE_BASE_URL.length());
		}
		
		InputStream processedStream = null;
		int errorMessageKey = 0;
		
		try
		{
			if(previousResourceError)
			{
				return null;
			}

			// The assigned collection wins; otherwise the session's resource JAR is fetched again
			// on each call.
			eResourceCollection T = (this.resourceSource != null)
									? this.resourceSource
									: SessionResources.getResourceJar();
			
			processedStream = T.getInputStream(uriStr);
			
			// if we aren't able to find the image, then perhaps we're missing
			// the 'images/' portion of the path?  Try to re-load...
			if(processedStream == null)
			{
				// Retries under "images/" only when the path does not already contain it:
				// "logo.png" becomes "images/logo.png", while "images/logo.png" is not retried.
				if(uriStr.indexOf("images/") == -1)
				{
					processedStream = T.getInputStream("images/" + uriStr);
				}
				
				if(processedStream == null)
				{
					JavaUtil.logSevere(logger, "Resource " + uriStr + " was not found in the resource JAR file.");
					// Message key 14 is used for every failure except a ZipException.
					errorMessageKey = 14;
				}
			}
		}
		
		catch (ZipException e)
		{
			// ZipException extends IOException, so this catch must stay above the IOException one;
			// it alone produces message key 13.
			TestWizard.logError(e);
			JavaUtil.logSevere(logger, "Failed to load the zip file " + uriStr + ".");
			errorMessageKey = 13;
		}
		
		catch (IOException e)
		{
			TestWizard.logError(e);
			JavaUtil.logSevere(logger, "IOException when loading the resource " + uriStr + ".");
			errorMessageKey = 14;
		}
		
		catch (SecurityException e)
		{
			TestWizard.logError(e);
			JavaUtil.logSevere(logger, "SecurityException when loading the resource " + uriStr + ".");
			errorMessageKey = 14;
		}
		
		// final catch all
		catch (Exception e)
		{
			TestWizard.logError(e);
			JavaUtil.logSevere(logger, "Exception when loading the resource " + uriStr + ".");
			errorMessageKey = 14;
		}
		
		try
		{
			// For certain reasons we may have had a null without an exceptions
			// but still didn't retrieve the image...final check...
			if(processedStream == null && errorMessageKey == 0)
			{
				// A null stream with no recorded key still becomes key 14, so the user is told
				// about it.
				JavaUtil.logSevere(logger, "The resource is null for image " + uriStr + ".");
				errorMessageKey = 14;
			}
			
			else if(errorMessageKey == 0)
			{
				byte[] buffer = new byte[1024];
				// Reads the whole stream into a byte array; an empty result counts as a failure,
				// just like a missing resource.
				byte[] bArr = IOUtil.getBytesFromStream(processedStream);
				
				if(bArr.length == 0)
				{
					// nothing was read in, we'll report an error...
					JavaUtil.logSevere(logger, "When decrypted the resource file, the output buffer is empty for " + uriStr + ".");
					errorMessageKey = 14;
					
				} else
				{
					// The caller gets an in-memory copy of the bytes.
					processedStream = new ByteArrayInputStream(bArr);
					return processedStream;
				}
			}
		}
		
		catch(Exception Err)
		{
			TestWizard.logError(Err);
			JavaUtil.logSevere(logger, "Exception in image creation for " + uriStr + ".");
			errorMessageKey = 14;
		}
		
		// After an error, the method still falls through to the NaiveUserAgent default with the
		// prefix-stripped path and returns whatever that gives.
		if(errorMessageKey != 0)
		{
			// Set before the message is shown, so that further loads return null instead of adding
			// more messages.
			previousResourceError = true; // only failing once, otherwise we'll get tons of messages...
			this.Controller.showOkMessage((short) errorMessageKey, new OkMessageHandler()
			{	
				@Override
				public void ok()
				{
					// In client mode the user goes back to the login screen; otherwise the wizard
					// exits.
					if(TestWizard.isClientMode())
					{
						eUserAgentCallback.this.Controller.showLoginScreen();
					} else
					{
						eUserAgentCallback.this.Controller.exitTestWizard();
					}
				}
			});
		}
		
		// return resource from default behavior (Naive UAC)
		
    	return super.resolveAndOpenStream(uriStr);
    }
	
	/**
	 * Returns null for null input, and also when neither an absolute parse nor resolution against
	 * the base URL succeeds.
	 */
	@Override
	public String resolveURI(String uri)
	{
		if (uri==null) return null;
		
		String ret = null;
		// Only when no base is set: the URI itself becomes the base, or the current directory's
		// file URL if the URI is not a valid URL.
		if (this.getBaseURL() == null || this.getBaseURL().equals(""))
		{
			try
			{
				setBaseURL( new URL(uri).toExternalForm() );
			}
			
			catch (MalformedURLException e)
			{
				TestWizard.logError(e);
				try
				{
					setBaseURL( new File(".").toURI().toURL().toExternalForm() );
				}
				
				catch (Exception e1)
				{
					TestWizard.logError(e1);
					XRLog.exception("The default NaiveUserAgent doesn't know how to resolve the base URL for "+uri);
					return null;
				}
			}
		}
		
		try
		{
			// Absolute URIs come back unchanged apart from URL normalisation.
			ret = new URL(uri).toString();
		}
		
		catch (MalformedURLException e)
		{
			XRLog.load("Could not read "+uri+" as a URL; may be relative. Testing using parent URL "+this.getBaseURL());
			try
			{
				ret = new URL( new URL(this.getBaseURL()), uri).toString();
			}
			
			catch (MalformedURLException e1)
			{
				TestWizard.logError(e1);
				XRLog.exception("The default NaiveUserAgent cannot resolve the URL "+uri+ " with base URL "+ this.getBaseURL() );
			}
		}
		
		return ret;
	}
	
}
