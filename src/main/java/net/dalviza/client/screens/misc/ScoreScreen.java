/*
 * Builds the score page shown after a test. The child nodes of the server's XML document are
 * spliced into a bundled HTML template in place of its serverContent element. The result is shown
 * in an eXHTMLActionPanel under a header with the student name and either the subject text or a
 * logo. When the page triggers its "ok" web action, every listener added through addOkListener is
 * fired with this panel as the event source. installShortcuts gives keyboard shortcuts to the HTML
 * panel but keeps focus on this panel.
 */
package net.dalviza.client.screens.misc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.io.IOException;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.dalviza.client.WizardController;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.utilities.Pointer;
import net.dalviza.client.utilities.event.GenericEvent;
import net.dalviza.client.utilities.event.GenericEventListener;
import net.dalviza.client.utilities.event.GenericEventListenerCollection;
import net.dalviza.client.utilities.io.EmbeddedResourcesCollection;
import net.dalviza.client.utilities.java.ElementIteratorCallback;
import net.dalviza.client.utilities.java.XmlUtil;
import net.dalviza.client.utilities.ui.FontRegistry;
import net.dalviza.client.utilities.ui.SmoothLabel;
import net.dalviza.client.utilities.web.WebActionListener;
import net.dalviza.client.utilities.web.eXHTMLActionPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ScoreScreen
    extends
        JPanel
{
    /**
     * The <code>serialVersionUID</code> of this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Listeners added by addOkListener; fired by the page's "ok" action.
     */
    private GenericEventListenerCollection okListenerCollection
        = new GenericEventListenerCollection();
    private eXHTMLActionPanel htmlPanel;
    private SmoothLabel nameLabel;
    private SmoothLabel subjectLabel;
    /**
     * A value of 0 shows the given session next to the subject and 1 shows the SampleTestLiteral
     * resource; any other value leaves the subject label without text.
     */
    private byte testType;

    public ScoreScreen(Document doc,
        String subject, String student, String session, byte testType)
    throws IOException
    {
        // Assigned first because setTestSession, called further down, reads it.
        this.testType = testType;
    	setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        setOpaque(true);

        Element serverContent = doc.getDocumentElement();
        // All child nodes of the root are taken, text nodes included, and become the content that
        // replaces the template placeholder.
        NodeList sections = serverContent.getChildNodes();

        EmbeddedResourcesCollection rc = new EmbeddedResourcesCollection();

        Document dom = XmlUtil.parse(
            rc.getInputStream(
                "net/dalviza/client/screens/misc/resources/ScoreScreen.html"));

        // Find the <serverContent/> placeholder in the template and
        // replace it with the server-supplied content.
        Pointer<Element> serverContentElemPtr =
            new Pointer<Element>();
        // Every element is visited. If several are named serverContent the last one wins; if none
        // is, the pointer value stays null.
        XmlUtil.iterateElements(dom,
            new ElementIteratorCallback()
            {
                public void processElement(
                    List<Element> stack, Element el)
                {
                    if (el.getTagName().equals("serverContent"))
                        serverContentElemPtr.value = el;
                }
            });

        XmlUtil.replace(serverContentElemPtr.value, sections);

        htmlPanel = new eXHTMLActionPanel();
        // References inside the template resolve against the resource folder the template itself
        // is loaded from.
        htmlPanel.setBaseUri(
            "net/dalviza/client/screens/misc/resources");
        htmlPanel.setDocument(dom);

        final JPanel nameSubjectPanel = new JPanel();
        nameSubjectPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        nameSubjectPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
        nameSubjectPanel.setOpaque(false);
        Font font = FontRegistry.getRegistry()
            .getFont(TestResources.getString("studentNameLabelFont"));

        Color nameColor = Color.decode(TestResources.getString("studentNameColor"));
        nameLabel = new SmoothLabel();
        nameLabel.setFont(font);
        nameLabel.setForeground(nameColor);
        setStudentName(student);

        final JPanel namePanel = new JPanel();
        namePanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        namePanel.setBorder(new EmptyBorder(0, 0, 0, 35));
        namePanel.setOpaque(false);

        namePanel.add(nameLabel);

        font = FontRegistry.getRegistry()
            .getFont(TestResources.getString("subjectNameLabelFont"));
        Color subjectColor = Color.decode(TestResources.getString("subjectNameColor"));
        subjectLabel = new SmoothLabel();
        subjectLabel.setFont(font);
        subjectLabel.setForeground(subjectColor);

        setTestSession(subject, session);

        // When logoPath is set, the logo replaces the subject label, so the subject and session
        // text built above is not shown.
        if (TestResources.getString("logoPath").equals(""))
            nameSubjectPanel.add(subjectLabel);
        else {
            ImageIcon icon = WizardController.createImageIcon(TestResources.getString("logoPath"), "logo");
            nameSubjectPanel.add(new JLabel(icon));
        }

        final JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.add(namePanel, BorderLayout.EAST);
        headerPanel.add(nameSubjectPanel, BorderLayout.WEST);
        headerPanel.setOpaque(false);
        add(headerPanel, BorderLayout.NORTH);
        
        // Glue above and below the HTML panel splits spare height evenly, which centres the page
        // vertically.
        final JPanel htmlHolderPanel = new JPanel();
        add(htmlHolderPanel, BorderLayout.CENTER);
        htmlHolderPanel.setLayout(new BoxLayout(
            htmlHolderPanel, BoxLayout.PAGE_AXIS));
       htmlHolderPanel.setOpaque(false);
       htmlHolderPanel.add(Box.createGlue());
       htmlHolderPanel.add(htmlPanel);
       htmlHolderPanel.add(Box.createGlue());

       // Fire the OK listeners when the page's "ok" action occurs.
       htmlPanel.addWebActionListener("ok", new WebActionListener()
       {
           public void webActionOccurred(Object source, String actionId)
           {
               okListenerCollection.fire(
                   new GenericEvent(ScoreScreen.this));
           }
       });
       
       // Registering a listener makes this panel consume mouse events.
       addMouseListener(new MouseAdapter() {});

       super.doLayout();
    }

    public void addOkListener(GenericEventListener listener)
    {
        okListenerCollection.add(listener);
    }

    public void installShortcuts()
    {
        // Causes html to install its shortcuts
        htmlPanel.installShortcuts();
        // But take focus for ourselves.
        grabFocus();
    }

    private void setStudentName(String name) {
        nameLabel.setText("<html><b>" + name + "</b></html>");
    }

    /**
     * Example: subject "Math" and session "A1" with testType 0 give "Math" followed by two
     * non-breaking spaces and "A1" in 16-point type.
     */
    private void setTestSession(String subject, String session) {
        if (testType == 0)
            subjectLabel.setText("<html>" + subject + "<span style=\"font-size:16pt;\">&nbsp;&nbsp;" + session + "</span></html>");
        else if (testType == 1)
        	subjectLabel.setText("<html>" + subject + "<span style=\"font-size:16pt;\">&nbsp;&nbsp;" +
        			TestResources.getString("SampleTestLiteral") + "</span></html>");
    }
}
