/*
 * Maps one root element name to a way of creating a fresh object and to the item parsers that fill
 * it, which XmlParser looks up when a reply with that root arrives.
 */
package com.renlatro.util.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the object of one reply root; each item of the reply goes through the parser added under
 * its element name, and items with no parser are skipped.
 */
public abstract class XmlObjectFactory {
	private final String root;
	private final Map<String, XmlItemParser> parsers = new HashMap<String, XmlItemParser>();

	public XmlObjectFactory(String root, Class<? extends XmlObject> objectClass) {
		this.root = root;
	}

	public final void AddParser(String item, XmlItemParser parser) {
		// Adding a parser under an item name already present replaces the earlier one.
		parsers.put(item, parser);
	}

	public abstract XmlObject createInstance();

	final String getRoot() {
		return root;
	}

	final XmlItemParser getParser(String item) {
		return parsers.get(item);
	}
}
