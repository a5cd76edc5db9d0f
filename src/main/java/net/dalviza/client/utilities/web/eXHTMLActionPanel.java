/*
 * Renders XHTML in which links whose href starts with "!" are named actions rather than
 * navigation. A click or a keyboard shortcut declared on such a link calls fireAction, which runs
 * the listeners registered for that key. An inner user agent resolves other references against
 * baseUri into absolute slash paths. It then loads them from the added resource collections in the
 * order they were added, or from an embedded collection when none were added.
 */
package net.dalviza.client.utilities.web;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

import net.dalviza.client.TestWizard;
import net.dalviza.client.utilities.event.GenericEvent;
import net.dalviza.client.utilities.event.GenericEventListener;
import net.dalviza.client.utilities.event.GenericEventListenerCollection;
import net.dalviza.client.utilities.input.InputUtil;
import net.dalviza.client.utilities.io.EmbeddedResourcesCollection;
import net.dalviza.client.utilities.io.eResourceCollection;
import net.dalviza.client.utilities.java.ElementIteratorCallback;
import net.dalviza.client.utilities.java.StringUtil;
import net.dalviza.client.utilities.java.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xhtmlrenderer.extend.ReplacedElementFactory;
import org.xhtmlrenderer.layout.SharedContext;
import org.xhtmlrenderer.swing.BasicPanel;
import org.xhtmlrenderer.swing.LinkListener;
import org.xhtmlrenderer.swing.NaiveUserAgent;

