/*
 * Builds a tree from an XML optiongroup element. Its attributes go into a map, each "option" child
 * becomes an eSelectionOption, and each "optiongroup" child becomes a nested group, built
 * recursively with this group as its parent. Children are stored in label-keyed maps beside
 * parallel label lists, and the lists keep document order for the index getters and the listing
 * methods. FindOptionOrDie scans the options in that same order.
 */
package net.dalviza.eselections;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import net.dalviza.client.TestWizard;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class eSelectionOptionGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	private Hashtable<String,eSelectionOptionGroup> mySubgroups;
	private eSelectionOptionGroup myParent;
	private Hashtable<String,eSelectionOption> myOptions;
	private Hashtable<String,Object> myAttributes;
	private ArrayList<String> mySubgroupLabels;
	private ArrayList<String> myOptionLabels;
	
	public eSelectionOptionGroup (Node eNode, eSelectionOptionGroup myParent) {
		this.myParent = myParent;
		
		this.myAttributes = new Hashtable<String,Object>();
		NamedNodeMap nnm = eNode.getAttributes();
		int numAtts = nnm.getLength();
		for (int j = 0; j < numAtts; j++) {
				this.myAttributes.put(nnm.item(j).getNodeName(), nnm.item(j).getNodeValue());
		}
		
		this.myOptions = new Hashtable<String,eSelectionOption>();
		this.mySubgroups = new Hashtable<String,eSelectionOptionGroup>();
		this.myOptionLabels = new ArrayList<String>();
		this.mySubgroupLabels = new ArrayList<String>();
		NodeList childNodes = eNode.getChildNodes();
		int numChildren = childNodes.getLength();
		for (int j = 0; j < numChildren; j++) {
			if (childNodes.item(j).getNodeType() != Node.TEXT_NODE) {   //Exclude text nodes
				// A child whose construction or storage throws is passed to TestWizard.logError
				// and left out, and the loop moves on to the next sibling.
				try {
					if (childNodes.item(j).getNodeName().equals("option")) {
						eSelectionOption aOption = new eSelectionOption(childNodes.item(j), this);
						// A child with no label attribute has a null label, which Hashtable.put
						// rejects with NullPointerException before the label is listed, so the
						// catch drops it. A repeated label replaces the earlier option in the map
						// but is listed twice, so the listings show the later option at both
						// positions.
						this.myOptions.put(aOption.GetLabel(), aOption);
						this.myOptionLabels.add(aOption.GetLabel());
					} else if (childNodes.item(j).getNodeName().equals("optiongroup")) {
						eSelectionOptionGroup aGroup = new eSelectionOptionGroup(childNodes.item(j), this);
						this.mySubgroups.put(aGroup.GetLabel(), aGroup);
						this.mySubgroupLabels.add(aGroup.GetLabel());
					}
				} catch (Exception e) {
					TestWizard.logError(e);
				}
			}
		}			
	}

	public List<String> getAttributeNames () {
		return new ArrayList<String>(myAttributes.keySet());
	}
	
	/**
	 * Matches on the value attribute, not the label, taking the first match in document order. An
	 * option with no value attribute is skipped.
	 */
	public eSelectionOption FindOptionOrDie (String desiredValue) {
		/* iterate through the list of options
		 * return the first one that matches desiredValue
		 * throw an error if none matches
		 */
		int counter = 0;
		ArrayList<eSelectionOption> opts = GetOptionObjects();
		int oCount = opts.size();
		// The null test comes first, so an option without a value is passed over before equals is
		// called; for values null, "a", "b" and desiredValue "b", counter stops at 2.
		while (counter < oCount && (opts.get(counter).GetValue() == null || !opts.get(counter).GetValue().equals(desiredValue))) {
			counter++;
		}
		if (counter < oCount) {
			return opts.get(counter);
		} else {
			throw new RuntimeException("Value could not be found in option group");
		}
	}
	
	public String GetLabel () {
		return (String) this.myAttributes.get("label");
	}
	
	public Object GetValue () {
		if (this.myAttributes.containsKey("value")) {
			return this.myAttributes.get("value");
		} else {
			return null;
		}
	}
	
	/**
	 * Replaces any earlier value with any object, whereas attributes read from XML are strings;
	 * Hashtable.put rejects null.
	 */
	public void SetValue (Object newValue) {
		if (this.myAttributes.containsKey("value")) {
			this.myAttributes.remove("value");
		}
		this.myAttributes.put("value", newValue);
	}
	
	public eSelectionOptionGroup GetParentGroup () {
		return this.myParent;
	}
	
	public ArrayList<eSelectionOption> GetOptionObjects () {
		// Options are listed in the order kept by myOptionLabels

		ArrayList<eSelectionOption> myListing = new ArrayList<eSelectionOption>();
		for (int p = 0; p < myOptionLabels.size(); p++) {
			myListing.add(myOptions.get(myOptionLabels.get(p)));
		}
		
		return myListing;
	}
	
	public int GetOptionCount () {
		return this.myOptionLabels.size();
	}
	
	/**
	 * Returns null for an unknown label; a null label makes Hashtable.get throw
	 * NullPointerException.
	 */
	public eSelectionOption GetOption (String optionLabel) {
		return this.myOptions.get(optionLabel);
	}
	
	/**
	 * Index follows document order; anything outside 0 to GetOptionCount()-1 makes ArrayList.get
	 * throw IndexOutOfBoundsException.
	 */
	public eSelectionOption GetOption (int optionIndex) {
		return this.myOptions.get(myOptionLabels.get(optionIndex));
	}
	
	public ArrayList<eSelectionOptionGroup> GetSubgroupObjects () {
		ArrayList<eSelectionOptionGroup> myListing = new ArrayList<eSelectionOptionGroup>();
		for (int p = 0; p < mySubgroupLabels.size(); p++) {
			myListing.add(mySubgroups.get(mySubgroupLabels.get(p)));
		}
		return myListing;
	}
	
	public int GetSubgroupCount () {
		return this.mySubgroupLabels.size();
	}
	
	public eSelectionOptionGroup GetSubgroup (String subgroupLabel) {
		return this.mySubgroups.get(subgroupLabel);
	}
	
	/**
	 * Same ordering and range rule as GetOption(int), bounded by GetSubgroupCount.
	 */
	public eSelectionOptionGroup GetSubgroup (int subgroupIndex) {
		return this.mySubgroups.get(mySubgroupLabels.get(subgroupIndex));
	}
	
	public Object GetAttribute (String attributeName) {
		return this.myAttributes.get(attributeName);
	}
	
	/**
	 * An attribute already present, including one read from XML, keeps its value and an
	 * eSelectionDoesNotExistException is thrown.
	 */
	public void SetAttribute (String attributeName, String attributeValue) {
		if (!this.myAttributes.containsKey(attributeName)) {
			this.myAttributes.put(attributeName, attributeValue);
		} else {
			throw new eSelectionDoesNotExistException("Attribute " + attributeName + " already present");
		}
	}
	
	public boolean HasAttribute (String attName) {
		return this.myAttributes.containsKey(attName);
	}
	
}
