/*
 * Stacks response panels top to bottom inside a transparent scroll pane and passes hiding and
 * crossoff changes on to each of them. addResponsePanel puts each panel both in the inner
 * container and in the views list, which hiding, setCrossOffEnabled and the inner panel's size
 * methods read. initialize appends vertical glue after the panels, so every panel must be added
 * before it is called, or it lands below the glue.
 */
package net.dalviza.client.test.ui.response;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.dalviza.client.test.ui.passage.PassageView;
import net.dalviza.client.tools.crossoff.CrossOffTargetContainer;
import net.dalviza.client.utilities.ui.AdjustableScrollPane;
import net.dalviza.client.utilities.ui.AdjustableSize;

/**
 * View layer
 */
public class SinglePageNestedResponseView extends JPanel 
{

    private static final long serialVersionUID = 1L;
    
    private ArrayList<ResponsePanelView> views;
    private ContainerPanel containerPanel;

    public SinglePageNestedResponseView() throws Exception {

        containerPanel = new ContainerPanel();
        // The container, scroll pane and viewport are all non-opaque so the background behind this
        // view shows through the scrolled content.
        containerPanel.setOpaque(false);
        
        setBorder(new EmptyBorder(0,0,0,0));
        
        // PAGE_AXIS places the panels in a column in the order they are added.
        containerPanel.setLayout(new BoxLayout(containerPanel, BoxLayout.PAGE_AXIS));
        AdjustableScrollPane scrollPane = new AdjustableScrollPane(containerPanel);
        scrollPane.setBorder(new EmptyBorder(0,0,0,0));
            
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);

        setLayout(new BorderLayout());
        add(scrollPane);

        views = new ArrayList<ResponsePanelView>();
        setOpaque(false);
 
    }

    public void addResponsePanel(ResponsePanelView view) {
        // BoxLayout lines children up by their X alignment; setting every panel to the left keeps
        // them flush instead of offset against each other.
        view.setAlignmentX(Component.LEFT_ALIGNMENT);
        containerPanel.add(view);
        views.add(view);
    }

    /**
     * Hides all sub-views.
     */
    public void hiding()
    {
        // delegates to all views. 
        for (ResponsePanelView responseView : views) 
        {
            // For the base ResponsePanelView this saves the panel's response.
            responseView.hiding();
        }

    }

    /**
     * Method to initialize the view.
     * @param passageView
     * @param prefResponseSize
     */
    public void initialize(PassageView passageView, Dimension prefResponseSize)
    {
        // The glue takes up any leftover height so the panels stay at the top; each call to
        // initialize adds another glue.
        containerPanel.add(Box.createVerticalGlue());
        
        // Sizing and laying out here places the children at once, without waiting for a parent
        // layout pass.
        setSize(new Dimension(prefResponseSize.width, prefResponseSize.height));
        
        doLayout();
    }

    /**
     * Notify all sub-views of the crossoff state change, if necessary.
     * @param defaultCrossOffEnabled True if the crossoff state should be on
     * by default; false if it should be off by default.
     */
    public void setCrossOffEnabled(boolean defaultCrossOffEnabled) {
        for (ResponsePanelView view : views) {
            // Views that do not implement CrossOffTargetContainer are skipped.
            if (view instanceof CrossOffTargetContainer)
                ((CrossOffTargetContainer) view).setCrossOffEnabled(defaultCrossOffEnabled);
        }
    }

    private class ContainerPanel extends JPanel implements AdjustableSize {
        
        private static final long serialVersionUID = 1L;
        
        /**
         * Total height for the given width: an adjustable panel reports its own, others give their
         * preferred height, so panels of 120 and 80 give 200.
         */
        public int getCalculatedSize(int width)
        {
            int calcSize = 0;
            
            for (ResponsePanelView panelView : views) 
            {
                if (panelView instanceof AdjustableSize)
                    calcSize+=((AdjustableSize)panelView).getCalculatedSize(width);
                 else
                     calcSize+=panelView.getPreferredSize().height;
            }
            return calcSize;
        }
        
        /**
         * Widest panel wins, so 300 and 250 give 300; min is not used here and sub-views receive
         * -1 in its place.
         */
        public int getAdjustedSize(int height, int min)
        {
            int adjSize = 0;
            for (ResponsePanelView responsePanelView : views) 
            {
                if (responsePanelView instanceof AdjustableSize)
                    adjSize = Math.max(adjSize, ((AdjustableSize)responsePanelView).getAdjustedSize(height,-1));
                else
                    adjSize=Math.max(adjSize, responsePanelView.getPreferredSize().width);
            }
            return adjSize;
        }
        
        /**
         * Unit and block scrolling both move by 10, whatever the position or direction.
         */
        public int getScrollableUnitIncrement(boolean vertical, int position, int length, int direction) 
        {
            return 10;
        }

        public int getScrollableBlockIncrement(boolean vertical, int position, int length, int direction) 
        {
            return 10;
        }
    }
    
}
