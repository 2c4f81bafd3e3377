package com.renlatro.util.xml;

/**
 * Base of the objects that a registered XmlObjectFactory builds from a reply.
 */
public abstract class XmlObject {
}
