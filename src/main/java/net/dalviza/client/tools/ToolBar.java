package net.dalviza.client.tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.dalviza.client.TestWizard;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.screens.ScreenLoader;
import net.dalviza.client.test.TestEngine;
import net.dalviza.client.test.ui.response.ResponsePanelView;
import net.dalviza.client.tools.calculator.CalculatorToolbarItemManager;
import net.dalviza.client.tools.crossoff.CrossoffToolbarItemManager;
import net.dalviza.client.tools.highlighter.HighlighterToolbarItemManager;
import net.dalviza.client.tools.magnifier.MagnifierToolbarItemManager;
import net.dalviza.client.tools.misc.DirectionsToolbarItemManager;
import net.dalviza.client.tools.misc.FormulaToolbarItemManager;
import net.dalviza.client.tools.misc.InteractivesToolbarItemManager;
import net.dalviza.client.tools.scratchpad.ScratchPadToolbarItemManager;
import net.dalviza.client.tools.texttracker.TextTrackerController;
import net.dalviza.client.tools.texttracker.TextTrackerToolbarItemManager;
import net.dalviza.client.tools.tts.TtsToolbarItemManager;
import net.dalviza.client.tools.utensils.UtensilsToolbarItemManager;
import net.dalviza.client.utilities.input.FocusPainter;
import net.dalviza.client.utilities.input.KeyboardShortcutManager;
import net.dalviza.client.utilities.java.JavaUtil;
import net.dalviza.client.utilities.java.NumberUtil;
import net.dalviza.client.utilities.ui.MenuItem;
import net.dalviza.client.utilities.ui.PopupMenu;

// .....................................................................
/**
 * ToolBar is a wizard toolbar, held by a wizard panel. It gets all the tools
 * that are available to the user, releivant to a specific test, and displays
 * them as buttons on the toolbar.
 * 
 */
public class ToolBar extends JPanel
{
    private static final long serialVersionUID = 1L;

    /** Logger. */
    private static Logger logger = Logger.getLogger(ToolBar.class.getName());

    // tool bar buttons
    // ------------------------------------------------------------------
    /** The toolbar layout. */
    FlowLayout layout;

    /** A tool manager, that holds all the tools enabled for this test. */
    private ToolManager toolManager;

    /** A tool bar button. */
    protected JToggleButton defaultCursorButton;

    /** A tool bar button. */
    protected JToggleButton highlightButton;

    /** A tool bar button. */
    protected JToggleButton utensilsButton;

    /** A tool bar button. */
    protected JToggleButton formulaButton;

    /** A tool bar button. */
    protected JToggleButton interactivesButton;

    /** A tool bar button. */
    protected JToggleButton calcButton;

    /** A tool bar button. */
    protected JToggleButton directionsButton;

    /** A tool bar button. */
    protected JToggleButton crossOffButton;

    /** A tool bar button. */
    protected JToggleButton magnifierButton;

    /** A tool bar button. */
    protected JToggleButton textTrackerButton;

    /** A tool bar button. */
    protected JToggleButton scratchPadButton;

    /** A tool bar button. */
    protected JButton ttsPausePlayButton;

    /** A tool bar button. */
    protected JButton ttsStopButton;

    /**
     * A list of all the tool bar button menu managers, for menus with multiple
     * tools.
     */
    private static ArrayList<DropDownMenuManager> menuManagers = new ArrayList<DropDownMenuManager>();

    /** The previously selected button, before the default tool was selected. */
    private JToggleButton previousNonDefaultSelection;

    /** The test engine this toolbar runs under. */
    private TestEngine testEngine;

    /** Current directions text. */
    private String directions;

    /** An array of buttons that can only select 1 at a time. */
    private ArrayList<ToolbarButtonData> exclusiveToolbarButtonData = new ArrayList<ToolbarButtonData>();

    /** An array of buttons that are independent of all buttons. */
    private ArrayList<ToolbarButtonData> independentToolbarButtonData = new ArrayList<ToolbarButtonData>();

    /** The index of the currently armed exclusive button. */
    private int currentExclusiveButtonIndex = 0;

