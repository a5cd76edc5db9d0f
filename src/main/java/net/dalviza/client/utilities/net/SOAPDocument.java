/*
 * Builds and reads a SOAP envelope held as a DOM document, either created fresh (envelope, body,
 * one method element) or wrapped around a parsed reply. Both constructors leave bodyElement and
 * methodElement pointing into the same document, and every parameter accessor works on direct
 * children of methodElement. The no-name accessors use the default parameter name, formed from the
 * method name plus "Result". Typed getters read through getString, and typed setters write through
 * setString, so null handling via xsi:nil is shared.
 */
package net.dalviza.client.utilities.net;

import java.util.List;

import net.dalviza.client.utilities.java.XmlUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public final class SOAPDocument {
	
	/**
	 * SOAP Version 1.1
	 */
	public final static int SOAP_VERSION_1_1 = 1;
	
	/**
	 * SOAP Version 1.2
	 */
	public final static int SOAP_VERSION_1_2 = 2;
	
	/**
	 * Both constructors set all five fields; after construction methodElement is always the single
	 * element child of bodyElement.
	 */
	private Document document;
	private Element bodyElement;
	private Element methodElement;
	/**
	 * True when methodElement's tag ends with "Response"; getMethodName strips that suffix, so it
	 * must be set only for tags carrying it.
	 */
	private boolean isResponse;
	private int soapVersion;
	
	/**
	 * Creates a default SOAP Document with SOAP version 1.2
	 * @param webServiceNS The namespace of the web service.
	 * @param methodName The name of the web service method
	 */
	public SOAPDocument(String webServiceNS, String methodName) {
		this(SOAP_VERSION_1_2, webServiceNS, methodName, false);
	}
	
	/**
	 * Creates a default SOAP Document with the specified SOAP version.
	 * @param soapVersion The SOAP version: 1 = SOAP 1.1, 2 = SOAP 1.2
	 * @param webServiceNS The namespace of the web service.
	 * @param methodName The name of the web service method
	 */
	public SOAPDocument(int soapVersion, String webServiceNS, String methodName) {
		this(soapVersion, webServiceNS, methodName, false);
	}
	
	/**
	 * Creates a default SOAP Document with the specified SOAP version.
	 * @param soapVersion The SOAP version: 1 = SOAP 1.1, 2 = SOAP 1.2
	 * @param webServiceNS The namespace of the web service.
	 * @param methodName The name of the web service method
	 */
	public SOAPDocument(int soapVersion, String webServiceNS, String methodName, boolean isResponse) {
		// Only the two version constants are accepted; any other int fails before a document is
		// built.
		if(soapVersion != SOAP_VERSION_1_2 && soapVersion != SOAP_VERSION_1_1)
			throw new IllegalArgumentException();
		
		this.soapVersion = soapVersion;
		this.isResponse = isResponse;
		// Read after soapVersion is assigned because the namespace choice depends on it.
		String soapNS = getSoapNamespaceUri();
		
		document = XmlUtil.newDocument();
		
		// Appended first so the declaration precedes the envelope root element.
		ProcessingInstruction pi = document.createProcessingInstruction("xml","version=\"1.0\" encoding=\"utf-8\"");
		document.appendChild(pi);
		
		Element envelopeElement = document.createElementNS(soapNS, "soap:Envelope");
		document.appendChild(envelopeElement);
		// Prefix declarations go in the xmlns namespace so serializers emit them as xmlns:xsi,
		// xmlns:xsd and xmlns:soap on the envelope.
		envelopeElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		envelopeElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
		envelopeElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:soap", soapNS);
		
		bodyElement = document.createElementNS(soapNS, "soap:Body");
		envelopeElement.appendChild(bodyElement);
		
		// The method element uses the service namespace, not the SOAP one. It is the body's only
		// child, which matches what the Document constructor requires when reading replies.
		methodElement = document.createElementNS(webServiceNS, methodName);
		bodyElement.appendChild(methodElement);
	}
	
	/**
	 * Creates a SOAP document from an existing XML document.
	 * @param document The existing XML document.
	 */
	public SOAPDocument(Document document) {
		// Validation runs in order: root local name, envelope namespace (which sets the version),
		// Body child, then exactly one element inside Body. Each failure raises
		// IllegalArgumentException.
		Element envelopeElement = document.getDocumentElement();
		if(!envelopeElement.getLocalName().equals("Envelope"))
			throw new IllegalArgumentException("Document is not a valid SOAP document.");
		String soapNS = envelopeElement.getNamespaceURI();
		// The namespace alone picks the version; an envelope in any other namespace is rejected.
		if(soapNS.equals("http://www.w3.org/2003/05/soap-envelope"))
			soapVersion = SOAP_VERSION_1_2;
		else if(soapNS.equals("http://schemas.xmlsoap.org/soap/envelope/"))
			soapVersion = SOAP_VERSION_1_1;
		else
			throw new IllegalArgumentException("Document is not a valid SOAP document.");
		bodyElement = XmlUtil.getChildElement(envelopeElement, "Body", soapNS);
		if(bodyElement == null)
			throw new IllegalArgumentException("Document is not a valid SOAP document.");
		this.document = document;
		List<Element> bodyChildElements = XmlUtil.getChildElements(bodyElement);
		// Zero or several elements in Body are rejected, so a body with a method element plus a
		// sibling fails.
		if(bodyChildElements.size() != 1)
			throw new IllegalArgumentException(String.format("The XML document is not of a recognized SOAP format."));
		methodElement = (Element)bodyChildElements.get(0);
		// Uses the full tag, so a prefixed "m:GetUserResponse" also counts as a response.
		isResponse = methodElement.getTagName().endsWith("Response");
	}
	
	/**
	 * Gets the SOAP version used by this SOAP document.
	 * @return The SOAP version: 1 = SOAP 1.1, 2 = SOAP 1.2
	 */
	public int getSOAPVersion() {
		return soapVersion;
	}
	
	public String getContentType() {
		// Yields "text/xml" for SOAP 1.1 and "application/soap+xml" for 1.2; the constructors
		// never allow the default branch.
		switch(soapVersion) {
		case SOAP_VERSION_1_1:
			return "text/xml";
		case SOAP_VERSION_1_2:
			return "application/soap+xml";
		default:
			return null;
		}
	}
	
	public boolean isResponse() {
		return isResponse;
	}
	
	public String getMethodName() {
		// Example: tag "GetUserResponse" with isResponse set gives "GetUser", and the default
		// parameter becomes "GetUserResult". Any prefix on the tag is kept.
		String methodName = methodElement.getTagName();
		if(isResponse)
			methodName = methodName.substring(0, methodName.length() - "Response".length());
		return methodName;
	}
	
	public String getWebServiceNS() {
		return methodElement.getNamespaceURI();
	}
	
	public String getContentType(String charset) {
		// Example: version 1.2 with "utf-8" gives "application/soap+xml; charset=utf-8".
		return String.format("%s; charset=%s", getContentType(), charset);
	}
	
	public Document getDocument() {
		return document;
	}
	
	public Element getBodyElement() {
		return bodyElement;
	}
	
	public Element getEnvelopeElement() {
		// The envelope is not stored; it is recovered as the body's parent.
		return (Element)bodyElement.getParentNode();
	}
	
	/**
	 * Creating nodes never attaches them except in the overloads that take a parent element.
	 */
	public Element createElement(String namespaceURI, String qualifiedName) {
		return document.createElementNS(namespaceURI, qualifiedName);
	}
	
	public Element createElement(String namespaceURI, String qualifiedName, Element parentElement) {
		Element element = document.createElementNS(namespaceURI, qualifiedName);
		parentElement.appendChild(element);
		return element;
	}
	
	public Attr createAttribute(String namespaceURI, String qualifiedName) {
		return document.createAttributeNS(namespaceURI, qualifiedName);
	}
	
	public Attr createAttribute(String namespaceURI, String qualifiedName, Element parentElement) {
		Attr attribute = document.createAttributeNS(namespaceURI, qualifiedName);
		// Attaching by namespace replaces an existing attribute with the same namespace and local
		// name on that parent.
		parentElement.setAttributeNodeNS(attribute);
		return attribute;
	}
	
	public Text createTextNode(String data) {
		return document.createTextNode(data);
	}
	
	public Text createTextNode(String data, Element parentElement) {
		Text element = document.createTextNode(data);
		parentElement.appendChild(element);
		return element;
	}
	
	public CDATASection createCDATASection(String data) {
		return document.createCDATASection(data);
	}
	
	public Comment createComment(String data) {
		return document.createComment(data);
	}

	public DocumentFragment createComment() {
		return document.createDocumentFragment();
	}

	public EntityReference createEntityReference(String name) {
		return document.createEntityReference(name);
	}
	
	public ProcessingInstruction createProcessingInstruction(String target, String data) {
		return document.createProcessingInstruction(target, data);
	}
	
	public boolean isNull() {
		return isNull(getResultParameterName());
	}
	
	public boolean isNull(String parameterName) {
		// Throws when the parameter element is missing, rather than treating it as null.
		Element parameterElement = XmlUtil.getChildElement(methodElement, parameterName);
		if(parameterElement == null)
			throw new SoapDocumentException(String.format("Parameter '%s' was not found.", parameterName));
		
		String xsiNS = "http://www.w3.org/2001/XMLSchema-instance";
		// Null only when xsi:nil is present and equals "true" ignoring case; an empty element is
		// not null.
		boolean isNull = parameterElement.hasAttributeNS(xsiNS, "nil") && parameterElement.getAttributeNS(xsiNS, "nil").equalsIgnoreCase("true");
		return isNull;
	}
	
	public void setNull() {
		setNull(getResultParameterName());
	}
	
	public void setNull(String parameterName) {
		setString(parameterName, null);
	}
	
	public String getString() {
		return getString(getResultParameterName());
	}

	public String getString(String parameterName) {
		Element parameterElement = XmlUtil.getChildElement(methodElement, parameterName);
		if(parameterElement == null)
			throw new SoapDocumentException(String.format("Parameter '%s' was not found.", parameterName));

		// Nil is checked before reading text, so a nil parameter yields null instead of an empty
		// string.
		if(isNull(parameterName))
			return null;
		
		return XmlUtil.getInnerText(parameterElement);
	}
	
	public void setString(String value) {
		setString(getResultParameterName(), value);
	}

	public void setString(String parameterName, String value) {
		// Each call appends a new element in the method's namespace; it does not replace an
		// earlier element with the same name.
		Element parameterElement = document.createElementNS(getWebServiceNS(), parameterName);
		methodElement.appendChild(parameterElement);
		// A null value writes an empty element marked xsi:nil="true", which isNull and getString
		// read back as null.
		if(value != null)
			parameterElement.appendChild(document.createTextNode(value));
		else
			XmlUtil.createAttribute(parameterElement, "http://www.w3.org/2001/XMLSchema-instance", "xsi:nil", "true");
	}
	
	public Document getXml() {
		return getXml(getResultParameterName());
	}
	
	public Document getXml(String parameterName) {
		Element parameterElement = XmlUtil.getChildElement(methodElement, parameterName);
		if(parameterElement == null)
			throw new SoapDocumentException(String.format("Parameter '%s' was not found.", parameterName));
		
		if(isNull(parameterName))
			return null;
		
		NodeList children = parameterElement.getChildNodes();
		Element xmlRootElement = null;
		// Whitespace and text nodes are skipped; a second element child fails the scan at once.
		for(int i = 0; i < children.getLength(); i++) {
			if(children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				if(xmlRootElement != null)
					throw new SoapDocumentException(String.format("Parameter '%s' does not contain a valid XML" +
							"document.", parameterName));
				xmlRootElement = (Element)children.item(i);
			}
		}
		
		if(xmlRootElement != null) {
			// The single root element is cloned into a separate document, detached from this
			// envelope.
			Document xml = XmlUtil.clone(xmlRootElement);
			return xml;
		}
		else
			throw new SoapDocumentException(String.format("Parameter '%s' does not contain a valid XML" +
					"document.", parameterName));
	}
	
	public boolean getBoolean() {
		return getBoolean(getResultParameterName());
	}
	
	public boolean getBoolean(String parameterName) {
		String value = getString(parameterName);
		if(value == null)
			throw new ClassCastException("Cannot convert parameter '%s' to boolean because its value is null.");
		// Any text other than "true" in any case gives false; for example "1" and "yes" both
		// return false.
		return value.equalsIgnoreCase("true");
	}
	
	public void setBoolean(boolean value) {
		setBoolean(getResultParameterName(), value);
	}
	
	public void setBoolean(String parameterName, boolean value) {
		setString(parameterName, Boolean.toString(value));
	}
	
	public int getInt() {
		return getInt(getResultParameterName());
	}
	
	public int getInt(String parameterName) {
		String value = getString(parameterName);
		if(value == null)
			throw new ClassCastException("Cannot convert parameter '%s' to boolean because its value is null.");
		// Non-numeric text, such as "12a", raises NumberFormatException from Integer.parseInt.
		return Integer.parseInt(value);
	}
	
	public void setInt(int value) {
		setInt(getResultParameterName(), value);
	}
	
	public void setInt(String parameterName, int value) {
		setString(parameterName, Integer.toString(value));
	}
	
	private String getSoapNamespaceUri() {
		// Any version other than 1.2 maps to the SOAP 1.1 namespace; constructors allow only those
		// two values.
		return soapVersion == SOAP_VERSION_1_2 ? "http://www.w3.org/2003/05/soap-envelope" : "http://schemas.xmlsoap.org/soap/envelope/";
	}
	
	private String getResultParameterName() {
		// Example: method "GetUser" yields "GetUserResult". A response tag is first stripped of
		// "Response" by getMethodName.
		return getMethodName() + "Result";
	}
}
