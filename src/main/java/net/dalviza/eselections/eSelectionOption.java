/*
 * Holds one option's XML attributes as name-to-value strings, copied from a DOM node when the
 * option is built, plus a link back to the owning eSelectionOptionGroup. The label and value
 * attributes have their own accessors, and other attributes are read or added by name.
 */
package net.dalviza.eselections;

import java.io.Serializable;
import java.util.Hashtable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class eSelectionOption implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Hashtable<String,String> myAttributes;
	private eSelectionOptionGroup myParent;
	
	public eSelectionOption (Node eNode, eSelectionOptionGroup myParent) {
		this.myParent = myParent;
		
		this.myAttributes = new Hashtable<String,String>();
		NamedNodeMap nnm = eNode.getAttributes();
		int numAtts = nnm.getLength();
		for (int j = 0; j < numAtts; j++) {
			if (nnm.item(j).getNodeType() != Node.TEXT_NODE) {
				this.myAttributes.put(nnm.item(j).getNodeName(), nnm.item(j).getNodeValue());
			}
		}		
	}
	
	/**
	 * Unlike GetLabel and GetValue, which return null for a missing attribute, this throws.
	 */
	public String GetAttribute (String attName) {
		if (this.myAttributes.containsKey(attName)) {
			return this.myAttributes.get(attName);
		} else {
			throw new eSelectionDoesNotExistException("The attribute " + attName + " does not exist");
		}
	}
	
	/**
	 * Adding never overwrites an existing attribute, whereas SetValue replaces "value" freely; a
	 * null value makes Hashtable.put throw NullPointerException.
	 */
	public void SetAttribute (String attName, String attValue) {
		if (this.myAttributes.containsKey(attName)) {
			throw new RuntimeException("No duplicate attribute " + attName + " is allowed");
		} else {
			this.myAttributes.put(attName, attValue);
		}
	}
	
	public String GetLabel () {
		return this.myAttributes.get("label");
	}
	
	public String GetValue () {
		return this.myAttributes.get("value");
	}
	
	public void SetValue (String newValue) {
		this.myAttributes.put("value", newValue);
	}
	
	public eSelectionOptionGroup GetParentGroup () {
		return this.myParent;
	}
	
	public boolean HasAttribute (String attName) {
		return this.myAttributes.containsKey(attName);
	}
}