    // ------------------------------------------------------------------------
    /**
     * @param testEngine
     * @param directions
     * @param toolManager
     * @param focusPainter
     */
    public ToolBar(TestEngine testEngine, String directions, ToolManager toolManager,
            FocusPainter focusPainter)
    {
        this.testEngine = testEngine;
        this.directions = directions;
        this.toolManager = toolManager;

        // Store the references to the classes within this wizard panel that are
        // to be
        // created via the XML description.
        Hashtable<String, Class<?>> beanLookupTable = new Hashtable<String, Class<?>>();
        // ScreenLoader creates the "mytoolbar" element from this table. The button fields are
        // filled from the XML, and any button not described there stays null, which is why
        // initComponents checks each one for null.
        beanLookupTable.put("mytoolbar", ToolBar.class);

        // Create the factory for creating the panel from it's XML description.
        ScreenLoader factory = new ScreenLoader(this, beanLookupTable);

        // Describe the XML file for this panel.
        URL url = this.getClass().getResource(TestResources.getString("toolBarXMLFile"));

        // A load failure is logged and the wizard is asked to exit. initComponents still follows
        // in this constructor.
        try
        {
            // Load the panel with data from the description (if any).
            factory.insert(url, this);
        }
        catch (Exception e)
        {
            TestWizard.logError(e);
            e.printStackTrace();
            JavaUtil.logSevere(logger, "Exception when trying to load xml file.");
            TestWizard.exitWizard();
        }

        // Init components.
        initComponents(focusPainter);

        // Init previous state set-up.
        previousNonDefaultSelection = null;
    }

    /**
     * Add a drop down menu to the menu managers list.
     */
    public static void addMenuManager(DropDownMenuManager menuManager)
    {
        menuManagers.add(menuManager);
    }

    /**
     * @return The drop down menu managers list.
     */
    public static ArrayList<DropDownMenuManager> getMenuManagers()
    {
        // Returns the live shared list, not a copy, so changes made by the caller affect every
        // toolbar.
        return menuManagers;
    }

    /**
     * @return The default cursor button.
     */
    public JToggleButton getDefaultCursorButton()
    {
        return defaultCursorButton;
    }

    /**
     * Un-select the default cursor button.
     */
    public void unSelectDefaultCursor(JToggleButton previousButton)
    {
        // Un-select previous.
        if (previousNonDefaultSelection != null)
            previousNonDefaultSelection.setSelected(false);
        // Only the visual selection changes here. No manager is activated or deactivated, and
        // currentExclusiveButtonIndex is left as it was. Each call clears the button remembered by
        // the previous call before it stores the new one.
        previousNonDefaultSelection = previousButton;
        defaultCursorButton.setSelected(false);
    }

    /**
     * An accessor method for the tools in the tool manager.
     * 
     * @return The ToolManager this toolbar uses.
     */
    public ToolManager getToolManager()
    {
        return toolManager;
    }

    /**
     * Accessor.
     * 
     * @return The testEngine this toolbar is running under.
     */
    public TestEngine getTestEngine()
    {
        return testEngine;
    }

    /**
     * Update all tools.
     */
    public void updateTools(ResponsePanelView responsePanel)
    {
        // Intentionally empty.
    }

    /**
     * Refresh the availability and visibility of the buttons on the tool bar.
     */
    public void refresh()
    {
        // Show or hide the appropriate tool bar buttons.
        Iterator<ToolbarButtonData> iterator = exclusiveToolbarButtonData.iterator();
        while (iterator.hasNext())
        {
            ToolbarButtonData data = iterator.next();
            // Visibility comes from each manager's isApplicable and overrides any earlier
            // showXButton call. The default cursor's manager always returns true, so that button
            // is never hidden here.
            data.button.setVisible(data.manager.isApplicable());
        }
        iterator = independentToolbarButtonData.iterator();
        while (iterator.hasNext())
        {
            ToolbarButtonData data = iterator.next();
            data.button.setVisible(data.manager.isApplicable());
        }
    }

    /**
     * Set the formula button visible state.
     */
    public void showFormulaButton(boolean show)
    {
        formulaButton.setVisible(show);
    }

    /**
     * Set the directions button. visible state.
     */
    public void showDirectionsButton(boolean show)
    {
        directionsButton.setVisible(show);
    }

    /**
     * Set the highlight button visible state.
     */
    public void showHighlightButton(boolean show)
    {
        highlightButton.setVisible(show);
    }

    /**
     * Sets the visibility of the utensils button.
     * @param visible The new visibility of the button.
     */
    public void setUtensilsButtonVisible(boolean visible) {
        utensilsButton.setVisible(visible);
    }

    /**
     * Set the default cursor button.
     */
    public void showDefaultCursorButton(boolean show)
    {
        defaultCursorButton.setVisible(show);
    }

    /**
     * Set the magnifier button.
     */
    public void showMagnifierButton(boolean show)
    {
        magnifierButton.setVisible(show);
    }

    /**
     * Toggle the interactives button visible state.
     * 
     * @param show
     *            The visibility state of the button.
     */
    public void showInteractivesButton(boolean show)
    {
        interactivesButton.setVisible(show);
    }

