/*
 * Keeps bold, italic and underline toolbar toggles and check-box menu items in step with a styled
 * text pane, and applies these styles to the pane. Caret moves call showAttributes, which copies
 * the styles of the character left of the caret onto the controls while skipUpdate is set, so
 * setAttributeSet ignores that pass. Toolbar clicks apply their attribute directly. Menu items go
 * through updateTextPane, which treats the menu state as the source and pushes any difference to
 * the toolbar and the text. The three toolbar creators and createStyleMenu must all run before the
 * caret moves, because these methods read every control field.
 */
package net.dalviza.client.test.ui.response.openEndedItem;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class OpenEndedMTItems {

	protected StyledDocument m_doc;

	protected OpenEndedHTMLEditorKit m_kit;

	protected SmallToggleButton toolbarBold, toolbarItalic, toolbarUnderline;

	protected JCheckBoxMenuItem boldMenuItem, italicMenuItem, underlineMenuItem;

	protected JMenu styleMenu;

	/**
	 * Overwritten by each toolbar creator, so it holds only the listener created last.
	 */
	protected ActionListener listener;

	private Toolkit tk = Toolkit.getDefaultToolkit();

	protected OpenEndedEditorPane textPane;

	/**
	 * Set only during showAttributes, so control updates made there do not write attributes back
	 * into the document.
	 */
	protected boolean skipUpdate;

	/**
	 * focusStart and focusFinish stay -1 until the pane first loses focus. If the pane has never
	 * had focus, both are equal, so styling goes to the input attributes.
	 */
	protected int focusStart = -1;

	protected int focusFinish = -1;

	/**
	 * Records the selection on focus loss, so setAttributeSet can still style it while the pane
	 * lacks focus.
	 */
	public void focusLt() {
		focusStart = textPane.getSelectionStart();
		focusFinish = textPane.getSelectionEnd();
	}

	public void focusGd() {

	}

	public OpenEndedMTItems() {
	}

	public OpenEndedMTItems(OpenEndedEditorPane openEndedTextPane,
			StyledDocument m_doc, OpenEndedHTMLEditorKit m_kit) {
		textPane = openEndedTextPane;
		this.m_doc = m_doc;
		this.m_kit = m_kit;
		// Every caret move refreshes the controls from the text at the new position.
		openEndedTextPane.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent ce) {
				showAttributes(ce.getDot());
			}
		});
		openEndedTextPane.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent fe) {
				focusGd();
			}

			public void focusLost(FocusEvent fe) {
				focusLt();
			}

		});
	}

	protected JMenu createStyleMenu() {

		ActionListener lst = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateTextPane();
			}
		};
		styleMenu = new JMenu("Style");

		boldMenuItem = new JCheckBoxMenuItem("Bold");
		underlineMenuItem = new JCheckBoxMenuItem("Underline");
		italicMenuItem = new JCheckBoxMenuItem("Italic");

		boldMenuItem.setMnemonic('B');
		boldMenuItem.setSelected(false);
		boldMenuItem.addActionListener(lst);
		boldMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B,
				InputEvent.CTRL_DOWN_MASK));

		italicMenuItem.setMnemonic('I');
		italicMenuItem.setSelected(false);
		italicMenuItem.addActionListener(lst);
		italicMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I,
				InputEvent.CTRL_DOWN_MASK));

		underlineMenuItem.setMnemonic('U');
		underlineMenuItem.setSelected(false);
		underlineMenuItem.addActionListener(lst);
		underlineMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U,
				InputEvent.CTRL_DOWN_MASK));

		styleMenu.add(boldMenuItem);
		styleMenu.add(italicMenuItem);
		styleMenu.add(underlineMenuItem);

		return styleMenu;
	}

	protected void showAttributes(int p) {

		skipUpdate = true;
		// Uses p - 1, the character before the caret, because that is the style typed text
		// continues. At p = 3 it reads the character at offset 2.
		Element element = m_doc.getCharacterElement(p - 1);
		AttributeSet attrs = element.getAttributes();

		boolean boldSelected = StyleConstants.isBold(attrs);
		// A control is touched only when it disagrees with the text. Toolbar and menu are set
		// together, so they match afterwards.
		if (boldSelected != toolbarBold.isSelected()) {
			toolbarBold.setSelected(boldSelected);
			boldMenuItem.setSelected(boldSelected);
		}
		boolean italicSelected = StyleConstants.isItalic(attrs);
		if (italicSelected != toolbarItalic.isSelected()) {
			toolbarItalic.setSelected(italicSelected);
			italicMenuItem.setSelected(italicSelected);
		}
		boolean underlineSelected = StyleConstants.isUnderline(attrs);
		if (underlineSelected != toolbarUnderline.isSelected()) {
			toolbarUnderline.setSelected(underlineSelected);
			underlineMenuItem.setSelected(underlineSelected);
		}
		skipUpdate = false;
	}

	protected void setAttributeSet(AttributeSet attr) {
		if (skipUpdate) {
			return;
		}
		int xStart = textPane.getSelectionStart();
		int xFinish = textPane.getSelectionEnd();
		// Without focus, the live selection is not used and the bounds saved at the last focus
		// loss are used instead.
		if (!textPane.hasFocus()) {
			xStart = focusStart;
			xFinish = focusFinish;
		}
		if (xStart != xFinish) {
			// With a range, the attribute is merged into it (replace is false), so bold added to
			// italic text keeps the italics.
			m_doc.setCharacterAttributes(xStart, xFinish - xStart, attr, false);
		} else {
			// With no selection, the attribute joins the kit's input attributes, so only text
			// typed next takes the style.
			MutableAttributeSet inputAttributes = m_kit.getInputAttributes();
			inputAttributes.addAttributes(attr);
		}
	}

	/**
	 * The same image is loaded for both button states. The listener copies the toolbar state to
	 * the menu item before calling updateTextPane, so that call finds no difference and only
	 * repaints.
	 */
	protected SmallToggleButton createToolBarBold() {
		ImageIcon img120 = new ImageIcon(tk
				.getImage(getClass().getResource("/resources/Bold16.gif")));
		ImageIcon img122 = new ImageIcon(tk
				.getImage(getClass().getResource("/resources/Bold16.gif")));

		toolbarBold = new SmallToggleButton(false, img120, img122, "Bold");

		listener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				boolean selected = toolbarBold.isSelected();
				boldMenuItem.setSelected(selected);
				SimpleAttributeSet attr = new SimpleAttributeSet();
				StyleConstants.setBold(attr, selected);
				setAttributeSet(attr);
				updateTextPane();
			}
		};
		toolbarBold.addActionListener(listener);
		return toolbarBold;
	}

	protected SmallToggleButton createToolBarItalic() {
		ImageIcon img121 = new ImageIcon(tk
				.getImage(getClass().getResource("/resources/Italic16.gif")));
		ImageIcon img124 = new ImageIcon(tk
				.getImage(getClass().getResource("/resources/Italic16.gif")));

		toolbarItalic = new SmallToggleButton(false, img121, img124, "Italic");

		listener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				italicMenuItem.setSelected(toolbarItalic.isSelected());
				SimpleAttributeSet attr = new SimpleAttributeSet();
				StyleConstants.setItalic(attr, toolbarItalic.isSelected());
				setAttributeSet(attr);
				updateTextPane();
			}
		};
		toolbarItalic.addActionListener(listener);

		return toolbarItalic;
	}

	protected SmallToggleButton createToolbarUnderline() {
		ImageIcon img123 = new ImageIcon(tk.getImage(getClass().getResource(
				"/resources/Underline16.gif")));
		ImageIcon img125 = new ImageIcon(tk.getImage(getClass().getResource(
				"/resources/Underline16.gif")));

		toolbarUnderline = new SmallToggleButton(false, img123, img125,
				"Underline");

		listener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				underlineMenuItem.setSelected(toolbarUnderline.isSelected());
				SimpleAttributeSet attr = new SimpleAttributeSet();
				StyleConstants.setUnderline(attr, toolbarUnderline.isSelected());
				setAttributeSet(attr);
				updateTextPane();
			}
		};
		toolbarUnderline.addActionListener(listener);

		return toolbarUnderline;
	}

	/**
	 * Menu items lead here. For example, Ctrl+B turns boldMenuItem on while toolbarBold is off, so
	 * the toolbar is switched on and Bold=true is applied through setAttributeSet.
	 */
	protected void updateTextPane() {
		boolean bold = boldMenuItem.isSelected();
		boolean italic = italicMenuItem.isSelected();
		boolean underline = underlineMenuItem.isSelected();

		if (toolbarBold.isSelected() != bold) {
			toolbarBold.setSelected(bold);
			SimpleAttributeSet attr = new SimpleAttributeSet();
			StyleConstants.setBold(attr, bold);
			setAttributeSet(attr);
		}

		if (toolbarItalic.isSelected() != italic) {

			toolbarItalic.setSelected(italic);
			SimpleAttributeSet attr = new SimpleAttributeSet();
			StyleConstants.setItalic(attr, italic);
			setAttributeSet(attr);
		}

		if (toolbarUnderline.isSelected() != underline) {
			toolbarUnderline.setSelected(underline);
			SimpleAttributeSet attr = new SimpleAttributeSet();
			StyleConstants.setUnderline(attr, underline);
			setAttributeSet(attr);
		}
		textPane.repaint();

	}
}