public class eXHTMLActionPanel extends eXHTMLPanel
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Searched in insertion order by the inner user agent; the first non-null stream wins.
	 */
	private ArrayList<eResourceCollection> resourceCollections = null;
	/**
	 * One listener collection per action key, created when the first listener for that key is
	 * added.
	 */
	private HashMap<String, GenericEventListenerCollection> actionListeners;
	private String baseUri;
	
	public eXHTMLActionPanel()
	{
		super();
		
		initialize(null);
	}
	
	public eXHTMLActionPanel(ReplacedElementFactory ref)
	{
		super();
		
		initialize(ref);
	}
	
	public String getBaseUri()
	{
		return baseUri;
	}
	
	/**
	 * Forces a leading and a trailing slash, e.g. "pages" becomes "/pages/"; value must not be
	 * null. Relative references are prefixed with this, so set it before loading a document that
	 * uses them.
	 */
	public void setBaseUri(String value)
	{
		boolean prefix = value.startsWith("/");
		boolean postfix = value.endsWith("/");
		
		baseUri = (prefix ? "" : "/") + value + (postfix ? "" : "/");
	}
	
	public void addResourceCollection(eResourceCollection resourceCollection)
	{
		if (resourceCollections == null)
		{
			resourceCollections = new ArrayList<eResourceCollection>();
		}
		
		resourceCollections.add(resourceCollection);
	}
	
	public void addWebActionListener(String actionKey, final WebActionListener listener)
	{
		if (actionListeners == null)
		{
			actionListeners = new HashMap<String, GenericEventListenerCollection>();
		}
		
		GenericEventListenerCollection listeners = actionListeners.get(actionKey);
		
		if (listeners == null)
		{
			listeners = new GenericEventListenerCollection();
			
			actionListeners.put(actionKey, listeners);
		}
		
		final String action = actionKey;
		
		// The wrapper ignores the event and passes this panel and the key to the listener.
		listeners.add(new GenericEventListener()
		{	
			@Override
			public void eventOccurred(GenericEvent e)
			{
				listener.webActionOccurred(eXHTMLActionPanel.this, action);
			}
		});
	}
	
	/**
	 * Unknown keys and a panel with no listeners do nothing; the event passed on is null.
	 */
	public void fireAction(String actionKey)
	{
		if (actionListeners == null)
			return;
		
		GenericEventListenerCollection listeners = actionListeners.get(actionKey);
		
		if (listeners != null)
		{
			listeners.eventOccurred(null);
		}
	}
	
	/**
	 * Reads the current document, so call it after a document is set. It clears every binding in
	 * this panel's WHEN_IN_FOCUSED_WINDOW input map and its action map, not only those it created
	 * before.
	 */
	public void installShortcuts()
	{
		InputMap inputMap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
		final ActionMap actionMap = getActionMap();
		
		inputMap.clear();
		actionMap.clear();
		
		Document doc = getDocument();
		
		XmlUtil.iterateElements(doc.getDocumentElement(), true, new ElementIteratorCallback()
		{
			@Override
			public void processElement(List<Element> elementStack, Element element)
			{
				// The tag name must be exactly "a" (case-sensitive), and both attributes are
				// needed.
				if (!element.getNodeName().equals("a"))
					return;
				
				if (!element.hasAttribute("shortcut") || !element.hasAttribute("href"))
					return;
				
				String action = element.getAttribute("href");
				
				if (!action.startsWith("!"))
					return;
				
				action = action.substring(1);
				
				String shortcut = element.getAttribute("shortcut");
				
				// Several shortcuts are separated by ";", e.g. "A;B" binds both strokes, each
				// converted by InputUtil.getKeyStroke, to the same action key.
				String[] keyStrokes = shortcut.split(";");
				
				for(String current : keyStrokes)
				{
					KeyStroke ks = InputUtil.getKeyStroke(current);
					
					inputMap.put(ks, action);
				}
				
				final String finalAction = action;
				
				// The action map entry shares its name with the action key, so a stroke reaches
				// fireAction with the href minus the "!".
				actionMap.put(action, new AbstractAction()
				{
					private static final long serialVersionUID = 1L;
					
					@Override
					public void actionPerformed(ActionEvent e)
					{
						fireAction(finalAction);
					}
				});
			}
		});
	}
	
	private void initialize(ReplacedElementFactory ref)
	{
		SharedContext sc = getSharedContext();
		// Replaces the user agent so that resources come from the resource collections instead of
		// URLs.
		sc.setUserAgentCallback(new CustomUserAgentCallback());
		
		setSharedContext(sc);
		
		if (ref != null)
		{
			sc.setReplacedElementFactory(ref);
		}
		
		// Copied to an array first so that listeners can be removed while iterating; any existing
		// LinkListener is dropped, so clicks reach only the one added below.
		Object[] listeners = getMouseTrackingListeners().toArray();
		
		for(Object listener : listeners)
		{
			if (listener instanceof LinkListener)
			{
				removeMouseTrackingListener((LinkListener)listener);
			}
		}
		
		addMouseTrackingListener(new LinkListener()
		{	
			@Override
			public void linkClicked(BasicPanel panel, String uri)
			{
				// Hrefs without "!" are ignored, so ordinary links do nothing.
				if (actionListeners == null)
					return;
				
				String action = uri;
				
				if (!action.startsWith("!"))
					return;
				
				fireAction(action.substring(1));
			}
		});
	}
	
	/**
	 * Loads resources for the panel from the resource collections and normalises paths against
	 * baseUri.
	 */
	private class CustomUserAgentCallback extends NaiveUserAgent
	{
		/**
		 * Allows us to hold extra images from the entire generated
		 * web page.
		 */
		@Override
		public void shrinkImageCache()
		{
			// no-op
		}
		
		@Override
		protected InputStream resolveAndOpenStream(String uri)
		{
			// Action links have no resource behind them.
			if (uri.startsWith("!"))
				return null;
			
			if (!uri.startsWith("/"))
			{
				// resolveURI always yields a leading slash for non-action URIs, so anything else
				// was not resolved through it.
				throw new RuntimeException("Invalid URI");
			}
			
			String resourceUri = uri.substring(1);
			
			// Without added collections, a new EmbeddedResourcesCollection is created on every
			// call.
			if (resourceCollections == null)
			{
				try
				{
					EmbeddedResourcesCollection erc = new EmbeddedResourcesCollection();
					
					return erc.getInputStream(resourceUri);
				}
				
				catch (IOException e)
				{
					TestWizard.logError(e);
				}
			}
			else
			{
				for(eResourceCollection erc : resourceCollections)
				{
					try
					{
						InputStream is = erc.getInputStream(resourceUri);
						
						if (is != null)
							return is;
					}
					
					catch (IOException e)
					{
						// An IOException from one collection is logged and the next collection is
						// tried; if none has the path, the result is null.
						TestWizard.logError(e);
					}
				}
			}
			
			return null;
		}
		
		@Override
		public String resolveURI(String uri)
		{
			if (uri == null || uri.startsWith("!"))
				return uri;
			
			// Example: baseUri "/pages/sub/" with "../img/a.png" gives segments "", "pages",
			// "sub", "..", "img", "a.png", which reduce to "/pages/img/a.png".
			String applyUri = uri.startsWith("/") ? uri : baseUri + uri;
			String[] segments = applyUri.split("/");
			ArrayList<String> finalSegments = new ArrayList<String>();
			
			for(String segment : segments)
			{
				if (segment.equals(".."))
				{
					// The leading empty segment is never removed, so ".." cannot climb above the
					// root: "/../a" gives "/a".
					if (finalSegments.size() > 1)
					{
						finalSegments.remove(finalSegments.size() - 1);
					}
				}
				
				else if (segment.equals("."))
				{
					// no-op
				}
				
				else
				{
					finalSegments.add(segment);
				}
			}
			
			return StringUtil.combine("/", finalSegments);
		}
	}
}
