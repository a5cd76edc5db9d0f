/*
 * A see-through panel holding a hidden, bordered message box with an OK button. showErrorMessage
 * shows the box with the given text, and the OK button hides it again. While the message is shown
 * the pane registers itself as a mouse listener whose handlers do nothing, so Swing delivers mouse
 * events on it to this pane instead of to components behind it; hiding removes that listener.
 */
package net.dalviza.graphics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import net.dalviza.client.properties.ClientProperties;
import net.dalviza.client.utilities.ui.FontRegistry;
import net.dalviza.client.utilities.ui.SmoothLabel;

public class GraphicsMessagePane extends JPanel implements MouseListener, ActionListener{

	private static final long serialVersionUID = 1L;
	private Box messageBox;
	private JPanel floatingPanel = new JPanel();
	private JPanel messagePanel;
	private JPanel buttonPanel;
	private JButton okButton;
	private SmoothLabel messageLabel;	

	
	public GraphicsMessagePane(int width, int height){
		
		floatingPanel.setLayout(new BorderLayout());
		floatingPanel.setBorder(new MatteBorder(2, 2, 2, 2, Color.decode("#084c9e")));

		messageBox = Box.createVerticalBox();
		messageBox.setOpaque(false);
		messageBox.setVisible(false);
		messageBox.setAlignmentX(Component.CENTER_ALIGNMENT);
		messageBox.setAlignmentY(Component.CENTER_ALIGNMENT);
		// The top inset of half the pane height pushes the box down to about the vertical middle.
		messageBox.setBorder(new EmptyBorder(height/2, 0, 0, 25));
		this.messagePanel = new JPanel();
		messagePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		this.buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		okButton = new JButton("OK");
		okButton.addActionListener(this);
		if (ClientProperties.isMacPlatform()) {
			okButton.setContentAreaFilled(false);
		}
		messageLabel = new SmoothLabel();
		messageLabel.setFont(FontRegistry.getRegistry().getFont("Trebuchet MS-BOLD-14"));
		messageLabel.setForeground(Color.BLACK);
		buttonPanel.add(okButton);
		messagePanel.add(messageLabel);
		floatingPanel.add(messagePanel, BorderLayout.NORTH);
		floatingPanel.add(buttonPanel, BorderLayout.SOUTH);
		messageBox.add(floatingPanel);
		add(messageBox);
		setOpaque(false);
			
		this.setSize(new Dimension(width, height));
		
	}
	
		
	public void showErrorMessage(String messageText) {

		this.messageBox.setVisible(true);
		// Repeated calls while the message is shown do not register the pane a second time.
		if (this.getMouseListeners().length<1) {
			addMouseListener(this);
		}
		
		this.messageLabel.setText(messageText);
			
	}
	

	private void hideErrorMessage() {
		
		// Reached only through the OK button, which is visible only after showErrorMessage has
		// registered this pane, so the first listener is this pane unless another listener was
		// added earlier.
		removeMouseListener(this.getMouseListeners()[0]);
		messageBox.setVisible(false);
		
	}
	

	// Implements MouseListener Interface
	
	public void mouseReleased(MouseEvent e) {
		return;
	}
	public void mouseEntered(MouseEvent e) {
		return;
	}
	public void mouseExited(MouseEvent e) {
		return;
	}
	public void mouseClicked(MouseEvent e) {
		return;
	}
	public void mousePressed(MouseEvent e) {
		return;
	}


	public void actionPerformed(ActionEvent e) {

		// Only okButton registers this pane as its action listener, so any other source is
		// ignored.
		if (e.getSource() == okButton) {
			hideErrorMessage();
		}
		
		return;
	}

}
