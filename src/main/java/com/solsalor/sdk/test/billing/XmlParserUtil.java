/*
 * Helpers that drive an XmlPullParser through elements read by IXmlParser implementations.
 * newInstance creates an element object by reflection, checks that the parser is on its start tag,
 * lets the object parse and validate itself, and leaves the parser on the matching end tag.
 * readSet calls newInstance for every child start tag inside a wrapper element and gathers the
 * results into a set, rejecting duplicates. Both wrap a failure inside their try block in an
 * Exception naming the element or set tag.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.ItemType;

import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

class XmlParserUtil {
	
	/**
	 * Implementations need a no-argument constructor that Class.newInstance can call; parseXml may
	 * stop on the element's end tag or one event before it.
	 */
	interface IXmlParser {
		String xmlTagName();
		void parseXml(XmlPullParser in, String ns) throws Exception ;
		void validateXml() throws Exception;
	}
	
	/** Parses {@link ItemType} from the "type" attribute of the current event. */
	static ItemType getItemTypeFromAttribute(XmlPullParser in, String ns) {
		final String type = in.getAttributeValue(ns, "type");
		final ItemType itemType = ItemType.valueOf(type);
		if (itemType == null)
			throw new IllegalArgumentException("Invalid item type: " + type);
		return itemType;
	}
	
	/** Calls {@link #newInstance(XmlPullParser, Class, String)} with a null namespace (a convenience method).  */
	static <T extends IXmlParser> T newInstance(XmlPullParser in, Class<T> tClass) throws Exception {
		return newInstance(in, tClass, null);
	}
	
	static <T extends IXmlParser> T newInstance(XmlPullParser in, Class<T> tClass, String ns) throws Exception {

		// Outside the try block, so reflection failures reach the caller unwrapped.
		final T t = tClass.newInstance();
		try {
			in.require(XmlPullParser.START_TAG, ns, t.xmlTagName());
			t.parseXml(in, ns);
			t.validateXml();
			// Steps one event forward when parseXml stopped just short of the end tag, so the
			// require below sees END_TAG.
			if (in.getEventType() != XmlPullParser.END_TAG)
				in.next();
			in.require(XmlPullParser.END_TAG, ns, t.xmlTagName());
			return t;
		} catch (Exception e) {
			throw new Exception("Failed to read element: " + t.xmlTagName(), e);
		}
	}
	
	/** Calls {@link #readSet(XmlPullParser, Class, String, String)} with null namespace (a convenience method). */
	static <T extends IXmlParser> Set<T> readSet(XmlPullParser in, Class<T> tClass, String xmlTagName)
			throws Exception {
		return readSet(in, tClass, xmlTagName, null);
	}

	// Reads XML like this: <setTagName> (<tClass.xml_tag>{1})* </setTagName> till first closing setTagName.
	static <T extends IXmlParser> Set<T> readSet(XmlPullParser in, Class<T> tClass, String xmlTagName, String ns)
			throws Exception {
		final Set<T> set = new HashSet<T>();
		try {
			in.require(XmlPullParser.START_TAG, ns, xmlTagName);
			// Each child is consumed up to its own end tag by newInstance, so the first END_TAG
			// this loop meets is the set's closing tag.
			while (in.next() != XmlPullParser.END_TAG) {
				if (in.getEventType() != XmlPullParser.START_TAG) continue; // Whitespace
				final T t = newInstance(in, tClass, ns);
				// Duplicate detection relies on equals and hashCode of T.
				if (set.contains(t)){
					throw new IllegalArgumentException("Duplicates of for " + t.xmlTagName() + " are not allowed in " + xmlTagName + " set!");
				}
				set.add(t);	
			}
			in.require(XmlPullParser.END_TAG, ns, xmlTagName);
			return set;
		} catch (Exception e) {
			throw new Exception("Failed to read set of elements: " + xmlTagName, e);
		}
	}
}