    /**
     * Get the interactives button.
     * 
     * @return The interactives button.
     */
    public JToggleButton getInteractivesButton()
    {
        return interactivesButton;
    }

    /**
     * Toggle the calc button visible state.
     * 
     * @param show
     *            The visibility state of the button.
     */
    public void showCalcButton(boolean show)
    {
        calcButton.setVisible(show);
    }

    /**
     * Get the calculator button.
     * 
     * @return The calculator button.
     */
    public JToggleButton getCalculatorButton()
    {
        return calcButton;
    }

    /**
     * Set the crossoff button visible state.
     */
    public void showCrossOffButton(boolean show)
    {
        crossOffButton.setVisible(show);
    }

    /**
     * Set the text tracker button visible state.
     */
    public void showTextTrackerButton(boolean show)
    {
        textTrackerButton.setVisible(show);
    }

    /**
     * Set the TTS control buttons visible state.
     */
    public void showTTSControls(boolean show)
    {
        ttsPausePlayButton.setVisible(show);
        ttsStopButton.setVisible(show);
    }

    /**
     * Enable or disable both TTS control buttons.
     * 
     * @param on
     *            State of icons.
     */
    public void enableTtsControls(boolean on)
    {
        ttsPausePlayButton.setEnabled(on);
        ttsStopButton.setEnabled(on);
    }

    /**
     * Show play tool bar button.
     * 
     * @param play
     *            True for play.
     */
    public void showPlayTtsButton(boolean play)
    {
        // Selected means the button is in its "Play" state, and the action command is changed to
        // match.
        ttsPausePlayButton.setSelected(play);
        ttsPausePlayButton.setActionCommand(play ? "Play" : "Pause");
    }

    /**
     * Set the notepad button visible state.
     */
    public void showNotepadButton(boolean show)
    {
        scratchPadButton.setVisible(show);
    }

    /**
     * Accessor to the directions tool bar button.
     */
    public JToggleButton getDirectionButton()
    {
        return directionsButton;
    }

