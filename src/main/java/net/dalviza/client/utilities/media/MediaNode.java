/*
 * Holds a tree of panes, each keyed by id, with the media objects found in a pane's content keyed
 * by name. loadMedia fills a node by passing each content element to a MediaObjectFactory. save
 * writes the node as a 'pane' element with 'file' entries and a 'children' element holding the
 * child panes. load walks such XML, handing each file element to the media object of the same name
 * and each child element to the child node with the same id, while displaying and
 * getMediaFileCount recurse through the whole subtree.
 */
package net.dalviza.client.utilities.media;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalviza.client.utilities.java.ElementIteratorCallback;
import net.dalviza.client.utilities.java.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xhtmlrenderer.swing.SwingReplacedElement;

public class MediaNode {
	/**
	 * Both maps are created on first insert, so null means empty, and a second entry with the same
	 * key replaces the first.
	 */
	private Map<String, MediaNode> children = null;
	private Map<String, MediaObject> mediaObjects = null;
	private String id;

	public MediaNode(String id) {
		this.id = id;
	}

	public void addChild(MediaNode child) {
		if (children == null) {
			children = new HashMap<String, MediaNode>();
		}
		children.put(child.id, child);
	}

	public MediaNode getChildNode(String id) {
		return (children != null ? children.get(id) : null);
	}

	public void addMediaObject(MediaObject mediaObject) {
		if (mediaObjects == null) {
			mediaObjects = new HashMap<String, MediaObject>();
		}
		mediaObjects.put(mediaObject.getName(), mediaObject);
	}

	public MediaObject getMediaObject(String id) {
		return (mediaObjects != null ? mediaObjects.get(id) : null);
	}

	public int getMediaFileCount() {
		int c = (mediaObjects != null ? mediaObjects.size() : 0);
		if (children != null) {
			for (MediaNode child : children.values()) {
				c += child.getMediaFileCount();
			}
		}
		return c;
	}

	public void loadMedia(Element contentElement,
			final MediaObjectFactory mediaObjectFactory) {
		// Each element the iterator visits goes to the factory, and elements it returns null for,
		// such as tags with no registered factory, are skipped.
		XmlUtil.iterateElements(contentElement, true,
				new ElementIteratorCallback() {
					@Override
					public void processElement(List<Element> ancestors,
							Element element) {
						MediaObject mediaObject = mediaObjectFactory
								.loadMedia(element);
						if (mediaObject != null) {
							addMediaObject(mediaObject);
						}
					}
				});
	}

	public void displaying() {
		if (mediaObjects != null) {
			for (MediaObject mediaObject : mediaObjects.values()) {
				mediaObject.displaying();
			}
		}
		// The media of a passage live in its child nodes
		if (children != null) {
			for (MediaNode child : children.values()) {
				child.displaying();
			}
		}
	}

	public void setReplacedElement(String fileName,
			SwingReplacedElement replacedElement) {
		// Only names already added through addMediaObject are accepted; any other name throws
		// IllegalArgumentException.
		if (!mediaObjects.containsKey(fileName)) {
			throw new IllegalArgumentException();
		}
		mediaObjects.get(fileName).setReplacedElement(replacedElement);
	}

	public void load(Element panesElement) {
		List<Element> elems = XmlUtil.getChildElements(panesElement, "file");
		// File entries whose name matches no media object are ignored, and so are child entries
		// whose id matches no child node.
		if (mediaObjects != null) {
			for (Element elem : elems) {
				String fileName = elem.getAttribute("name");
				if (mediaObjects.containsKey(fileName)) {
					mediaObjects.get(fileName).load(elem);
				}
			}
		}

		// An 'audio' element lists child nodes as its direct children; any other element keeps
		// them under a 'children' element, which may be absent.
		boolean audioItem = panesElement.getTagName().equals("audio");
		Element childrenElement = (audioItem ? null : XmlUtil.getChildElement(
				panesElement, "children"));
		if ((audioItem || childrenElement != null) && children != null) {
			elems = XmlUtil.getChildElements(audioItem ? panesElement
					: childrenElement);
			for (Element elem : elems) {
				String childrenId = elem.getAttribute("id");
				if (children.containsKey(childrenId)) {
					children.get(childrenId).load(elem);
				}
			}
		}
	}

	public void save(Element parentElem) {
		Document doc = parentElem.getOwnerDocument();
		Element thisElem = doc.createElement("pane");
		thisElem.setAttribute("id", id);

		if (mediaObjects != null) {
			// HashMap iteration leaves the order of file and child entries in the saved XML
			// unfixed.
			for (String fileName : mediaObjects.keySet()) {
				MediaObject mediaObject = mediaObjects.get(fileName);
				Element elem = doc.createElement("file");
				elem.setAttribute("name", fileName);
				mediaObject.save(elem);
				thisElem.appendChild(elem);
			}
		}

		// An empty or missing children map writes no 'children' element.
		if (children != null && children.size() > 0) {
			Element childrenElem = doc.createElement("children");
			for (String childId : children.keySet()) {
				children.get(childId).save(childrenElem);
			}
			thisElem.appendChild(childrenElem);
		}

		parentElem.appendChild(thisElem);
	}
}
