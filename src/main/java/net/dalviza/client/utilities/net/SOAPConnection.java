package net.dalviza.client.utilities.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.dalviza.client.TestWizard;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.utilities.io.IOUtil;
import net.dalviza.client.utilities.java.XmlUtil;

public class SOAPConnection {

    private URL url;

    /**
     * Initializes this {@code}SoapConnection{@code} to the specified URL.
     * @param url The url of the web service.
     * @throws MalformedURLException The specified URL is not a valid URL.
     */
    public SOAPConnection(String url) throws MalformedURLException {
        this.url = new URL(url);
    }

    /**
     * Initializes this {@code}SoapConnection{@code} to the specified URL.
     * @param url The url of the web service.
     * @see java.net.URL
     */
    public SOAPConnection(URL url) {
        this.url = url;
    }

    /**
     * Connects to the web service and invokes application stored in the path specified by {@code}url{@code}
     * @param request The SOAP document request to send to the web service.
     * @return Successful response from the web service.
     * @throws IOException  Cannot write to or read from the web service.  The web service may be down
     * or does not have read/write permissions. 
     */
    public SOAPDocument invoke(SOAPDocument request) throws IOException {

        OutputStream os = null;
        InputStream is = null;

        try {
            // Create connection and stream (exceptions are thrown)
            URLConnection conn = URLConnectionFactory.create(url);

            conn.setConnectTimeout(Integer.valueOf(TestResources.getString("timeout")));
            conn.setReadTimeout(Integer.valueOf(TestResources.getString("timeout")));
            
            // Set the content types
            String contentType = request.getContentType("utf-8");
            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestProperty("Accept", contentType);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            
            Transformer tf = XmlUtil.getTransformer();
            os = conn.getOutputStream();
            
            try
            {
            	tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            	tf.transform(new DOMSource(request.getDocument()), new StreamResult(os));
            }
            catch(TransformerException e) {
            	TestWizard.logError(e);
            	throw new IOException("XML transformation error - " + e.getMessage());
            }
            is = conn.getInputStream();
            return new SOAPDocument(XmlUtil.parse(is));
        }finally {
            IOUtil.close(os);
            IOUtil.close(is);            
        }
    }
}
