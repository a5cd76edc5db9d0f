package net.dalviza.client.screens.misc;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import net.dalviza.client.utilities.event.GenericEvent;
import net.dalviza.client.utilities.event.GenericEventListener;
import net.dalviza.client.utilities.event.GenericEventListenerCollection;
import net.dalviza.client.utilities.io.EmbeddedResourcesCollection;
import net.dalviza.client.utilities.io.IOUtil;
import net.dalviza.client.utilities.web.WebActionListener;
import net.dalviza.client.utilities.web.eXHTMLActionPanel;

/**
 * Screen that presents a stop page with "next" and "prev" actions
 * 
 */
public class StopScreen extends JPanel
{	
    private static final long serialVersionUID = 1L;

	private GenericEventListenerCollection nextListenerCollection =
															new GenericEventListenerCollection();
	
	private GenericEventListenerCollection prevListenerCollection =
															new GenericEventListenerCollection();
	
	private eXHTMLActionPanel htmlPanel;
	
	
	/**
	 * Stop screen constructor that builds the stop screen
	 */
	@SuppressWarnings("serial")
	public StopScreen() throws IOException
	{
		setBackground( Color.WHITE );
		setOpaque( true );

		htmlPanel = new eXHTMLActionPanel();
		htmlPanel.setBaseUri( "net/dalviza/client/screens/misc/resources" );
		// Reading the page can throw IOException, which the constructor passes on, so the screen
		// cannot be built without this resource.
		htmlPanel.setXhtml( IOUtil.readAllText( new EmbeddedResourcesCollection().
									getInputStream( "net/dalviza/client/screens/misc/resources/StopScreen.html" ) ) );
		
        // Glue above and below the page splits the spare height evenly, centring the page
        // vertically.
        setLayout( new BoxLayout( this, BoxLayout.PAGE_AXIS ) );
		add( Box.createGlue() );
		add( htmlPanel );
		add( Box.createGlue() );
		
		htmlPanel.addWebActionListener( "next", new WebActionListener()
		{
			public void webActionOccurred( Object sender, String action )
			{
				// The event source is this screen, not the HTML panel, so listeners see
				// StopScreen.
				nextListenerCollection.fire( new GenericEvent( StopScreen.this ) );
			}
		} );
		
		htmlPanel.addWebActionListener( "prev", new WebActionListener()
		{
			public void webActionOccurred( Object sender, String action )
			{
				prevListenerCollection.fire( new GenericEvent( StopScreen.this ) );
			}
		} );	
		
		// Registering any mouse listener, even one that does nothing, makes this panel the target
		// of mouse events, so clicks stop here instead of reaching components beneath it.
		addMouseListener(new MouseAdapter(){});  /** don't let click through */
	}
	
	
	/**
	 * Adds the given GenericEventListener object to the "next" listener collection
	 * 
	 * @param listener the GenericEventListener object to be added to the "next" 
	 * 			listener collection
	 */
	public void addNextListener(GenericEventListener listener)
	{
		nextListenerCollection.add(listener);
	}
	

	/**
	 * Adds the given GenericEventListener object to the "previous" listener collection
	 * 
	 * @param listener the GenericEventListener object to be added to the "previous" 
	 * 			listener collection
	 */
	public void addPrevListener(GenericEventListener listener)
	{
		prevListenerCollection.add(listener);
	}

	
	/**
	 * Installs the short cuts for the stop screen
	 */
	public void installShortcuts()
	{
		htmlPanel.installShortcuts();

		// Takes keyboard focus once the shortcuts are installed.
		grabFocus();
	}
}
