/*
 * Styled text pane for extended responses, backed by OpenEndedHTMLEditorKit. Plain Tab inserts
 * five spaces, Ctrl+Tab moves focus between components, and Home can jump to the top-left text
 * position. getText serializes the document through the kit's HTML writer and then unescapes HTML
 * entities. For focus highlighting, it draws a red frame around the enclosing scroll pane when
 * there is one, and around itself otherwise.
 */
package net.dalviza.client.test.ui.response.openEndedItem;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.StringWriter;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;

import net.dalviza.client.TestWizard;
import net.dalviza.client.properties.ClientProperties;
import net.dalviza.client.utilities.input.FocusHighlightable;
import net.dalviza.client.utilities.input.InputUtil;
import net.dalviza.client.utilities.java.JavaUtil;

import org.apache.commons.lang.StringEscapeUtils;

public class OpenEndedEditorPane extends JTextPane implements FocusHighlightable
{
	private static final long serialVersionUID = 1L;
    private static Logger logger =  Logger.getLogger(OpenEndedEditorPane.class.getName());
    private OpenEndedHTMLEditorKit editorkit;
	
	public OpenEndedEditorPane(StyledDocument doc, OpenEndedHTMLEditorKit editorkit)
	{
		super(doc);
	
		setStyledDocument(doc);
		setEditorKit(editorkit);
		// Kept because getText writes the document through this kit.
		this.editorkit = editorkit;
		
		//
		// This is needed to enable TAB keys to be handled correctly
		//
		setFocusTraversalKeysEnabled(false);
	}
	
	@Override
	protected void processComponentKeyEvent(KeyEvent e) {
		// A Tab press without Ctrl, Shift+Tab included, is consumed so that five spaces are
		// inserted at the caret. Panel attributes are then reapplied to this pane.
		if ((e.getID() == KeyEvent.KEY_PRESSED) && (e.getKeyCode() == KeyEvent.VK_TAB) && ((e.getModifiers() & KeyEvent.CTRL_MASK) == 0))
		{
        	e.consume();

        	try {
        		int caretPos = getCaretPosition();
        		getDocument().insertString(caretPos, "     ", null);
    			StyledOpenEndedResponsePanel.SetPanelAttributes(this);
        	} catch (Exception ex) {TestWizard.logError(ex);}
		} else if ((e.getID() == KeyEvent.KEY_PRESSED) && (e.getKeyCode() == KeyEvent.VK_HOME)) {
			try {
				// Home is consumed when the caret's view y is 1, or always on macOS. The caret
				// then moves to the model position at view point (1,1). Elsewhere Home goes to the
				// default handling.
				if ((modelToView(getCaretPosition()).y == 1 || ClientProperties.isMacPlatform())) {
					e.consume();
					setCaretPosition(viewToModel(new Point(1,1)));
				} else 
					super.processComponentKeyEvent(e);
			} catch (Exception ex) {
				TestWizard.logError(ex);
			}
		} else if ((e.getID() == KeyEvent.KEY_PRESSED) && (e.getKeyCode() == KeyEvent.VK_TAB) && (((e.getModifiers() & ~KeyEvent.SHIFT_MASK) / KeyEvent.CTRL_MASK) == 1))
		{ 
			// Shift reverses the direction of the focus move.
			boolean reverse = ((e.getModifiers() & KeyEvent.SHIFT_MASK) / KeyEvent.SHIFT_MASK) == 1;
			InputUtil.moveFocus( !reverse, this );
			e.consume();
		}else {
			super.processComponentKeyEvent(e);
		}
	}
	
	
	@Override
	public String getText()
	{
		// Blank documents give an empty string, because the kit writes nothing for them. A write
		// failure returns null.
		String text = "";
		try
		{
			StringWriter strWriter = new StringWriter();
			Document doc = getDocument();
			try {
				editorkit.write(strWriter, doc, 0, doc.getLength());
			} catch (BadLocationException ex) {
				JavaUtil.logSevere(logger, "BadLocationException when writing the text in OE item");
				TestWizard.logError( ex );
				// This should never happen, but in any case it will fall to the IOException
				throw new IOException(ex.getMessage());
			}
			
			// Converts HTML character entities in the written markup back to plain characters.
			text = StringEscapeUtils.unescapeHtml(strWriter.toString());
		}
		catch ( IOException ex )
		{
			TestWizard.logError( ex );
			text = null;
		}
		
		return text;
	}
	
    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
	// Ctrl+Tab without Alt or Meta returns false here, so no key binding of this pane acts on it.
	if (ks.getKeyCode() == KeyEvent.VK_TAB) {
	    int modifiers = ks.getModifiers();
	    if (((modifiers & KeyEvent.CTRL_DOWN_MASK) != 0)
		&& ((modifiers & KeyEvent.ALT_DOWN_MASK) == 0) && ((modifiers & KeyEvent.META_DOWN_MASK) == 0)) {
		return false;
	    }
	}
	return super.processKeyBinding(ks, e, condition, pressed);
    }

    @Override
    protected void processKeyEvent(KeyEvent e) {
	super.processKeyEvent(e);
    }

	// The highlight is drawn around the enclosing scroll pane when there is one.
	private Component getFocusHighlightComponent() {
		Component parent = getParent();
		// Inside a JScrollPane this pane's parent is the viewport, so the scroll pane is the
		// grandparent.
		Container focusableParent = parent != null ? parent.getParent(): null;
		if (focusableParent instanceof JScrollPane)
			return focusableParent;
		else
			return this;
	}
	public Rectangle getFocusHighlightBounds(Component highlightComponent) {
		Component theComponent = getFocusHighlightComponent();
		Dimension size = theComponent.getSize();
		// The frame extends 2 pixels past each side and is shifted 3 pixels down. A 200x100
		// component gives (-2, 3, 204, 104), converted into highlightComponent's coordinates.
		return SwingUtilities.convertRectangle(theComponent, new Rectangle(-2, 3, size.width + 4, size.height + 4), highlightComponent);
	}
	public void paintFocusHighlights(Graphics2D g2d) {
		Component theComponent = getFocusHighlightComponent();
		Dimension size = theComponent.getSize();
		g2d.setColor(Color.red);
		g2d.setStroke(new BasicStroke(2));
		// Draws a 2 pixel red rectangle from (1,1) in the graphics' own coordinates, sized from
		// the same component: width plus 2 and height minus 3.
		g2d.drawRect(1, 1, size.width + 2, size.height - 3);
	}
}
