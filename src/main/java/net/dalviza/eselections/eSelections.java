/*
 * Parses an XML document and turns each non-text child of its root element into a top-level
 * eSelectionOptionGroup keyed by that group's label. Every constructor except the Document one
 * builds a fresh parser factory, disables external entity and DTD loading, parses the input, then
 * hands the Document to LoadFromXML. Groups are kept in a map plus a label list that holds
 * document order for getOptionGroupObjects.
 */
package net.dalviza.eselections;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.dalviza.client.TestWizard;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class eSelections implements Serializable {
	private static final long serialVersionUID = 1L;

	private Hashtable<String,eSelectionOptionGroup> myOptionGroups;
	private ArrayList<String> myOptionGroupLabels;
	
	public ArrayList<eSelectionOptionGroup> getOptionGroupObjects () {
		ArrayList<eSelectionOptionGroup> returnList = new ArrayList<eSelectionOptionGroup>();
		for (int p = 0; p < this.myOptionGroupLabels.size(); p++) {
			returnList.add(this.myOptionGroups.get(myOptionGroupLabels.get(p)));
		}
		return returnList;
	}
	
	//Adds the optiongroup if no other optiongroup already exists with that label
	private void ForceAddOptionGroup (Node newGroup) throws Exception {
		// The group is built before the duplicate check, so a node that fails to build throws from
		// here. A node without a label yields a null key, which Hashtable.containsKey rejects with
		// NullPointerException.
		eSelectionOptionGroup newOG = new eSelectionOptionGroup(newGroup, null); //eSelections has no parent group for OptionGroups
		String label = newOG.GetLabel();
		if (!this.myOptionGroups.containsKey(label)) {
			this.myOptionGroups.put(label, newOG);
			this.myOptionGroupLabels.add(label);
		} else {
			throw new Exception("Option Group with label " + label + " is already present");
		}
	}
	
	private void LoadFromXML (Document eDocument) throws Exception {
		// Collections are created here, so the object holds only the groups of the one document it
		// was constructed from.
		this.myOptionGroups = new Hashtable<String,eSelectionOptionGroup>();
		this.myOptionGroupLabels = new ArrayList<String>();
		// get the root element
		Element docElement = eDocument.getDocumentElement();
		NodeList topNodes = docElement.getChildNodes();
		int numNodes = topNodes.getLength();
		for (int i = 0; i < numNodes; i++) {
			Node thisNode = topNodes.item(i);
			if (thisNode.getNodeType() != Node.TEXT_NODE) {
				//Now try adding this optiongroup to myOptionGroups
					try {
						ForceAddOptionGroup(thisNode);
					} catch (Exception e) {
						TestWizard.logError(e);
						e.printStackTrace();
					}
			}
		}
	}
	
	// Keep the parser from resolving external entities and external DTDs
	private static void disableExternalEntities (DocumentBuilderFactory eFactory) throws ParserConfigurationException {
		eFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		eFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		eFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}
	
	public eSelections (String xmlFile) throws Exception {
		DocumentBuilderFactory eFactory = DocumentBuilderFactory.newInstance();
		// Features must be set on the factory before newDocumentBuilder so the builder inherits
		// them; a parser that lacks a feature makes setFeature throw ParserConfigurationException
		// out of the constructor.
		disableExternalEntities(eFactory);
		DocumentBuilder eBuilder = eFactory.newDocumentBuilder();
		Document eDocument = eBuilder.parse(new File(xmlFile));
		LoadFromXML(eDocument);
	}
	
	public eSelections (InputStream xmlStream) throws Exception {
		DocumentBuilderFactory eFactory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(eFactory);
		DocumentBuilder eBuilder = eFactory.newDocumentBuilder();
		Document eDocument = eBuilder.parse(xmlStream);
		LoadFromXML(eDocument);
	}
	
	public eSelections (File xmlFile) throws Exception {
		DocumentBuilderFactory eFactory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(eFactory);
		DocumentBuilder eBuilder = eFactory.newDocumentBuilder();
		Document eDocument = eBuilder.parse(xmlFile);
		LoadFromXML(eDocument);
	}
	
	public eSelections (InputSource xmlSource) throws Exception {
		DocumentBuilderFactory eFactory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(eFactory);
		DocumentBuilder eBuilder = eFactory.newDocumentBuilder();
		Document eDocument = eBuilder.parse(xmlSource);
		LoadFromXML(eDocument);
	}
	
	/**
	 * Constructor from a W3C Document
	 * @param eDocument XML Document whose root element contains the optiongroup elements
	 */
	public eSelections (Document eDocument, boolean willOverload) throws Exception {
		// The caller has already parsed this document, so the entity settings used by the other
		// constructors play no part here.
		LoadFromXML(eDocument);
	}
	
	/**
	 * Unlike eSelectionOptionGroup.GetSubgroup, an unknown label throws here instead of returning
	 * null.
	 */
	public eSelectionOptionGroup GetOptionGroup (String optionGroupLabel) throws eSelectionDoesNotExistException {
		if (this.myOptionGroups.containsKey(optionGroupLabel)) {
			return this.myOptionGroups.get(optionGroupLabel);
		} else {
			throw new eSelectionDoesNotExistException("No OptionGroup with label " + optionGroupLabel);
		}
	}
}
