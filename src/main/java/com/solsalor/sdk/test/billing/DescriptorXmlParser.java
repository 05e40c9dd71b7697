package com.solsalor.sdk.test.billing;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** Parses the Flexion descriptor XML. The &lt;billing&gt; section is delegated to a {@link BillingXmlParser}; the AssetManager is kept
 * for loading the corresponding CSV file. */
class DescriptorXmlParser {

	/**
	 * A null namespace makes require() and the attribute lookups match by local name only.
	 */
	private final String ns = null;
	private final BillingXmlParser billingXmlParser; // parses the <billing> section
	/**
	 * Package-visible so the CSV importer can open asset files.
	 */
	final AssetManager assetManager;


	/** Constructor
	 * 
	 * @param af The Context's AssetManager, used to access the CSV
	 *            file. */
	public DescriptorXmlParser(AssetManager af) {
		assetManager = af;
		// Passing this is fine here because the billing parser only stores the reference.
		billingXmlParser = new BillingXmlParser(this);
	}

	/**
	 * Only <billing> is read. Other top-level elements are skipped whole. The loop runs to
	 * END_DOCUMENT, so the root END_TAG is passed over as a non-start event.
	 */
	private FlexionDescriptor readDescriptor(XmlPullParser parser) throws Exception {
		FlexionDescriptor fd = new FlexionDescriptor();
		parser.next(); // move from the document start to the root tag
		parser.require(XmlPullParser.START_TAG, ns, "flexion");
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			String name = parser.getName();
			if (name.equals("billing")) {
				fd.setBillingData(billingXmlParser.readBillingData(parser));
			} else {
				skip(parser);
			}
		}
		return fd;
	}

	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				--depth;
				break;
			case XmlPullParser.START_TAG:
				++depth;
				break;
			}
		}
	}

	public FlexionDescriptor parseXml(InputStream is) throws Exception {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		// With namespace awareness on, getName() returns local names, so prefixed tags still match
		// the plain names checked here.
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		// The platform's default charset is used to decode the stream.
		xpp.setInput(new InputStreamReader(is));
		return readDescriptor(xpp);
	}
}