    /**
     * Select the default cursor and un-select all other buttons.
     */
    public void resetToolbar()
    {
        // The order is: default cursor first, which ends any active exclusive tool, then the
        // independent tools, then the tool manager's own state. refresh comes last so visibility
        // reflects the cleared state.
        selectDefaultCursor();
        deselectIndependentButtons();

        // clear all tool controlled items
        toolManager.clearTools();
        refresh();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("serial")
    private void initComponents(FocusPainter focusPainter)
    {
        KeyboardShortcutManager shortcutManager = testEngine.getTestUiComponents()
                .getShortcutManager();
        shortcutManager.registerComponent(this, "Toolbar");

        // --- "default cursor" button ---
        try
        {
            // Assign exclusively to be the default cursor.
            defaultCursorButton.setBorderPainted(false);
            defaultCursorButton.setToolTipText(TestResources.getString("defaultCursorToolTip"));
            defaultCursorButton.setSelected(true);
            defaultCursorButton.setVisible(true);
            defaultCursorButton.addFocusListener(focusPainter);
            addMutuallyExclusiveToolbarButton(defaultCursorButton, new ToolbarItemManager()
            {
                public void activated()
                {
                    // don't need special handling; this is the default cursor
                }

                public void deactivated()
                {
                    // don't need special handling; this is the default cursor
                }

                // Always applicable, so refresh never hides the default cursor.
                public boolean isApplicable()
                {
                    return true;
                }
            });
            // Add shortcut key ctrl-space.
            shortcutManager.registerShortcut(this,
                    KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK),
                    new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            // Unlike the other shortcuts, this one has no visibility or enabled
                            // check.
                            defaultCursorButton.doClick();
                        }
                    });
        }
        catch (NullPointerException e)
        {
            TestWizard.logError(e);
            JavaUtil.logSevere(logger, "NullpointerException when accessing defaultCursorButton.");
        }

        // --- Utensils button ---
        if (utensilsButton != null)
        {
            utensilsButton.setBorderPainted(false);
            utensilsButton.setToolTipText(TestResources.getString("rulerToolTip"));
            utensilsButton.addFocusListener(focusPainter);
            addIndependentToolButton(utensilsButton, new UtensilsToolbarItemManager(this,
                    utensilsButton));

            // Add shortcut key ctrl-R.
            shortcutManager.registerShortcut(this,
                    KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_DOWN_MASK), new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            // The visible and enabled checks keep the keyboard from toggling a
                            // tool the user cannot see or use. doClick goes through the normal
                            // action path, so the manager is notified.
                            if (utensilsButton.isVisible() && utensilsButton.isEnabled())
                                utensilsButton.doClick();
                        }
                    });
        }

        // --- "Highlight" button ---
        if (highlightButton != null)
        {
            highlightButton.setBorderPainted(false);
            highlightButton.setToolTipText(TestResources.getString("highlightToolTip"));
            highlightButton.addFocusListener(focusPainter);
            addMutuallyExclusiveToolbarButton(highlightButton, new HighlighterToolbarItemManager(
                    this));

            // Add shortcut key ctrl-H.
            shortcutManager.registerShortcut(this,
                    KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_DOWN_MASK), new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            if (highlightButton.isVisible() && highlightButton.isEnabled())
                                highlightButton.doClick();
                        }
                    });
        }

        // -----------------------------------------------------------------------
        // formulaButton
        // =================
        // A toolbar button to display formulas on the screen:
        // -----------------------------------------------------------------------

        if (formulaButton != null)
        {
            formulaButton.setBorderPainted(false);
            formulaButton.setToolTipText(TestResources.getString("formulasToolTip"));
            formulaButton.addFocusListener(focusPainter);
            addIndependentToolButton(formulaButton, new FormulaToolbarItemManager(this,
                    formulaButton));

            // Add shortcut key ctrl-F.
            shortcutManager.registerShortcut(this,
                    KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK), new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            if (formulaButton.isVisible() && formulaButton.isEnabled())
                                formulaButton.doClick();
                        }
                    });
        }
        // end formulaButton
        // -----------------------------------------------------------------------

        // -----------------------------------------------------------------------
        // interactivesButton
        // =================
        // A toolbar button to display interactives on the screen:
        // -----------------------------------------------------------------------

        if (interactivesButton != null)
        {
            interactivesButton.setBorderPainted(false);
            interactivesButton.setToolTipText(TestResources.getString("interactivesTooltip"));
            interactivesButton.setSelected(false);
            // Starts hidden. refresh, or showInteractivesButton, makes it visible when the tool
            // applies. No shortcut is registered for it.
            interactivesButton.setVisible(false);
            interactivesButton.addFocusListener(focusPainter);
            addIndependentToolButton(interactivesButton, new InteractivesToolbarItemManager(this,
                    interactivesButton));
        }
        // end InteractivesButton
        // -----------------------------------------------------------------------

        // -----------------------------------------------------------------------
        // calcButton
        // ==========
        // A toolbar button to display a calculator on the screen:
        // -----------------------------------------------------------------------

        if (calcButton != null)
        {
            calcButton.setBorderPainted(false);
            calcButton.setToolTipText(TestResources.getString("calculatorToolTip"));
            calcButton.setSelected(false);
            // Starts hidden until refresh or showCalcButton decides otherwise.
            calcButton.setVisible(false);
            calcButton.addFocusListener(focusPainter);
            addIndependentToolButton(calcButton, new CalculatorToolbarItemManager(this, calcButton));

            // Add shortcut key ctrl-L.
            shortcutManager.registerShortcut(this,
                    KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_DOWN_MASK), new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            if (calcButton.isVisible() && calcButton.isEnabled())
                                calcButton.doClick();
                        }
                    });
        }
        // end calcButton
        // -------------------------------------------------------------------------

        // -----------------------------------------------------------------------
        // directionsButton
        // ==========
        // A toolbar button to display the directions on the screen:
        // -----------------------------------------------------------------------

        if (directionsButton != null)
        {
            directionsButton.setBorderPainted(false);
            directionsButton.setToolTipText(TestResources.getString("directionsToolTip"));
            directionsButton.setSelected(false);
            directionsButton.setVisible(true);
            directionsButton.addFocusListener(focusPainter);
            addIndependentToolButton(directionsButton, new DirectionsToolbarItemManager(this,
                    directionsButton, directions));

            // Add shortcut key ctrl-D.
            shortcutManager.registerShortcut(this,
                    KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK), new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            if (directionsButton.isVisible() && directionsButton.isEnabled())
                                directionsButton.doClick();
                        }
                    });
        }
        // end directionsButton
        // -------------------------------------------------------------------------

        // -----------------------------------------------------------------------
        // crossOffButton
        // ==============
        // A toolbar button to cross off sections of text on the screen:
        // -----------------------------------------------------------------------
        if (crossOffButton != null)
        {
            crossOffButton.setBorderPainted(false);
            crossOffButton.setToolTipText(TestResources.getString("crossoffToolTip"));
            crossOffButton.setSelected(false);
            crossOffButton.setVisible(true);
            crossOffButton.addFocusListener(focusPainter);
            addMutuallyExclusiveToolbarButton(crossOffButton, new CrossoffToolbarItemManager(this));

            // Add shortcut key ctrl-X.
            shortcutManager.registerShortcut(this,
                    KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK), new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            if (crossOffButton.isVisible() && crossOffButton.isEnabled())
                                crossOffButton.doClick();
                        }
                    });
        }
        // end crossOffButton
        // -------------------------------------------------------------------------

        // -----------------------------------------------------------------------
        // magnifierButton
        // =================
        // A toolbar button to turn on the magnifier:
        // -----------------------------------------------------------------------
        if (magnifierButton != null)
        {
            magnifierButton.setSelected(false);
            magnifierButton.setVisible(true);
            magnifierButton.setBorderPainted(false);
            magnifierButton.setToolTipText(TestResources.getString("magnifierToolTip"));
            magnifierButton.addFocusListener(focusPainter);
            addMutuallyExclusiveToolbarButton(magnifierButton, new MagnifierToolbarItemManager(this));

            // Add shortcut key ctrl-M.
            shortcutManager.registerShortcut(this,
                    KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_DOWN_MASK), new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            if (magnifierButton.isVisible() && magnifierButton.isEnabled())
                                magnifierButton.doClick();
                        }
                    });
        }
        // end magnifierButton
        // -----------------------------------------------------------------------

        // -----------------------------------------------------------------------
        // textTrackerButton
        // =================
        // A toolbar button to turn on tracing of the text:
        // -----------------------------------------------------------------------

        if (textTrackerButton != null)
        {
            TextTrackerController textTracker = new TextTrackerController();
            textTrackerButton.setSelected(false);
            textTrackerButton.setVisible(true);
            textTrackerButton.setBorderPainted(false);
            textTrackerButton.setToolTipText(TestResources.getString("textTrackerToolTip"));
            textTrackerButton.addFocusListener(focusPainter);
            textTracker.setTrackerColor(NumberUtil.decodeColor(TestResources.getString("textTrackerColor")));
            // Integer.parseInt throws NumberFormatException if the thickness resource is not a
            // plain integer. That exception is not caught here.
            textTracker.setTrackerThickness(Integer.parseInt(TestResources.getString("textTrackerThickness")));
            addMutuallyExclusiveToolbarButton(textTrackerButton, new TextTrackerToolbarItemManager(
                    this));

            // Add shortcut key ctrl-T.
            shortcutManager.registerShortcut(this,
                    KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_DOWN_MASK), new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            if (textTrackerButton.isVisible() && textTrackerButton.isEnabled())
                                textTrackerButton.doClick();
                        }
                    });
        }
        // end textTrackerButton
        // -------------------------------------------------------------------------

        // -----------------------------------------------------------------------
        // scratchPadButton
        // =================
        // A toolbar button to display a ScratchPad on the screen
        // -----------------------------------------------------------------------

        if (scratchPadButton != null)
        {
            scratchPadButton.setBorderPainted(false);
            scratchPadButton.setSelected(false);
            scratchPadButton.setVisible(true);
            scratchPadButton.setToolTipText(TestResources.getString("notepadToolTip"));
            scratchPadButton.addFocusListener(focusPainter);
            addIndependentToolButton(scratchPadButton, new ScratchPadToolbarItemManager(this,
                    scratchPadButton));

            // Add shortcut key ctrl-S.
            shortcutManager.registerShortcut(this,
                    KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK), new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            // This check covers visibility only, so the shortcut also acts while
                            // the button is disabled.
                            if (scratchPadButton.isVisible())
                                scratchPadButton.doClick();
                        }
                    });
        }
        // end scratchPadButton
        // ---------------------------------------------------------------------

        // -------------------------------------------------------------------------
        // ttsStopButton
        // =================
        // A toolbar button to stop text to speech:
        // -------------------------------------------------------------------------

        if (ttsStopButton != null)
        {
            ttsStopButton.setBorderPainted(false);
            ttsStopButton.setActionCommand("Stop");
            ttsStopButton.setToolTipText(TestResources.getString("ttsStopToolTip"));
            ttsStopButton.setSelected(false);
            ttsStopButton.setVisible(false);
            ttsStopButton.addFocusListener(focusPainter);

            // Add shortcut key F9.
            shortcutManager.registerShortcut(this,
                    KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0), new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            // The TTS shortcuts depend on audio being enabled in the tool manager,
                            // not on the button being visible or enabled.
                            if (toolManager.isAudioEnabled())
                                ttsStopButton.doClick();
                        }
                    });
        }
        // end ttsStopButton
        // -------------------------------------------------------------------------

        // -------------------------------------------------------------------------
        // ttsPausePlayButton
        // =================
        // A toolbar button to pause and resume text to speech:
        // -------------------------------------------------------------------------

        if (ttsPausePlayButton != null)
        {
            ttsPausePlayButton.setBorderPainted(false);
            // The command starts as "Pause". showPlayTtsButton switches it between "Play" and
            // "Pause" to match the selected state.
            ttsPausePlayButton.setActionCommand("Pause");
            ttsPausePlayButton.setToolTipText(TestResources.getString("ttsPauseToolTip"));
            ttsPausePlayButton.setSelected(false);
            ttsPausePlayButton.setVisible(false);
            ttsPausePlayButton.addFocusListener(focusPainter);

            // Add shortcut key F11.
            shortcutManager.registerShortcut(this,
                    KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0), new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            if (toolManager.isAudioEnabled())
                                ttsPausePlayButton.doClick();
                        }
                    });
        }
        // end ttsPausePlayButton
        // -------------------------------------------------------------------------

        // -------------------------------------------------------------------------
        // Finish TTS controls after buttons have been init.
        // -------------------------------------------------------------------------
        if (ttsStopButton != null || ttsPausePlayButton != null)
        {
            // Created when either TTS button exists, so one of its button arguments may be null.
            // No reference is kept here.
            @SuppressWarnings("unused")
            TtsToolbarItemManager ttsTIM = new TtsToolbarItemManager(this, ttsStopButton,
                    ttsPausePlayButton);
        }
        // ---------------------------------------------------------------------
        // End ttsStopButton
        // -------------------------------------------------------------------------

    }

    /**
     * Listener for mouse button released.
     */
    public void mouseReleased(MouseEvent e)
    {
    }

    /**
     * Close/hide the drop down menus, if they are displayed.
     */
    public void hideDropDownMenus()
    {
        ArrayList<DropDownMenuManager> menuList = getMenuManagers();

        // Hide them all.
        for (DropDownMenuManager menuManager : menuList)
        {
            // Hides every registered drop down menu, including those created for other toolbar
            // instances.
            menuManager.hide();
        }
    }

    /** @return The list of components in tab order. */
    public List<Component> getTabOrder()
    {
        // Returns a new list in child order, including hidden buttons. Changing the list does not
        // change the toolbar.
        ArrayList<Component> tabList = new ArrayList<Component>();

        // Get component array.
        Component[] componentArray = getComponents();

        // Copy top the component list.
        for (Component component : componentArray)
        {
            tabList.add(component);
        }
        return tabList;
    }

    /** A handy way to refresh the test panel from any button used */
    private void repaintTestPanel()
    {
        // The whole layered pane of the root pane is repainted, not only the test panel. Before
        // the view is placed in a window there is no root pane, and the repaint is skipped.
        JRootPane rootPane = testEngine.getTestUiComponents().getTestPanel().getTestPanelView()
                .getRootPane();

        if (rootPane != null)
        {
            rootPane.getLayeredPane().repaint();
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // ///// Button management code

    private class ToolbarButtonData implements ActionListener
    {
        /** The button object. */
        public JToggleButton button;

        /** The manager associated with the button. */
        public ToolbarItemManager manager;

        /** Button index. */
        public int index;

        /** Is the button mutually exclusive? */
        public boolean mutuallyExclusive;

        /** The constructor for the button data class. */
        public ToolbarButtonData(JToggleButton button, ToolbarItemManager manager, int index,
                boolean isExclusive)

        {
            this.button = button;
            this.manager = manager;
            this.index = index;
            mutuallyExclusive = isExclusive;

            // Each ToolbarButtonData adds its own action listener. Registering the same button
            // twice therefore runs stateChanged twice for each click.
            button.addActionListener(this);
        }

        /** To support the JToggleButton */
        public void actionPerformed(ActionEvent e)
        {
            stateChanged();
        }

        /**
         * The button state has changed so inform its manager of this event.
         */
        public void stateChanged()
        {
            // Independent buttons only report their own state. The test panel is repainted on
            // deactivation only, so whatever the tool left on screen gets cleared.
            if (!isExclusive())
            {
                if (button.isSelected())
                {
                    manager.activated();
                }
                else
                {
                    manager.deactivated();
                    repaintTestPanel();
                }
            }
            else
            {
                if (button.isSelected())
                {
                    // Clicking the exclusive button that is already current does nothing, and its
                    // manager is not activated a second time. This is also why selectDefaultCursor
                    // makes no callbacks when the default is already current.
                    if (index != currentExclusiveButtonIndex)
                    {
                        // We are a new mutually exclusive button. Deselect the
                        // current
                        // mutually exclusive button, fix the exclusive button
                        // pointers,
                        // and activate the newly selected item.
                        ToolbarButtonData currentButtonData = exclusiveToolbarButtonData
                                .get(currentExclusiveButtonIndex);
                        currentButtonData.button.setSelected(false);
                        button.setSelected(true);
                        currentExclusiveButtonIndex = index;
                        // The old button is cleared and the index moved before any manager
                        // callback runs, so a callback that inspects the toolbar already sees the
                        // new tool as current. setSelected does not fire action listeners, so
                        // neither setSelected call here re-enters stateChanged.
                        currentButtonData.manager.deactivated();
                        manager.activated();
                        repaintTestPanel();
                    }
                }
                else
                {
                    // Index 0 is the default cursor. Turning off any other exclusive tool hands
                    // control back to the default, so one exclusive button is always selected.
                    if (index != 0)
                    {
                        // We were unselected. Go to the default button.
                        manager.deactivated();
                        ToolbarButtonData defaultButtonData = exclusiveToolbarButtonData.get(0);
                        defaultButtonData.button.setSelected(true);
                        currentExclusiveButtonIndex = 0;
                        defaultButtonData.manager.activated();
                        repaintTestPanel();
                    }
                    else
                    {
                        // We were un-selected. Re-select this button.
                        button.setSelected(true);
                    }
                }
            }
        }

        private boolean isExclusive()
        {
            return mutuallyExclusive;
        }
    }

    /**
     * Add the given button to the list of mutually exclusive toolbar buttons.
     * The first button added is assumed to be the default cursor. Mutually
     * exclusive buttons are mutually exclusive with each other but are
     * independent of any independent toolbar buttons (buttons which can be
     * toggled on and off independently).
     */
    private void addMutuallyExclusiveToolbarButton(JToggleButton button, ToolbarItemManager manager)
    {
        // The index is the list size before the add, so the first exclusive button registered gets
        // index 0 and becomes the default. It matches the starting value of
        // currentExclusiveButtonIndex. initComponents registers the default cursor first. If that
        // block fails, the next exclusive button registered, such as highlight, takes index 0
        // instead.
        ToolbarButtonData data = new ToolbarButtonData(button, manager,
                exclusiveToolbarButtonData.size(), true);
        exclusiveToolbarButtonData.add(data);

        if (data.index == 0)
        {
            button.setSelected(true);
        }
    }

    /**
     * Add the given button to the list of independent toolbar buttons.
     * Independent buttons can be turned on and off independently of whether or
     * not any other toolbar button is currently on.
     */
    public void addIndependentToolButton(JToggleButton button, ToolbarItemManager manager)
    {
        // Public, so tools outside this class can add independent buttons after construction. The
        // index is stored but only exclusive buttons use it.
        ToolbarButtonData data = new ToolbarButtonData(button, manager,
                independentToolbarButtonData.size(), false);
        independentToolbarButtonData.add(data);
    }

    /**
     * Select the default cursor.
     */
    public void selectDefaultCursor()
    {
        // Throws IndexOutOfBoundsException if no exclusive button has been registered.
        final ToolbarButtonData defaultData = exclusiveToolbarButtonData.get(0);
        Runnable r = new Runnable()
        {
            public void run()
            {
                defaultData.button.setSelected(true);
                defaultData.stateChanged();
            }
        };
        try
        {
            // Swing state has to change on the event dispatch thread. Off that thread,
            // invokeAndWait blocks until the switch is done, so callers can rely on the default
            // cursor being current when this returns.
            if (!SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeAndWait(r);
            }
            else
            {
                r.run();
            }
        }
        catch (Exception e)
        {
            // Any failure, including an interruption while waiting or an exception thrown by a
            // manager callback, is logged and rethrown unchecked.
            TestWizard.logError(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Deselect the given button.
     */
    public void deselectButton(JToggleButton button)
    {
        // Selection is cleared before the event is dispatched, so the button is already unselected
        // when the "Deselect" event is handled.
        button.setSelected(false);
        ActionEvent e = new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "Deselect", System
                .currentTimeMillis(), 0);
        for (ActionListener listener : button.getActionListeners())
        {
            listener.actionPerformed(e);
        }
    }

    /**
     * Deselect all independent buttons.
     */
    private void deselectIndependentButtons()
    {
        // setSelected does not notify the manager, so deactivated is called directly, and only for
        // buttons that were actually on. The panel is repainted once after the loop, not once per
        // button.
        Iterator<ToolbarButtonData> i = independentToolbarButtonData.iterator();
        while (i.hasNext())
        {
            ToolbarButtonData data = i.next();
            if (data.button.isSelected())
            {
                data.button.setSelected(false);
                data.manager.deactivated();
            }
        }
        repaintTestPanel();
    }

    // //////////////////////////////////////////////////////////////////////////
    // ///// End of button management code
    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Class to manage the toolbar drop down menus. The class allows a tool bar
     * button to show a drop down menu with many tool buttons listed, and save
     * space by hiding them initially.
     */
    public static class DropDownMenuManager
    {
        /** The toggle button associated with the menu. */
        private JToggleButton button;

        /** The menu. */
        PopupMenu menu;

        /**
         * Constructor for the class.
         */
        public DropDownMenuManager(ToolBar toolBar, JToggleButton button)
        {
            this.button = button;

            // Create a menu to show and hide the sub menu as required.
            JLayeredPane layeredPane = toolBar.getTestEngine().getTestUiComponents()
                    .getWizardController().getWizardWindow().getLayeredPane();

            // The button's position is converted from its parent's coordinates into those of the
            // test panel view. The point is taken once, at construction, so the menu does not
            // follow the button if the button moves later.
            Point pointOnTestPanel = SwingUtilities.convertPoint(button.getParent(), button
                    .getLocation(), toolBar.getTestEngine().getTestUiComponents().getTestPanel()
                    .getTestPanelView());

            // The menu opens 2 pixels above the button's bottom edge, overlapping it slightly. For
            // example, a button at y = 10 that is 30 high gives a menu at y = 38.
            menu = new PopupMenu(layeredPane, new Point(pointOnTestPanel.x, pointOnTestPanel.y
                    + button.getHeight() - 2));

            // Create a listener for the popup menu so that we get notified if
            // the
            // popup is canceled. If it is then we deselect the associated
            // button.
            menu.addPopupMenuListener(new PopupMenuListener()
            {
                public void popupMenuWillBecomeVisible(PopupMenuEvent e)
                {
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
                {
                }

                // Cancelling the popup, as opposed to picking an item, clears the button that
                // opened it.
                public void popupMenuCanceled(PopupMenuEvent e)
                {
                    // canceled so deselect button.
                    toolBar.deselectButton(DropDownMenuManager.this.button);
                }
            });

            // Register so the menu can be hidden along with the others.
            ToolBar.addMenuManager(this);

            // Assign a border color to the menu.
            menu.setBorderColor(Color.decode(TestResources.getString("MenuBorder")));
        }

        /**
         * Hide the menu.
         */
        public void hide()
        {
            menu.hide();
        }

        /**
         * Add a drop down menu item to the menu.
         * 
         * @param text
         *            The menu item text.
         * @param prepend Passed on to the menu when the item is added.
         * @param listener
         *            The listener for the item. May be null.
         */
        public void addMenuItem(String text, boolean prepend, ActionListener listener)
        {
            // Create the menu item.
            MenuItem menuItem = new MenuItem(text);
            // Assign a listener.
            menuItem.addActionListener(listener);

            // Assign colors.
            // Background color.
            menuItem.setBackground(Color.decode(TestResources.getString("MenuItemMouseOut")));
            // Text color.
            menuItem.setForeground(Color.decode(TestResources.getString("MenuItemText")));
            // Highlight color.
            menuItem.setHighlightColor(Color.decode(TestResources.getString("MenuItemMouseOver")));

            // Add to drop down menu.
            menu.add(menuItem, prepend);
        }

        /**
         * Show the drop down menu.
         */
        public void show()
        {
            menu.show();
        }
    }

    /**
     * A simple class to deselect the given button when all the given
     * components have been hidden.
     */
    public static class PopupCloseListener
    {
        /** The button to de-select when the popup closes. */
        JToggleButton button;

        /** Count of the components we are listening to. */
        int componentCount;

        /**
         * Constructor for the class.
         * 
         * @param button
         *            The button to deselect once all components are hidden.
         * @param components
         *            The array of components to listen to.
         */
        public PopupCloseListener(JToggleButton button, Component... components)
        {
            // Store the button.
            this.button = button;

            // Store component count.
            componentCount = components.length;

            // Loop through the components and add a component listener.
            for (final Component component : components)
            {
                // Each listener removes itself on the first hide, so a component counts only once
                // even if it is shown and hidden again.
                component.addComponentListener(new ComponentAdapter()
                {
                    @Override
                    public void componentHidden(ComponentEvent e)
                    {
                        // Remove this listener.
                        component.removeComponentListener(this);
                        // Decrement the count.
                        componentCount--;
                        // Are we at zero?
                        if ((componentCount <= 0) && (PopupCloseListener.this.button.isSelected()))
                        {
                            // Deselect the button.
                            PopupCloseListener.this.button.doClick(0);
                        }
                    }
                });
            }
        }
    }
}
