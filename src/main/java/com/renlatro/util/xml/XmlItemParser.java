/*
 * Converts one named reply item between its text and the XmlObject's field.
 */
package com.renlatro.util.xml;

/**
 * Moves one item of an XML reply into its object and back.
 */
public interface XmlItemParser {
	void SetValueItem(XmlObject value, String item);

	String getValueItemString(XmlObject value);
}
