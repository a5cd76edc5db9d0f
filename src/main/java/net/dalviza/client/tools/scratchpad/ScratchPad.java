package net.dalviza.client.tools.scratchpad;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.utilities.input.BasicTabOrderPolicy;

/**
 * ScratchPad is a tool that allows the user to take notes and sketch.
 */
public class ScratchPad extends JPanel implements ActionListener
{
    private static final long serialVersionUID = 371378281587267645L;

    //the panel containing the two buttons
    private JPanel buttonPanel;

    //the two buttons to erase the note and the drawing
    private JButton clearTextButton;
    private JButton clearPadButton;

    JTextArea notePad;
    JScrollPane notePadScrollPane;
    DrawingPad drawingPad;

    /**
     * Both sizes are read from resources once, when the class loads. A missing or non-numeric
     * value makes Integer.parseInt throw, and the class then fails to initialize.
     */
    private final static int WIDTH =  Integer.parseInt(TestResources.getString("notepadWidth")); // size of the scratchpad
    private final static int HEIGHT = Integer.parseInt(TestResources.getString("notepadHeight")); // size of the scratchpad

    /**
     * Constructor that creates all elements of the ScratchPad GUI.
     */
    public ScratchPad()
    {
        setOpaque(true);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createLineBorder(Color.BLACK));

        buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createMatteBorder(1,0,0,0,Color.BLACK));
        clearTextButton = new JButton("Erase Notepad");
        clearTextButton.addActionListener(this);

        clearPadButton = new JButton("Erase Scratchpad");
        clearPadButton.addActionListener(this);

        // add the two buttons to the button panel
        buttonPanel.add(clearPadButton);
        buttonPanel.add(clearTextButton);

        // add the ComponentListener for form focus handling
        this.addComponentListener(new ComponentAdapter()
        {
            public @Override void componentShown(ComponentEvent e)
            {
                // Requests keyboard focus each time the scratchpad is shown, so typing reaches it
                // without a click.
                ScratchPad.this.grabFocus();
            }
        });

        // initialize adds the button panel, so both buttons must be created before this call.
        initialize();
    }

    /**
     * Initializes the actual elements of the ScratchPad
     */
    public void initialize()
    {
        // start with the DrawingPad
        drawingPad = new DrawingPad();
        // The drawing pad and the note area each get half the configured height. For example, a
        // height of 400 gives two areas of 200 pixels.
        drawingPad.setPreferredSize(new Dimension(WIDTH, HEIGHT/2));
        drawingPad.setToolTipText("Scratchpad");
        drawingPad.setBorder(BorderFactory.createMatteBorder(1,0,0,0,Color.BLACK));
        drawingPad.setBackground(Color.WHITE);

        // word-wrapping text area for the notes
        notePad = new JTextArea();
        notePad.setBackground(Color.decode("#FFFFCC"));
        notePad.setOpaque(true);
        notePad.setToolTipText(" Notepad ");
        notePad.setLineWrap(true);
        notePad.setWrapStyleWord(true);

        notePadScrollPane = new JScrollPane(notePad);
        notePadScrollPane.setPreferredSize(new Dimension(WIDTH, HEIGHT/2));
        notePadScrollPane.setBorder(BorderFactory.createMatteBorder(1,0,0,0,Color.BLACK));

        JPanel pads = new JPanel();
        pads.setLayout(new BoxLayout(pads, BoxLayout.Y_AXIS));

        // add the drawing pad above the scroll pane
        // and then add the JPanel with the drawing 
        // pad and scroll pane to the ScratchPad
        pads.add(drawingPad);
        pads.add(notePadScrollPane);
        // BoxLayout stacks children top to bottom in the order they are added, so the pads sit
        // above the buttons.
        add(pads);

        // add the button panel to the ScratchPad
        add(buttonPanel);

        // add all components to the tab order
        BasicTabOrderPolicy ttop = new BasicTabOrderPolicy();
        // The tab order is notepad, then the erase-scratchpad button, then the erase-notepad
        // button. The notepad is added first, so it becomes the default.
        ttop.addComponent(notePad);
        ttop.addComponent(clearPadButton);
        ttop.addComponent(clearTextButton);
        ttop.setFirstComponentAsDefault();
        ttop.setRootComponent(this);
    }

    /**
     * deal with the button presses
     * 
     * @param e the action event from the button press
     */
    public void actionPerformed(ActionEvent e)
    {
        // Both buttons share this listener, so the event source decides which area is cleared.
        // Events from any other source are ignored.
        if (e.getSource() == clearTextButton)
        {
            clearNotepad();
        }

        else if (e.getSource() == clearPadButton)
        {
            clearDrawingPad();
        }
        return;
    }

    /**
     * clears the drawing pad
     */
    public void clearDrawingPad()
    {
        drawingPad.clearDrawing();
    }

    /**
     * clears the notepad
     */
    public void clearNotepad()
    {
        notePad.setText("");
        return;
    }
}
