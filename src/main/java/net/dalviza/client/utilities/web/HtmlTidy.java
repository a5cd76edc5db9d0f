package net.dalviza.client.utilities.web;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import net.dalviza.client.TestWizard;

import org.w3c.tidy.Tidy;

/**
 * Wraps a JTidy instance set up to emit XHTML with no doctype, with audio and javafx registered as
 * empty inline tags.
 */
public class HtmlTidy
{
    
    /**
     * One instance is shared by all Parse calls and is created on first use.
     */
    private static HtmlTidy basicTidy;
    
    private Tidy tidy;
    
    public HtmlTidy()
    {
        tidyInit();
    }
    
    public Tidy getTidy()
    {
        return tidy;
    }

    /**
     * Get the parsed String using the simple HtmlTidy parser.
     * (If necessary, a new instance of HtmlTidy is created.)
     * 
     * @param htmlSource the input html.
     * @return the parsed output string.
     */
    public static String Parse(String htmlSource)
    {
        if (basicTidy == null)
            basicTidy = new HtmlTidy();
        
        String text = basicTidy.parseCustom(htmlSource);
        return text;
    }
    
    /**
     * Parses a String after resetting this instance to its default settings.
     * @param htmlSource The HTML String to parse
     * @return The tidied output as a UTF-8 String, or null if that encoding is not supported.
     **/
    public String parseCustom(String htmlSource)
    {
        
        // A fresh Tidy is built on every call, so settings changed through getTidy last only until
        // the next parse.
        tidyInit();
        
        ByteArrayOutputStream b_out = new ByteArrayOutputStream();
        StringReader i_in = new StringReader(htmlSource);
        tidy.parse(i_in, b_out);
        try
        {
            String text = b_out.toString("UTF-8");
            return text;

        }
        catch (UnsupportedEncodingException e)
        {
            TestWizard.logError(e);
            e.printStackTrace();
            return null;
        }
    }
    
    private void tidyInit()
    {
        tidy = new Tidy();
        tidy.setXHTML(true);
        tidy.setMakeClean(true);
        tidy.setDocType("omit");
        tidy.setLogicalEmphasis(true);
        tidy.setLowerLiterals(true);
        tidy.setDropProprietaryAttributes(false);
        tidy.setDropEmptyParas(false);
        tidy.setTrimEmptyElements(false);
        tidy.setAsciiChars(false);
        
        Properties props = new Properties();
        // Registering audio and javafx with Tidy lets them pass through to the renderer, where
        // they become replaced elements.
        props.put("new-empty-tags", "audio, /audio, audio/, javafx, /javafx, javafx/");
        props.put("new-inline-tags", "audio, /audio, audio/, javafx, /javafx, javafx/");
        tidy.getConfiguration().addProps(props);
        
        // Quiet mode with warnings off keeps Tidy from printing reports on every parse.
        tidy.setQuiet(true);
        tidy.setShowWarnings(false);
        
    }

}
