/*
 * Extends the XHTML namespace handler so each document gets one extra stylesheet that makes audio
 * and javafx elements inline blocks with a 1-pixel border and no margin or padding. getStylesheets
 * copies the stylesheets the superclass finds, then appends the built one last.
 */
package net.dalviza.client.utilities.web;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.xhtmlrenderer.css.newmatch.Selector;
import org.xhtmlrenderer.css.parser.CSSParser;
import org.xhtmlrenderer.css.sheet.Ruleset;
import org.xhtmlrenderer.css.sheet.Stylesheet;
import org.xhtmlrenderer.css.sheet.StylesheetInfo;
import org.xhtmlrenderer.simple.extend.XhtmlNamespaceHandler;

/**
 * Namespace handler that adds a default stylesheet for the audio and javafx elements.
 */
public class eNamespaceHandler extends XhtmlNamespaceHandler
{
    
    /**
     * Returns an array of StylesheetInfo corresponding to linked
     * stylesheets, style elements, etc found in the document.
     */
    @Override
    public StylesheetInfo[] getStylesheets(Document doc)
    {
        // The superclass array is copied into a list so the extra entry can be appended.
        StylesheetInfo[] siArray = super.getStylesheets(doc);

        List<StylesheetInfo> infos = new ArrayList<StylesheetInfo>();
        for (StylesheetInfo info : siArray)
        {
            infos.add(info);
        }

        StylesheetInfo inf = new StylesheetInfo();
        inf.setOrigin(0);
        inf.setType("text/css");
        inf.setTitle("");
        inf.setMedia("all");
        CSSParser parser = new CSSParser(null);

        Stylesheet sheet = new Stylesheet("http://www.w3.org/1999/xhtml", 0);

        // Only the declaration block is parsed here; the selectors are attached by hand below.
        Ruleset rs = parser.parseDeclaration(
                0,
                "display: inline-block; " +
                        "border-width: 1px 1px 1px 1px; " +
                        "margin: 0px; " +
                        "padding: 0px;");

        Selector audioSelector = new Selector();
        audioSelector.setName("audio");
        Selector javafxSelector = new Selector();
        javafxSelector.setName("javafx");

        rs.addFSSelector(audioSelector);
        rs.addFSSelector(javafxSelector);
        // Each selector also points back to the ruleset it belongs to.
        audioSelector.setParent(rs);
        javafxSelector.setParent(rs);

        sheet.addContent(rs);
        inf.setStylesheet(sheet);

        infos.add(inf);

        // The extra stylesheet is built again on every call rather than cached.
        return infos.toArray(new StylesheetInfo[infos.size()]);
    }
}
