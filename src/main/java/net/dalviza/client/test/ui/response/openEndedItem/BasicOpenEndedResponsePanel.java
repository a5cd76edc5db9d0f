/*
 * Single-line text response. Its text field uses the answer font, a one-pixel line border and a
 * length limit set by a document filter, and blocked keys are disabled on it. The field sits below
 * a vertical strut at the top of a BorderLayout. Getting, setting and clearing the response read
 * and write the field's text.
 */
package net.dalviza.client.test.ui.response.openEndedItem;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.utilities.DocumentSizeFilter;
import net.dalviza.client.utilities.WizardFont;
import net.dalviza.client.utilities.input.InputUtil;

/**
 * A panel for open ended (text entry into text fields) responses.
 * 
 */
public class BasicOpenEndedResponsePanel extends OpenEndedResponsePanel
{
	private static final long serialVersionUID = 1L;
	JTextField textField = new JTextField();

	public BasicOpenEndedResponsePanel( int size )
	{
		init(size);
	}
	
	@Override
	public JComponent getEditorComponent()
	{
		return textField;
	}

	@Override
	public String getResponse()
	{
		return textField.getText();
	}

	@Override
	public void setResponse( String answer )
	{
		// A null answer leaves the current text unchanged, while clearResponse empties it.
		if ( answer != null )
			textField.setText( answer );
	}

	@Override
	public void clearResponse()
	{
		textField.setText( "" );
	}

	private void init(int size)
	{
		setOpaque(false);

		textField.setFont( WizardFont.answerFont( true ));
		textField.setBorder(new LineBorder(TestResources.getColor( "OESinglelineBorderColor" ), 1 ));
		
		// Use the supplied size, but add one to ensure that the user has somewhere to put the
		// caret if the text has filled up the available space.
		int textFieldSize = size > 0 ? size + 1 : Integer.parseInt(TestResources.getString("singleLineResponseSize")) + 1;
		Document doc = textField.getDocument();
		
		// The filter is attached only to AbstractDocument subclasses, so any other document type
		// has no length limit.
		if (doc instanceof AbstractDocument)
			((AbstractDocument)doc).setDocumentFilter(new DocumentSizeFilter(textFieldSize));
			
		InputUtil.disableBlockedKeys( textField );
		
		JPanel tfPanel = new JPanel();
		tfPanel.setOpaque(false);
	    tfPanel.setLayout(new BoxLayout(tfPanel,BoxLayout.PAGE_AXIS));
	    
	    // The strut height is also parsed from a resource and puts space above the field.
	    tfPanel.add(Box.createVerticalStrut( Integer.parseInt(TestResources.getString( "openEndedSingleLineVerticalSpacing" ))));
	    tfPanel.add(textField);
	    
		setLayout(new BorderLayout());
		// In NORTH the panel keeps its preferred height instead of stretching to fill the response
		// area.
		add(tfPanel, BorderLayout.NORTH);
	}
	
}
