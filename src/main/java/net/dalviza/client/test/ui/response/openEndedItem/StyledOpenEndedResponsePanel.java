/*
 * Provides a Swing editor panel for an open-ended answer that holds HTML text, limits its length
 * and offers edit and style menus, a toolbar, a right-click menu and undo/redo. The constructor
 * creates the kit, document and pane, then init wires everything together. The order inside init
 * matters: editor must exist before initializeToolbar asks it for the style toggles, and the
 * toolbar buttons must exist before resetUndoManager, because the update methods enable or disable
 * them. One UndoManager is fed by UndoHandler and read by UndoAction and RedoAction, which refresh
 * each other and the toolbar buttons. The paste menu item, the toolbar paste button and Ctrl+V all
 * end in pasteAction, and the "showOpenEndedToolsAndMenu" setting decides whether the menus and
 * toolbar are shown.
 */
package net.dalviza.client.test.ui.response.openEndedItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.utilities.DocumentSizeFilter;
import net.dalviza.client.utilities.WizardFont;
import net.dalviza.client.utilities.input.InputUtil;
import net.dalviza.client.utilities.java.JavaUtil;

/**
 * This Panel is for Free Response Item. The panel accepts HTML text.
 * All text manipulation features for free response items are found in the class.
 * 
 */

public class StyledOpenEndedResponsePanel extends OpenEndedResponsePanel implements ActionListener, MouseListener {
	/**
	 * Receives the severe messages written when reading the clipboard or clearing the text fails.
	 */
	private static Logger logger = Logger.getLogger(StyledOpenEndedResponsePanel.class.getName());
	private HTMLDocument document;
	private OpenEndedEditorPane textPane;
	private OpenEndedHTMLEditorKit editorKit;
	private static final long serialVersionUID = 1L;
	protected SmallToggleButton toolbarBold;
	protected SmallToggleButton toolbarItalic;
	protected SmallToggleButton toolbarUnderline;
	private JPopupMenu contextMenu;
	private JToolBar toolBar;
	private JButton toolBarUndo;
	private JButton toolBarRedo;
	private JButton toolBarCut;
	private JButton toolBarCopy;
	private JButton toolBarPaste;
	private JMenu styleMenu;
	private JMenu editMenu;
	protected ActionListener listener;
	private Toolkit tk;
	protected UndoableEditListener undoHandler = new UndoHandler();
	/**
	 * Single edit history shared by UndoHandler, UndoAction and RedoAction.
	 */
	protected UndoManager undo = new UndoManager();
	/**
	 * Both actions are created at field setup so init can hand them to menu items; their update
	 * methods touch toolBarUndo and toolBarRedo, which stay null until initializeToolbar runs.
	 */
	private UndoAction undoAction = new UndoAction();
	private RedoAction redoAction = new RedoAction();
	/**
	 * DefaultEditorKit text actions act on the text component that fired the event or has focus,
	 * so one instance serves the menu, the context menu and the toolbar.
	 */
	private Action cutAction = new DefaultEditorKit.CutAction();
	private Action copyAction = new DefaultEditorKit.CopyAction();
	/**
	 * Supplies the style menu and the bold, italic and underline toggles, so it must be assigned
	 * before initializeToolbar.
	 */
	private OpenEndedMTItems editor;
	
	/**
	 * Creates the panel with the given character limit; a non-positive limit
	 * falls back to the configured default.
	 */
	public StyledOpenEndedResponsePanel(int noOfChars) {
		// The kit creates the document and the pane is built on both before init configures them.
		editorKit = new OpenEndedHTMLEditorKit();
		document = (HTMLDocument) editorKit.createDefaultDocument();
		textPane = new OpenEndedEditorPane(document, editorKit);	
		init(noOfChars);
	}
	
	/**
	 * Gets the component to be returned
	 */
	@Override
	public JComponent getEditorComponent() {
		return textPane;
	}
	
