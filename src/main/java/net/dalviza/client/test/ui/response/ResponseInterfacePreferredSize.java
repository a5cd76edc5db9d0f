package net.dalviza.client.test.ui.response;

import java.awt.Dimension;

import javax.swing.SwingConstants;

/***
 * Class with utility methods to get the calculated final dimension of a given response interface.
 *
 */
public class ResponseInterfacePreferredSize
{
    // Do not allow instantiation
    private ResponseInterfacePreferredSize()
    {
    }
    
    
    /**
     * Subtracts i + j from the width for VERTICAL or from the height for HORIZONTAL. For example,
     * 800x600 VERTICAL with i=10 and j=20 gives 770x600. Any other orientation gives 0x0.
     */
    public static Dimension getResponseInterfacePreferredSize(Dimension dim, int i, int orientation, int j)
    {
        int width = 0;
        int height = 0;
        
        if (orientation == SwingConstants.VERTICAL)
        {
            width = dim.width-(i + j);
            height = dim.height;
        }
        else if (orientation == SwingConstants.HORIZONTAL)
        {
            height = dim.height-(i + j);
            width = dim.width;
        }
        return new Dimension(width,height);
    }

}
