/*
 * Card layout that registers itself as an AncestorListener on each JComponent card added to it,
 * and unregisters when the card is removed. When a card or one of its ancestors becomes visible or
 * joins a hierarchy, ancestorAdded records that card as the current one. Unless focus requests are
 * turned off with setRequestFocusOnCard, it then moves keyboard focus onward from that card.
 */
package net.dalviza.client.test.ui.response.layouts;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class ExtendedCardLayout extends CardLayout implements AncestorListener {

	private static final long serialVersionUID = 1L;

	private JComponent currentCard;
	private boolean isRequestFocusOnCard = true;
	
	public ExtendedCardLayout()
	{
		this(0,0);
	}
	public ExtendedCardLayout(int hgap, int vgap) {
		super(hgap, vgap);
	}

	@Override
	public void addLayoutComponent(Component comp, Object constraints) {
		super.addLayoutComponent(comp, constraints);
		
        // Ancestor events exist only on JComponent, so other components are still laid out as
        // cards but never update currentCard or move focus.
        if (!(comp instanceof JComponent))
            return;

        ((JComponent)comp).addAncestorListener( this );
	}
	
	@Override
	public void removeLayoutComponent(Component comp) {
		super.removeLayoutComponent(comp);
		
		// Only JComponents had the listener added, so only they need it removed.
		if (!(comp instanceof JComponent))
            return;
        
        ((JComponent)comp).removeAncestorListener( this );
	}
	
	public boolean isRequestFocusOnCard() {
		return isRequestFocusOnCard;
	}
	public void setRequestFocusOnCard(boolean isRequestFocusOnCard) {
		this.isRequestFocusOnCard = isRequestFocusOnCard;
	}
	
	// AncestorListener implementation
	public void ancestorAdded(AncestorEvent event) {
		// transferFocus passes focus to the next component after the card in traversal order, not
		// to the card itself.
		currentCard = (JComponent) event.getComponent();
        if (isRequestFocusOnCard)
        	currentCard.transferFocus();
    }
	/* (non-Javadoc)
	 * @see javax.swing.event.AncestorListener#ancestorMoved(javax.swing.event.AncestorEvent)
	 */
	public void ancestorMoved(AncestorEvent event) {}
	/* (non-Javadoc)
	 * @see javax.swing.event.AncestorListener#ancestorRemoved(javax.swing.event.AncestorEvent)
	 */
	public void ancestorRemoved(AncestorEvent event) {}
	
}
