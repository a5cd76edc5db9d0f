package net.dalviza.client.utilities.net;

import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.crypto.SecretKey;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import net.dalviza.client.TestWizard;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.utilities.TripleDESEncryptorDecryptor;

public class BasicConnection {

	private URLConnection connection;
	private URL url;
	private ArrayList < String > parameterNames;
	private int parameterPosition;
    private Hashtable < String , String > parameters;
    private String returnType = "string";

	/**
     * Constructor.
     *
     * @param url
     *            URL of target web service
     * @throws MalformedURLException
     */

	public BasicConnection(String url) throws MalformedURLException {

		this(new URL(url));
	}

	/**
     * Constructor.
     *
     * @param url
     *            URL of target web service
     */
	public BasicConnection(URL url) {

		this.url = url;
		parameters = new Hashtable<String, String>();
		parameterNames = new ArrayList<String>();
		parameterPosition = 0;
	}

	/**
     * Adds a parameter if it does not already exist. Otherwise, it updates the
     * old value with the new value.
     * 
     * @param parameter
     *            Name of the parameter
     * @param value
     *            Value to be associated with the parameter.
     */
	public void setParameter(String parameter, String value) {
		// Map ensures each parameter is unique to prevent duplicate
        // entries.
        if (!parameters.containsKey(parameter)) {
        	parameterNames.add(parameterPosition, parameter);
        	parameters.put(parameter, value);
        	parameterPosition++;   
        } else {
        	parameters.remove(parameter);
        	parameters.put(parameter, value);
        }
	}

    /**
     * Opens a connection to the URL and reads the response, decrypting it
     * with <code>key</code> when <code>downloadData</code> is set.
     * 
     * @return Result extracted from the response
     * @throws IOException
     */

