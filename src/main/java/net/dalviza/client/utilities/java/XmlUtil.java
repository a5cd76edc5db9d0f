package net.dalviza.client.utilities.java;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Static helpers over the JDK's DOM. Parsing is namespace-aware and never loads external DTDs.
 * Everything but parse(InputStream) and the getAttribute* methods throws only unchecked exceptions.
 */
public final class XmlUtil
{
	private XmlUtil()
	{
	}

	private static DocumentBuilder newBuilder()
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			return factory.newDocumentBuilder();
		}
		catch (ParserConfigurationException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Parses XML text; parse errors are rethrown unchecked.
	 */
	public static Document parse(String xml)
	{
		try
		{
			return parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		}
		catch (IOException ex)
		{
			throw new IllegalArgumentException(ex);
		}
	}

	/**
	 * Parses an XML stream; a malformed document is reported as an IOException.
	 */
	public static Document parse(InputStream in) throws IOException
	{
		try
		{
			return newBuilder().parse(in);
		}
		catch (SAXException ex)
		{
			throw new IOException(ex.getMessage(), ex);
		}
	}

	/**
	 * An empty document from the same namespace-aware builder.
	 */
	public static Document newDocument()
	{
		return newBuilder().newDocument();
	}

	/**
	 * A new identity transformer.
	 */
	public static Transformer getTransformer()
	{
		try
		{
			return TransformerFactory.newInstance().newTransformer();
		}
		catch (TransformerException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Serialises a node, attached to a document or not, without the XML declaration.
	 */
	public static String toString(Node node)
	{
		try
		{
			Transformer transformer = getTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		}
		catch (TransformerException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Removes a leading XML declaration and the white space after it; null passes through.
	 */
	public static String stripXmlDeclaration(String xml)
	{
		if (xml == null)
			return null;
		return xml.replaceFirst("^\\s*<\\?xml[^>]*\\?>\\s*", "");
	}

	private static String nameOf(Node node)
	{
		return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
	}

	/**
	 * A copy of the element children of parent, in document order; empty for null.
	 */
	public static List<Element> getChildElements(Element parent)
	{
		List<Element> result = new ArrayList<Element>();
		if (parent == null)
			return result;
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element)
				result.add((Element) node);
		}
		return result;
	}

	/**
	 * The element children with the given local name, in any namespace.
	 */
	public static List<Element> getChildElements(Element parent, String name)
	{
		List<Element> result = new ArrayList<Element>();
		for (Element child : getChildElements(parent))
		{
			if (nameOf(child).equals(name))
				result.add(child);
		}
		return result;
	}

	/**
	 * The first element child with the given local name, in any namespace, or null.
	 */
	public static Element getChildElement(Element parent, String name)
	{
		List<Element> children = getChildElements(parent, name);
		return children.isEmpty() ? null : children.get(0);
	}

	/**
	 * The first element child with the given local name and namespace URI, or null.
	 */
	public static Element getChildElement(Element parent, String localName, String namespaceUri)
	{
		for (Element child : getChildElements(parent, localName))
		{
			if (namespaceUri == null ? child.getNamespaceURI() == null : namespaceUri.equals(child.getNamespaceURI()))
				return child;
		}
		return null;
	}

	/**
	 * The value of a required attribute.
	 */
	public static String getAttribute(Element e, String name) throws XmlSpecificationException
	{
		if (!e.hasAttribute(name))
			throw new XmlSpecificationException("Missing attribute '" + name + "' on <" + nameOf(e) + ">");
		return e.getAttribute(name);
	}

	/**
	 * A required integer attribute.
	 */
	public static int getAttributeInt(Element e, String name) throws XmlSpecificationException
	{
		String value = getAttribute(e, name);
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException ex)
		{
			throw new XmlSpecificationException("Attribute '" + name + "' is not an integer: " + value);
		}
	}

	/**
	 * A required decimal attribute.
	 */
	public static double getAttributeDouble(Element e, String name) throws XmlSpecificationException
	{
		String value = getAttribute(e, name);
		try
		{
			return Double.parseDouble(value.trim());
		}
		catch (NumberFormatException ex)
		{
			throw new XmlSpecificationException("Attribute '" + name + "' is not a number: " + value);
		}
	}

	/**
	 * Creates the document element.
	 */
	public static Element createRootElement(Document doc, String name)
	{
		Element root = doc.createElement(name);
		doc.appendChild(root);
		return root;
	}

	/**
	 * Creates an element and appends it to parent.
	 */
	public static Element createElement(Element parent, String name)
	{
		Element child = parent.getOwnerDocument().createElement(name);
		parent.appendChild(child);
		return child;
	}

	/**
	 * Sets an attribute; a null value is written as "".
	 */
	public static void createAttribute(Element e, String name, String value)
	{
		e.setAttribute(name, value == null ? "" : value);
	}

	/**
	 * Sets a namespaced attribute.
	 */
	public static void createAttribute(Element e, String namespaceUri, String qualifiedName, String value)
	{
		e.setAttributeNS(namespaceUri, qualifiedName, value);
	}

	/**
	 * Appends a text node.
	 */
	public static Text createText(Element e, String text)
	{
		Text node = e.getOwnerDocument().createTextNode(text);
		e.appendChild(node);
		return node;
	}

	/**
	 * The text content of the element.
	 */
	public static String getInnerText(Element e)
	{
		return e.getTextContent();
	}

	/**
	 * A new document whose root is a deep copy of the element.
	 */
	public static Document clone(Element e)
	{
		Document doc = newDocument();
		doc.appendChild(doc.importNode(e, true));
		return doc;
	}

	/**
	 * Puts copies of the nodes where target stands, then removes target.
	 */
	public static void replace(Element target, NodeList nodes)
	{
		Node parent = target.getParentNode();
		Document doc = target.getOwnerDocument();
		List<Node> copies = new ArrayList<Node>();
		for (int i = 0; i < nodes.getLength(); i++)
			copies.add(doc.importNode(nodes.item(i), true));
		for (Node copy : copies)
			parent.insertBefore(copy, target);
		parent.removeChild(target);
	}

	/**
	 * Walks root and, when recursive, its whole subtree in pre-order; the path lists the ancestors
	 * from root down to each element's parent.
	 */
	public static void iterateElements(Element root, boolean recursive, ElementIteratorCallback cb)
	{
		walk(new ArrayList<Element>(), root, recursive, cb);
	}

	/**
	 * Walks the whole document from its document element.
	 */
	public static void iterateElements(Document doc, ElementIteratorCallback cb)
	{
		iterateElements(doc.getDocumentElement(), true, cb);
	}

	private static void walk(List<Element> path, Element elem, boolean recursive, ElementIteratorCallback cb)
	{
		cb.processElement(new ArrayList<Element>(path), elem);
		if (!recursive && !path.isEmpty())
			return;
		path.add(elem);
		for (Element child : getChildElements(elem))
		{
			if (recursive)
				walk(path, child, true, cb);
			else
				cb.processElement(new ArrayList<Element>(path), child);
		}
		path.remove(path.size() - 1);
	}
}