	/**
	 * Applies the answer font, size and colour to the whole document of the pane.
	 */
	protected static void SetPanelAttributes(OpenEndedEditorPane pane) {
		// The pane's input attributes are changed in place, so text typed later also gets this
		// font, size and black colour.
		MutableAttributeSet attr = pane.getInputAttributes();
		StyleConstants.setFontFamily(attr, WizardFont.answerFontfamily());
		StyleConstants.setFontSize(attr, Integer.valueOf(WizardFont.answerFontSize()));
		StyleConstants.setForeground(attr, Color.black);
		StyledDocument doc = pane.getStyledDocument();
		// With replace set to false the attributes are merged, so bold or italic runs keep those
		// traits; the extra 1 reaches the document's closing newline, for example 10 characters
		// give the range 0 to 11.
		doc.setCharacterAttributes(0, doc.getLength() + 1, attr, false);
	}
	
	/**
	 * Builds the text pane, its length limit, key bindings, menus and toolbar.
	 */
	private void init(int noOfChars) {		
		this.setLayout(new BorderLayout());
		textPane.setPreferredSize(new Dimension(200, 400));
		textPane.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		textPane.setContentType("text/html");
		StyledDocument doc = textPane.getStyledDocument();
		SetPanelAttributes(textPane);
		int length = 0;
		// The filter limit is one above the requested count, for example 500 gives 501; zero or a
		// negative count reads the setting instead, and a non-numeric setting makes parseInt
		// throw.
		if (noOfChars > 0) {
			length = noOfChars + 1;
		} else {
			length = Integer.parseInt(TestResources.getString("openEndedResponseItemSize")) + 1;
		}
		// The size filter is installed only when the document is an AbstractDocument.
		if (doc instanceof AbstractDocument) {
			((AbstractDocument)doc).setDocumentFilter(new DocumentSizeFilter(length));
		}
        
        JMenuBar menuBar = new JMenuBar();
		editMenu = new JMenu("Edit");
		styleMenu = new JMenu("Style");
		// These items share the action objects with the context menu, so their enabled state and
		// names stay in step.
		JMenuItem undo = new JMenuItem(undoAction);
		JMenuItem redo = new JMenuItem(redoAction);
		JMenuItem cut = new JMenuItem(cutAction);
		JMenuItem copy = new JMenuItem(copyAction);	
		JMenuItem paste = new JMenuItem("Paste");
		paste.addActionListener(this);
		KeyStroke ksPasteKeyStroke =
		        KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK);
		// Ctrl+V pastes only when the tools setting is "true"; otherwise the key does nothing.
		Action ksPasteAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent evt) {
				String showOETools = TestResources.getString("showOpenEndedToolsAndMenu");
				
				if(showOETools.equalsIgnoreCase("true")){
					pasteAction();
				}
				
			}
		};
		//this will be used if show open ended tools and menu is set to false.
		KeyStroke ksCopyKeyStroke = null;
		KeyStroke ksCutKeyStroke = null;
		Action ksCopyAction = null;
		Action ksCutAction = null;
		// With the tools hidden, Ctrl+C and Ctrl+X are given actions that do nothing.
		if(TestResources.getString("showOpenEndedToolsAndMenu").equalsIgnoreCase("false")){
			 ksCopyKeyStroke =
			        KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
			 ksCopyAction = new AbstractAction() {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent evt) {
					//ignore
				}
			};
			ksCutKeyStroke =
			        KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK);
			ksCutAction = new AbstractAction() {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent evt) {
					//ignore
				}
			};
		}
		
		InputUtil.disableBlockedKeys(textPane);
		InputMap inputMap = textPane.getInputMap(JComponent.WHEN_FOCUSED);
		ActionMap actionMap = textPane.getActionMap();
        // The new action is stored under the key the focused input map already binds to the
        // stroke, so every other stroke bound to that key gets the new action too.
        actionMap.put(inputMap.get(ksPasteKeyStroke), ksPasteAction);
		if(TestResources.getString("showOpenEndedToolsAndMenu").equalsIgnoreCase("false")){
			actionMap.put(inputMap.get(ksCopyKeyStroke), ksCopyAction);
			actionMap.put(inputMap.get(ksCutKeyStroke), ksCutAction);
		}
		
		// The item text doubles as the action command that actionPerformed compares against.
		JMenuItem selectAll = new JMenuItem("SelectAll");
		selectAll.addActionListener(this);
		// Setting text after construction replaces the name copied from the action.
		cut.setText("Cut");
		copy.setText("Copy");
		paste.setText("Paste");
		editMenu.add(undo);
		editMenu.add(redo);
		editMenu.addSeparator();
		editMenu.add(cut);
		editMenu.add(copy);
		editMenu.add(paste);
		editMenu.addSeparator();
		editMenu.add(selectAll);
		
		editor = new OpenEndedMTItems(this.textPane, doc, editorKit);
		// The style menu comes from editor, replacing the menu created above.
		styleMenu = editor.createStyleMenu();
		
		menuBar.setBackground(new Color(213, 209, 202));
		menuBar.add(editMenu);
		menuBar.add(styleMenu);
		

		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		// The popup menu always exists, but it is filled and hooked to the mouse only when the
		// tools setting is "true".
		contextMenu = new JPopupMenu();
		if(TestResources.getString("showOpenEndedToolsAndMenu").equalsIgnoreCase("true")){
			initializeContextMenu();
			textPane.addMouseListener(new FreeResponseRightClickListener());
		}
		
		// The toolbar is built even when hidden, since the undo and redo updates enable its
		// buttons and would fail on null fields.
		initializeToolbar();
		
		((AbstractDocument) textPane.getDocument()).addUndoableEditListener(new UndoHandler());
		// Starts with an empty history and brings the menu and toolbar undo/redo states into line
		// with it.
		resetUndoManager();

		//Add components to the free response panel
		JScrollPane scrollPane = new JScrollPane(textPane);
		scrollPane.setBorder(new LineBorder(TestResources.getColor("OEMultilineBorderColor"), 1));

		JPanel rtfPane = new JPanel();
		rtfPane.setLayout(new BorderLayout());

		// The menu bar goes in this panel's north and the toolbar in the inner panel's north, so
		// the menu sits above the toolbar above the text.
		if(TestResources.getString("showOpenEndedToolsAndMenu").equalsIgnoreCase("true")){
			rtfPane.add(toolBar, BorderLayout.NORTH);
			add(menuBar, BorderLayout.NORTH);
		}
		rtfPane.add(scrollPane, BorderLayout.CENTER);
		add(rtfPane, BorderLayout.CENTER);
	}
	
	/**
	 * This method will set the response to be displayed in Open Ended, including the styling/formatting
	 */
	@Override
	public void setResponse(String response) {
		// A null or empty response keeps the current content, but the answer font, size and colour
		// are reapplied either way.
		if (response != null && !response.equals("")) {
			textPane.setText(response);
		}
		SetPanelAttributes(textPane);
	}
	/*
	 * 
	 *  The following functions displays the menu item on Free Response Panel
	 * 
	 */
	/**
	 * Event handler for menu item selection.
	 */
	public void actionPerformed(ActionEvent evt) {
		String arg = evt.getActionCommand();
		// The command matches the item text; a null command would throw here.
		if (arg.compareTo("SelectAll") == 0){
			selectAll();
		} else if (arg.compareTo("Paste") == 0) {
			pasteAction();
		}
	}

	/**
	 * Required mouse listener functions for Paste Icon.
	 */
	
	public void mouseClicked(MouseEvent me) {
		// The paste button has no action, so its clicks arrive here and are turned into a "Paste"
		// command.
		if (me.getSource() == toolBarPaste) {
			actionPerformed(new ActionEvent(me.getSource(), me.getID(), "Paste"));
		}	
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Selects all the text in the text pane
	 */
	private void selectAll() {
		// Focus is requested first so the selection is shown.
		textPane.requestFocus();
		textPane.selectAll();
	}
	
	
	/**
	 * Pastes clipboard contents into the editor pane. Plain text on the clipboard
	 * is put back as a plain string selection before pasting.
	 */
	protected void pasteAction() {
		String html = null;
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		final Transferable contents = clipboard.getContents(this);
		if (contents != null) {
			// Putting the read string back as a StringSelection leaves only plain-text flavours on
			// the clipboard, so the pane pastes plain text.
			if (contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				try {
					html = (String) contents.getTransferData(DataFlavor.stringFlavor);
					if (html != null) {
						StringSelection string = new StringSelection(html);
						clipboard.setContents(string, string);
					}
				} catch (Exception ex) {
					// A failed read is logged and the paste still goes ahead with the unchanged
					// clipboard.
					JavaUtil.logSevere(logger, "Exception when reading the clipboard text: " + ex.getMessage());
				}
			}
			// Nothing is pasted when the clipboard returns null contents.
			textPane.paste();
		}
	}

	/**
	 * Resets the UndoManager. Also resets the Undo and Redo menu items' state.
	 */
	protected void resetUndoManager() {
		undo.discardAllEdits();
		undoAction.update();
		redoAction.update();
	}
	
	
	/**
	 * Initializes the context menu items.
	 */
	private void initializeContextMenu() {
		// New menu items are needed because a component has only one parent; they reuse the shared
		// actions.
		JMenuItem undo = new JMenuItem(undoAction);
		JMenuItem redo = new JMenuItem(redoAction);
		JMenuItem cut = new JMenuItem(cutAction);
		JMenuItem copy = new JMenuItem(copyAction);	
		JMenuItem paste = new JMenuItem("Paste");
		paste.addActionListener(this);
		JMenuItem selectAll = new JMenuItem("SelectAll");
		selectAll.addActionListener(this);
		cut.setText("Cut");
		copy.setText("Copy");
		paste.setText("Paste");
		contextMenu.add(undo);
		contextMenu.add(redo);
		contextMenu.addSeparator();
		contextMenu.add(cut);
		contextMenu.add(copy);
		contextMenu.add(paste);
		contextMenu.addSeparator();
		contextMenu.add(selectAll);
	}

	/**
	 * Initializes the toolbar items.
	 */
	private void initializeToolbar() {
		toolBarUndo = new JButton();
		toolBarRedo = new JButton();
		toolBarCut = new JButton();
		toolBarCopy = new JButton();
		toolBarPaste = new JButton();
		tk = Toolkit.getDefaultToolkit();
		// Wrapping undoAction in a nameless action keeps the button icon-only; its enabled state
		// is instead set by hand here and in update.
		toolBarUndo.setAction(new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent event) {
				undoAction.actionPerformed(event);
			}
		});
		toolBarUndo.setEnabled(undoAction.isEnabled());
		toolBarUndo.setToolTipText("Undo");
		toolBarUndo.setIcon(new ImageIcon(tk.getImage(getClass().getResource(
				"/resources/Undo16.gif"))));
		toolBar.add(toolBarUndo);

		toolBarRedo.setAction(new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent event) {
				redoAction.actionPerformed(event);
			}

		});
		toolBarRedo.setEnabled(redoAction.isEnabled());
		toolBarRedo.setToolTipText("Redo");
		toolBarRedo.setIcon(new ImageIcon(tk.getImage(getClass().getResource(
				"/resources/Redo16.gif"))));
		toolBar.add(toolBarRedo);
		toolBar.addSeparator();

		// setAction copies the action's name, so the text is cleared afterwards to leave only the
		// icon.
		toolBarCut.setAction(cutAction);
		toolBarCut.setToolTipText("Cut");
		toolBarCut.setText("");
		toolBarCut.setIcon(new ImageIcon(tk.getImage(getClass().getResource(
				"/resources/Cut16.gif"))));
		toolBar.add(toolBarCut);

		toolBarCopy.setAction(copyAction);
		toolBarCopy.setToolTipText("Copy");
		toolBarCopy.setText("");
		toolBarCopy.setIcon(new ImageIcon(tk.getImage(getClass().getResource(
				"/resources/Copy16.gif"))));
		toolBar.add(toolBarCopy);

		toolBarPaste.setToolTipText("Paste");
		toolBarPaste.setText("");
		// Paste is driven by the mouse listener, which routes the click to mouseClicked.
		toolBarPaste.addMouseListener(this);
		toolBarPaste.setIcon(new ImageIcon(tk.getImage(getClass().getResource(
				"/resources/Paste16.gif"))));
		toolBar.add(toolBarPaste);
		
		toolBar.addSeparator();
		// The toggles come from editor and are tied to the same pane.
		toolbarBold = editor.createToolBarBold();
		toolBar.add(toolbarBold);		
		toolbarItalic = editor.createToolBarItalic();
		toolBar.add(toolbarItalic);
		toolbarUnderline = editor.createToolbarUnderline();
		toolBar.add(toolbarUnderline);

	}
	
	/**
	 * This method is used for clearing the answer of OE/SOE items
	 */
	protected void ClearText() { 
		try{
			// Removing everything goes through the document's listeners, so the clearing is
			// recorded as an undoable edit.
			textPane.getDocument().remove(0, textPane.getDocument().getLength()); 
		}catch(Exception excep) {
			JavaUtil.logSevere(logger, "Exception when clearing the text in OE/splitOE items."); 
		}	
	}
	
	/**
	 * Returns the styled OE response as the HTML text of the pane.
	 */
	protected String getStyledResponse() {
		// The kit writes the document out as HTML, so styling is kept in the returned string.
		return textPane.getText();
    }
	
    /**
     * return the response string
     */
    @Override
	public String getResponse(){
        return getStyledResponse();
    }	
    
    /**
     * This clears the OE response
     */
    @Override
	public void clearResponse(){
    	ClearText();
    }
	
	/*
	 * 
	 * Undo/Redo methods for Free Response Panel
	 *  
	 */
	/**
	 * Implements UndoableEditListener.
	 * This handler tracks undoable edits and updates Undo/Redo menu items.
	 */
	class UndoHandler implements UndoableEditListener {
		
		public void undoableEditHappened(UndoableEditEvent e) {
			// Every document edit joins the history, and both actions and buttons are refreshed
			// after it.
			undo.addEdit(e.getEdit());
			undoAction.update();
			redoAction.update();
			toolBarUndo.setEnabled(undoAction.isEnabled());
			toolBarRedo.setEnabled(redoAction.isEnabled());
		}
	}

	/**
	 * Action to undo previous action.
	 */
	class UndoAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public UndoAction() {
			super("Undo");
			this.setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			try {
				// A failed undo is printed, and both actions are still refreshed afterwards.
				undo.undo();
			} catch (CannotUndoException ex) {
				System.out.println("Unable to undo: " + ex);
				ex.printStackTrace();
			}
			update();
			redoAction.update();
		}

		/**
		 * When an undo is possible, the name becomes the manager's presentation name, such as
		 * "Undo addition", and both the action and the toolbar button are enabled.
		 */
		protected void update() {
			if (undo.canUndo()) {
				setEnabled(true);
				toolBarUndo.setEnabled(true);
				putValue(Action.NAME, undo.getUndoPresentationName());
			} else {
				setEnabled(false);
				toolBarUndo.setEnabled(false);
				putValue(Action.NAME, "Undo");
			}
		}
	}

	/**
	 * Action to redo next action in the que.
	 */
	class RedoAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public RedoAction() {
			super("Redo");
			this.setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			try {
				// A failed redo is printed to standard error, and both actions are still refreshed
				// afterwards.
				undo.redo();
			} catch (CannotRedoException ex) {
				System.err.println("Unable to redo: " + ex);
				ex.printStackTrace();
			}
			update();
			undoAction.update();
		}

		/**
		 * Mirrors UndoAction.update for the redo side, with "Redo" as the fallback name.
		 */
		protected void update() {
			if (undo.canRedo()) {
				setEnabled(true);
				toolBarRedo.setEnabled(true);
				putValue(Action.NAME, undo.getRedoPresentationName());
			} else {
				setEnabled(false);
				toolBarRedo.setEnabled(false);
				putValue(Action.NAME, "Redo");
			}
		}
	}
	/**
	 * Class for the RightClick Event Listener.
	 */
	private class FreeResponseRightClickListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			// Platforms differ on whether the popup trigger comes with press or release, so both
			// events are checked.
			if (e.isPopupTrigger()) {
				contextMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			mousePressed(e);
		}
	}

	
}
