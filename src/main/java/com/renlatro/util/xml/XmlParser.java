/*
 * Parses flat XML in one pull pass, readItems, which collects the text of each child of the root
 * in document order. parse(InputStream) then fills a new object from the factory registered for
 * the root, and parse(Object, InputStream) feeds the same items to matching String setters. The
 * factory map is static and shared, so registration and lookup both lock on the class.
 */
package com.renlatro.util.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a flat XML document: a root element whose child elements hold text. A server reply becomes
 * the object of the factory registered for its root; a settings file fills a bean's String setters.
 */
public final class XmlParser {
	private static final Map<String, XmlObjectFactory> factories = new HashMap<String, XmlObjectFactory>();

	private XmlParser() {
	}

	/**
	 * A factory registered again for the same root takes the place of the former one.
	 */
	public static synchronized void registerFactory(XmlObjectFactory factory) {
		factories.put(factory.getRoot(), factory);
	}

	/**
	 * Returns the reply's object, or null when no factory is registered for its root.
	 */
	public static XmlObject parse(InputStream in) throws XmlPullParserException, IOException {
		Map<String, String> items = new LinkedHashMap<String, String>();
		String root = readItems(in, items);
		XmlObjectFactory factory;
		synchronized (XmlParser.class) {
			// Only the lookup is locked; building and filling the object runs outside the lock, so
			// parses do not wait on each other.
			factory = factories.get(root);
		}
		if (factory == null) {
			return null;
		}
		XmlObject object = factory.createInstance();
		// Items are applied in document order; a name repeated in the reply carries only its last
		// text, as readItems keeps it.
		for (Map.Entry<String, String> item : items.entrySet()) {
			XmlItemParser parser = factory.getParser(item.getKey());
			if (parser != null) {
				parser.SetValueItem(object, item.getValue());
			}
		}
		return object;
	}

	/**
	 * Sets each child element's text through the target's one-String setter of that property
	 * ("cId" through setcId, "appId" through setAppId) and returns the target.
	 */
	public static Object parse(Object target, InputStream in) throws XmlPullParserException, IOException {
		Map<String, String> items = new LinkedHashMap<String, String>();
		readItems(in, items);
		for (Method method : target.getClass().getMethods()) {
			String name = method.getName();
			// Accepts only public setters taking one String with at least one character after
			// "set"; getMethods also includes inherited public ones.
			if (name.length() < 4 || !name.startsWith("set") || method.getParameterTypes().length != 1
					|| method.getParameterTypes()[0] != String.class) {
				continue;
			}
			// Lower-casing only the fourth character maps setAppId to "appId" and setcId to "cId",
			// so element names must otherwise match the setter's case exactly.
			String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
			if (items.containsKey(property)) {
				try {
					method.invoke(target, items.get(property));
				} catch (Exception e) {
					// A failing setter becomes an IOException naming the property, so callers
					// handle it along with read errors.
					throw new IOException("cannot set " + property, e);
				}
			}
		}
		return target;
	}

	/**
	 * Puts each child element of the root with its trimmed text into items and returns the root's
	 * name.
	 */
	private static String readItems(InputStream in, Map<String, String> items)
			throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		String root = null;
		int event = parser.getEventType();
		// The first start tag becomes the root, and only its direct children at depth 2 become
		// items; a child holding elements instead of text makes nextText throw an
		// XmlPullParserException.
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				if (root == null) {
					root = parser.getName();
				} else if (parser.getDepth() == 2) {
					String name = parser.getName();
					// After nextText the parser sits on the child's end tag, so the next() below
					// moves to the following sibling; a repeated name overwrites the earlier text
					// in place.
					items.put(name, parser.nextText().trim());
				}
			}
			event = parser.next();
		}
		if (root == null) {
			// Empty input, or input without any element, reaches here with no root.
			throw new XmlPullParserException("no root element");
		}
		return root;
	}
}
