/*
 * Builds the fixed column header for the status list: a "Number" caption on the left, a "Status"
 * caption in the centre and a localized bookmark caption on the right, all on white, with the same
 * 100/400/100 pixel column widths that RowPanel uses so the captions line up over the rows.
 */
package net.dalviza.client.screens.statusscreen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.utilities.WizardFont;

public class RowHeaderPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JPanel itemNumberPanel;
	private JPanel statusPanel;
	private JPanel bookmarkedPanel;

	private JLabel statusLabel;
	private JLabel reviewLabel;
	
	public RowHeaderPanel() {
		int labelWidth = 80;
		int labelHeight = 30;

		setLayout (new BorderLayout());
		setBackground (Color.WHITE);
		// The height cap is labelHeight - 10, so 30 - 10 = 20 pixels, which is less than the
		// 30-pixel preferred height of each caption panel.
		setMaximumSize (new Dimension (600, labelHeight - 10));
		
		itemNumberPanel = new JPanel();
		JLabel numberLabel = new JLabel ("Number");
		numberLabel.setFont(WizardFont.subtitleFont());
		itemNumberPanel.add(numberLabel);
		itemNumberPanel.setBackground (Color.WHITE);
		itemNumberPanel.setPreferredSize (new Dimension (100, labelHeight));
		add (itemNumberPanel, BorderLayout.WEST); 
		
		statusPanel = new JPanel ();
		statusLabel = new JLabel ("Status");
		statusLabel.setFont(WizardFont.subtitleFont());
		statusPanel.setBackground (Color.WHITE);
		// 5 * 80 = 400 pixels, the same centre width that a row gives its status column.
		statusPanel.setPreferredSize (new Dimension (5*labelWidth, labelHeight));
		statusPanel.add(statusLabel);		
		add (statusPanel, BorderLayout.CENTER);

		bookmarkedPanel = new JPanel();
		bookmarkedPanel.setBackground (Color.WHITE);
		reviewLabel = new JLabel(TestResources.getString("bookmarkedLiteral"));
		reviewLabel.setFont(WizardFont.subtitleFont());
		bookmarkedPanel.add (reviewLabel);	
		bookmarkedPanel.setPreferredSize (new Dimension (100, labelHeight));
		add (bookmarkedPanel, BorderLayout.EAST);		

	}
	
}
