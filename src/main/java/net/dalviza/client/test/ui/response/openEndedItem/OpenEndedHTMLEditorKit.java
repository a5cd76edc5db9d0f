/*
 * HTML editor kit for open-ended responses. install adds a text cursor while the mouse is over the
 * pane, plus a tracker that copies the attributes of the run at the caret into the kit's input
 * attributes. The tracker reacts to caret moves and to document replacement. write outputs nothing
 * for a document that trims to empty, and otherwise delegates to OpenEndedHTMLWriter. The view
 * factory uses reflection to give each paragraph view a flow strategy that marks the view's layout
 * changed before every layout.
 */
package net.dalviza.client.test.ui.response.openEndedItem;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.FlowView;
import javax.swing.text.JTextComponent;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import net.dalviza.client.TestWizard;
import net.dalviza.client.utilities.java.JavaUtil;

public class OpenEndedHTMLEditorKit extends HTMLEditorKit {

	private static final long serialVersionUID = 1L;

	/**
	 * Last paragraph and character run seen at the caret. Input attributes are rebuilt only when
	 * the run differs from currentRun.
	 */
	private Element currentRun;
	private Element currentParagraph;
	private AttributeTracker inputAttributeUpdater;

	private static Logger logger = Logger.getLogger(OpenEndedHTMLEditorKit.class.getName());
	
	private CursorController cursorController = new CursorController();
	
	
	public OpenEndedHTMLEditorKit()
	{
		createInputAttributeUpdated();
	}

	
	public void install(JEditorPane c)
	{
		c.addMouseListener(cursorController);
		c.addMouseMotionListener(cursorController);
		c.addCaretListener(inputAttributeUpdater);
		c.addPropertyChangeListener(inputAttributeUpdater);

		// Sets input attributes once from the current caret, so typing before any caret move
		// already uses the right style.
		Caret caret = c.getCaret();
		if (caret != null)
		{
			int dot = caret.getDot();
			int mark = caret.getMark();
			inputAttributeUpdater.updateInputAttributes(dot, mark, c);
		}

	}

	public void write(Writer out, Document doc, int pos, int len)
	throws IOException, BadLocationException
	{
		// Documents that are not an HTMLDocument produce no output at all.
		if (doc instanceof HTMLDocument)
		{
			// Return empty content if the document is only whitespace
			if (doc.getText(0, doc.getLength()).trim().length() == 0)
			{
				out.write("");
				return;
			}
			// A lone newline counts as empty content as well
			if ((doc.getText(0, doc.getLength()).trim().length() == 1)
				&& (doc.getText(0, doc.getLength()).trim().equals("\n")))
			{
				out.write("");
				return;
			}
		    // Only the pos..pos+len range is handed to the writer, and only for documents with
		    // non-blank text.
		    new OpenEndedHTMLWriter(out, (HTMLDocument) doc, pos, len).write();
		}
	}
	
   public ViewFactory getViewFactory() {
	   // Each call returns a new factory instance.
	   return new OpenEndedHTMLFactoryX();
   }
	
	private void createInputAttributeUpdated()
	{
		inputAttributeUpdater = new AttributeTracker();
	}
	
    class AttributeTracker implements CaretListener, PropertyChangeListener, Serializable
	{

		private static final long serialVersionUID = 1L;

		void updateInputAttributes(int dot, int mark, JTextComponent target)
		{
			Document doc = target.getDocument();
	
			if ((doc instanceof StyledDocument) == false)
			{
				return;
			}
	
			StyledDocument sDoc = (StyledDocument) doc;
	
			// With a selection, the earlier end of dot and mark is used.
			int insertPos = Math.min(dot, mark);
	
			currentParagraph = sDoc.getParagraphElement(insertPos);
	
			Element run;
	
			// At a paragraph start or with a selection, the run at insertPos is used. Otherwise
			// the run of the preceding character is used, so caret 5 reads offset 4 and typing
			// continues that style. max keeps offset 0 valid.
			if ((currentParagraph.getStartOffset() == insertPos) || (dot != mark))
			{
				run = sDoc.getCharacterElement(insertPos);
			} else
			{
				run = sDoc.getCharacterElement(Math.max(insertPos - 1, 0));
			}
	
			if (run != currentRun)
			{
				currentRun = run;
	
				// createInputAttributes copies the run's character attributes into the kit's input
				// attribute set, which typed text picks up.
				createInputAttributes(currentRun, getInputAttributes());
			}
		}
	
		// --- PropertyChangeListener methods ---------------------------
	
		public void propertyChange(PropertyChangeEvent evt)
		{
			Object newValue = evt.getNewValue();
			Object source = evt.getSource();
			// Only property changes whose new value is a Document, such as a replaced document,
			// reset the tracking to offset 0.
			if ((source instanceof JTextComponent) && (newValue instanceof Document))
			{
				updateInputAttributes(0, 0, ((JTextComponent) source));
			}
		}
	
		// --- CaretListener methods ------------------------------------
	
		public void caretUpdate(CaretEvent e)
		{
			updateInputAttributes(e.getDot(), e.getMark(), (JTextComponent) e.getSource());
		}
	}

    public static class OpenEndedHTMLFactoryX extends HTMLEditorKit.HTMLFactory implements ViewFactory {
    	
    	public View create(Element e) {
    	    View v = super.create(e);

    	    if (v instanceof ParagraphView) {
    	    	try {
    	    		// The FlowView's private strategy field is replaced by reflection. On any
    	    		// failure the error is logged and the view keeps its default strategy.
    	    		Field field =  FlowView.class.getDeclaredField("strategy");
    	    		field.setAccessible(true);
    	    		field.set(v,  new OpenEndedFlowStrategy());
	    		} catch (Exception ex) {
	    			TestWizard.logError(ex);
	    			JavaUtil.logSevere(logger, "Exception in the fix for OE carriage return freezing issue.");
	    		}
	    	}
    	    
    	    return v;
    	}
    }
    
    public static class OpenEndedFlowStrategy extends FlowView.FlowStrategy {
    	public void layout(FlowView view) {
    		// Marks the whole paragraph's layout invalid along its axis before the normal flow
    		// runs.
    		view.layoutChanged(view.getAxis());
    	    super.layout(view);
    	}
    }
    
    public static class CursorController extends MouseInputAdapter implements Serializable
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void mouseEntered(MouseEvent e) 
		{
		    // The event source must be a JTextPane, as the cast requires.
		    Cursor cursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
		    ((JTextPane)e.getSource()).setCursor(cursor);
		}
	
		@Override
		public void mouseExited(MouseEvent e) 
		{
		    Cursor cursor = Cursor.getDefaultCursor();
		    ((JTextPane)e.getSource()).setCursor(cursor);
		}
	
		@Override
		public void mouseMoved(MouseEvent e) 
		{}
	
    }	
    
}