	public String invokeURL(boolean downloadData, SecretKey key) throws IOException {

		BufferedReader reader = null;
		InputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;

		try {

			connection = url.openConnection();
			connection.setConnectTimeout(Integer.valueOf(TestResources.getString("timeout")));
			connection.setReadTimeout(Integer.valueOf(TestResources.getString("timeout")));

			if (downloadData) {

				final byte[] buffer = new byte[1024];

				byte[] byteArray = TripleDESEncryptorDecryptor.decrypt(connection.getInputStream(), key);

				String stringArray = new String(byteArray, "UTF-8");
				stringArray = removeXMLDeclaration(stringArray);

				return getResult(stringArray);

			} else{

				reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));

				StringBuffer result = new StringBuffer();
				String resultLine = "";

				while ((resultLine = reader.readLine()) != null) {

					result.append(resultLine);
				}

				// Strip the XML declaration from output
				String response = removeXMLDeclaration(result.toString());

				return getResult(response);
			}

		} catch (IOException exception) {

			TestWizard.logError(exception);

			throw exception;

		} finally {

			if(reader != null)
				reader.close();

			if(inputStream != null)
				inputStream.close();

			if(outputStream != null)
				outputStream.flush();
		}
	}

	/**
     * Posts the stored parameters to the host and reads the response.
     * 
     * @return Result extracted from the response
     * @throws IOException
     */

	public String invokeService() throws IOException {

		OutputStreamWriter writer = null;
		BufferedReader reader = null;

		try {

			String data = getData();

			connection = URLConnectionFactory.create(url);

			connection.setConnectTimeout(Integer.valueOf(TestResources.getString("timeout")));
			connection.setReadTimeout(Integer.valueOf(TestResources.getString("timeout")));

			connection.setDoOutput(true);
			connection.setDoInput(true);

			writer = new OutputStreamWriter(connection.getOutputStream());
			writer.write(data);
			writer.flush();

			reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));

			StringBuffer result = new StringBuffer();
			String resultLine = "";

			while ((resultLine = reader.readLine()) != null) {
				result.append(resultLine);
			}

			// Strip the XML declaration from output
			String response = removeXMLDeclaration(result.toString());

			return getResult(response);

		} catch (IOException exception) {

			TestWizard.logError(exception);

			throw exception;

		} finally {

			if(writer != null)
				writer.close();

			if(reader != null)
				reader.close();
		}
	}
	
	/**
     * Posts <code>data</code> to the host and reads the response.
     * 
     * @return Result extracted from the response, or "" when no return type is set
     * @throws IOException
     */

	public String invokeServiceWithData(String data) throws IOException {

		OutputStreamWriter writer = null;
		BufferedReader reader = null;

		try {
						
			connection = url.openConnection();
			
			connection.setConnectTimeout(Integer.valueOf(TestResources.getString("timeout")));
			connection.setReadTimeout(Integer.valueOf(TestResources.getString("timeout")));
			
			if( !(connection instanceof HttpsURLConnection) ) {
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setRequestProperty("Content-Length", String.valueOf( data.length() ));
				
				connection.setDoOutput(true);
				connection.setDoInput(true);

				writer = new OutputStreamWriter(connection.getOutputStream());
				writer.write(data);
				writer.flush();

				reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));

				StringBuffer result = new StringBuffer();
				String resultLine = "";

				while ((resultLine = reader.readLine()) != null) {
					result.append(resultLine);
				}

				// Strip the XML declaration from output
				String response = removeXMLDeclaration(result.toString());
				
				if ("".equals(returnType)){
					return "";
				} else{
					return getResult(response);
				}
			} else {
				Security.addProvider(new Provider());	
				// Use the platform's default trust managers for this connection
				try {
				    SSLContext sc = SSLContext.getInstance("SSL");
				    sc.init(null, null, new SecureRandom());
				    ((HttpsURLConnection) connection).setSSLSocketFactory(sc.getSocketFactory());
				} catch (Exception e) {
					TestWizard.logError(e);
				}
				
				final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
				final HostnameVerifier hv =
				    new HostnameVerifier() {
				        public boolean verify(String urlHostName, SSLSession session) {
				            if (!urlHostName.equalsIgnoreCase(session.getPeerHost())) {
				            }
				            return defaultVerifier.verify(urlHostName, session);
				        }
				    };
				((HttpsURLConnection) connection).setHostnameVerifier(hv);
				
				((HttpsURLConnection) connection).setHostnameVerifier(
					new HostnameVerifier() {
						public boolean verify(String hostName, SSLSession session) {
							return hv.verify(hostName, session);
						}
					});
				
				((HttpsURLConnection) connection).setDoOutput(true);
				((HttpsURLConnection) connection).setDoInput(true);

				writer = new OutputStreamWriter(((HttpsURLConnection) connection).getOutputStream());
				writer.write(data);
				writer.flush();
				
				if ("".equals(returnType)){
					((HttpsURLConnection) connection).getResponseCode();
					return "";
				} else{
					reader = new BufferedReader(new InputStreamReader(((HttpsURLConnection) connection).getInputStream(), "UTF-8"));	
					
					StringBuffer result = new StringBuffer();
					String resultLine = "";

					while ((resultLine = reader.readLine()) != null) {
						result.append(resultLine);
					}

					// Strip the XML declaration from output
					String response = removeXMLDeclaration(result.toString());
					
					return getResult(response);
				}
							
			}	

		} catch (SocketTimeoutException exception) {
			
			TestWizard.logError(exception);

			throw exception;
			
		} catch (IOException exception) {

			TestWizard.logError(exception);

			throw exception;

		} finally {

			if(writer != null)
				writer.close();

			if(reader != null)
				reader.close();
		}
	}
	
	/**
     * Gets rid of unnecessary xml header and footer tags.
     * 
     * @param xmlData 	Parsed xml data obtain from xml stream.
     */
	
	private String removeXMLDeclaration(String xmlData) {
		
		// Strip the XML declaration from output
		if (xmlData.indexOf("<?xml ") > -1)
			return xmlData.substring(xmlData.indexOf(">")+1);	
		else
			return xmlData;
		
	}
	
	/**
     * Gets rid of unnecessary xml header and footer tags.
     * 
     * @param xmlData 	Parsed xml data obtained from xml stream.
     * @return 			XML data.
     */
	
	private String getResult(String xmlData) {
		int end = "".equals(returnType) ? -1 : xmlData.indexOf("</" + returnType + ">");
		if (end < 0)
			return "";
		return xmlData.substring(xmlData.indexOf(">")+1, end);
	}

	/**
     * Pieces the name/value pairs together in the format
     * name=value&name1=value1&name2=value2.
     * 
     * @return Parameter information
     */

	private String getData() {

		StringBuffer data = new StringBuffer();
		String parameter;
        String value;


        for (int count = 0; count < parameterNames.size(); count++) {

        	parameter = parameterNames.get(count);
        	value = parameters.get(parameter);


			if (count != 0) data.append("&" + parameter + "=" + value);
			else data.append(parameter + "=" + value);

		}

		parameterPosition = 0;

		return data.toString();

	}
	
    /**
     * Set the return type.
     * 
     * @param type 	Right now values are "string" or ""
     */
	
	public void setReturnType(String type) {
		returnType = type;
	}
}
