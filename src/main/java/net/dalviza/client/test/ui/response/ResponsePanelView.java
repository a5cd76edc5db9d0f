package net.dalviza.client.test.ui.response;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.dalviza.client.test.TestEngine;
import net.dalviza.client.test.TestInitializationComponents;
import net.dalviza.client.test.TestInitializationProperties;
import net.dalviza.client.test.TestUiComponents;
import net.dalviza.client.test.ui.passage.PassageView;
import net.dalviza.client.tools.scratchpad.ScratchPad;
import net.dalviza.client.utilities.io.eJarFile;

/**
 * Base class for response visual viewed. 
 */
public abstract class ResponsePanelView extends JPanel
{
    private static final long serialVersionUID = 1L;

    protected PassageView passageView;
    protected TestUiComponents uiComponents;
    protected TestInitializationComponents initComponents;

    /**
     * Insets for the EmptyBorder set in the constructor. They take 20 off the content width and 40
     * off the content height.
     */
    protected final int border_top = 20;
    protected final int border_left = 10;
    protected final int border_bottom = 20;
    protected final int border_right = 10;
    
    protected TestEngine testEngine;
    private ScratchPad scratchPad;

    public ResponsePanelView() {
        // Make contents close to the borders
        setBorder(new EmptyBorder(border_top, border_left, border_bottom,
                        border_right));
    }
    
    /**
     * Override a default initialize method
     * @param testEngine
     * @param passageView
     * @param testProperties
     * @param uiComponents
     * @param initComponents
     * @param jarFile
     * @param prefResponseSize
     * @throws Exception
     */
    public void initialize(TestEngine testEngine, PassageView passageView,
            TestInitializationProperties testProperties,
            TestUiComponents uiComponents,
            TestInitializationComponents initComponents, eJarFile jarFile,
            Dimension prefResponseSize)
            throws Exception {
        // Only these four arguments are stored in this base class. The rest are left to overriding
        // implementations.
        this.testEngine = testEngine;
        this.passageView = passageView;
        this.uiComponents = uiComponents;
        this.initComponents = initComponents;  
    }
    
    /**
     * Return the ResponseItemModel for this panel
     * @return
     */
    public abstract ResponseItemModel getModel();
    
    /**
     * Saves question items
     */
    public abstract void saveResponse();
    
    //------------------------------------------------------------------------
    // Public methods
    //------------------------------------------------------------------------
    
    /**
     * A hook to respond to a response panel being (re)displayed to the user.
     * This method is not meant to be accessed; it exists as a hook
     * to extend behavior.
     * @param focusFirst <code>true</code> if default focus request is enabled
     */
    public void displaying(boolean focusFirst) 
    {
    }

    /**
     * A hook to respond to a response panel being (re)displayed that also collects the
     * components of the panel, in tab order.
     * @param tabOrder The list the panel's components are added to
     * @param focusFirst <code>true</code> if default focus request is enabled
     */
    public void displaying(ArrayList<Component> tabOrder, boolean focusFirst)
    {
        displaying(focusFirst);
        List<Component> order = getTabOrder();
        if (order != null)
            tabOrder.addAll(order);
    }

    /**
     * A hook to respond to a response panel being removed from display.
     * This method is not meant to be accessed; it exists as a hook
     * to extend behavior.
     */
    public void hiding() 
    {
        // Leaving a panel saves its response, so a subclass that overrides hiding must call super
        // or save the response itself.
        saveResponse();
    }

   
    /**
     * Gets the tab order of this object for inclusion in the test's top-level
     * tab order. This is only needed if the default Swing tab order
     * behavior does not work. If <code>null</code> is returned with a
     * non-primitive component (one with children), then the Swing tab order
     * behavior will be used during regular focus traversal. 
     * @return A list of components, or <code>null</code>
     */
    public List<Component> getTabOrder() {
        // null means Swing's default focus traversal is used for this panel.
        return null;
    }


    //------------------------------------------------------------------------
    // Methods that affect test navigation/workflow
    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    // Methods called by from passage/navigation area
    // at the user's request, by clicking a button. 
    //------------------------------------------------------------------------
    
    /**
     * User requested to progress to the next item. 
     * @param targetIndex Zero-based index of item user wants to go to next.
     * @return true to proceed, false to cancel
     */
    public boolean userRequestedProgress(int targetIndex) {
        // Assume it's OK to unconditionally proceed to the next item
        return true;
    }

    /**
     * User requested to navigate to a new item.
     * @param targetIndex Zero-based index of item user wants to go to next.
     * @return true to proceed, false to cancel
     */
    public boolean userRequestedNavigate(int targetIndex) {
        // Assume it's OK to unconditionally navigate away from this item
        return true;
    }
        
    /**
     * User requested to end the test. 
     * @return true to proceed, false to cancel
     */
    public boolean userRequestedEndTest(int targetIndex) {
        // Assume it's OK to unconditionally end the test
        return true;
    }

    /**
     * Gets the ScratchPad embedded in this view, creating it on first use.
     * @return ScratchPad
     */
	public ScratchPad getScratchPad() {
		// Created once on first use and reused after that. This is not synchronized, so call it
		// from one thread, normally the event dispatch thread.
		if (scratchPad == null)
			scratchPad = new ScratchPad();
		return scratchPad;
	}

}
