package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.Item;

import java.io.IOException;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the <billing> section of the descriptor. Every read method expects the parser on the
 * START_TAG of its element and leaves it on the matching END_TAG, so the caller's loop can go on
 * with next().
 */
class BillingXmlParser {

	private final DescriptorXmlParser parentParser;
	private final String ns = null;

	/** Constructor
	 * 
	 * @param parent The descriptor parser, passed on when loading the Google Play CSV file. */
	public BillingXmlParser(DescriptorXmlParser parent) {
		// Kept so the CSV importer can reach the descriptor parser's AssetManager.
		parentParser = parent;
	}


	/** Returns the network latency attribute's value; returns
	 * {@link NetworkDelay#NORMAL} if the attribute could not be found.
	 * 
	 * @param parser The parser from which to find the <code>networkLatency</code> attribute.
	 * @return the <code>networkLatency</code> attribute's value, or <code>NetworkDelay.NORMAL</code> if the attribute cannot be found. */
	private NetworkDelay getNetworkDelay(XmlPullParser parser) throws Exception {
		// A null namespace matches the attribute by local name only.
		String delay = parser.getAttributeValue(ns, "networkLatency");
		if (delay == null) {
			return NetworkDelay.NORMAL;
		}
		return NetworkDelay.fromValue(delay);
	}


	/** Returns the <code>boolean</code> value for the attribute "useRemoteTestDataService". If this attribute cannot be found then <code>false</code> is returned.
	 * 
	 * @param parser The parser from which to retrieve the "useRemoteTestDataService" attribute's value.
	 * @return whether the <code>useRemoteTestDataService</code> attribute is "true" (case-insensitive) */
	private boolean shouldUseRemoteTestDataService(XmlPullParser parser) throws Exception {
		String useCache = parser.getAttributeValue(ns, "useRemoteTestDataService");
		if (useCache == null) {
			return false;
		}
		// Any value other than "true", in any case, gives false. For example "yes" and "1" both
		// give false.
		return useCache.toLowerCase().equals("true");
	}

	/**
	 * Consumes an unknown element and all of its children, and stops on its END_TAG. Depth counts
	 * open tags: <a><b/></a> goes 1, 2, 1, 0. It must start on a START_TAG, otherwise the count
	 * would be off by one.
	 */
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

	public BillingData readBillingData(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, ns, "billing");
		BillingData bd = new BillingData();
		// Text, comments and whitespace between children are passed over. Only child START_TAGs
		// are handled.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			String name = parser.getName();
			if (name.equals("testData")) {
				bd.setBillingTestData(readBillingTestData(parser));
			} else {
				skip(parser);
			}
		}
		return bd;
	}

	/** Reads the &lt;testData&gt; tags and returns a {@link BillingTestData}
	 * instance.
	 * 
	 * @param parser */
	public BillingTestData readBillingTestData(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, ns, "testData");
		// Both attributes must be read here, while the parser is still on the <testData> start
		// tag. Once next() moves on, the attributes are gone.
		BillingTestData testData = new BillingTestData(shouldUseRemoteTestDataService(parser), getNetworkDelay(parser));
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			String name = parser.getName();
			if (name.equals("items")) {
				testData.addAllItems(XmlParserUtil.readSet(parser, SimulatedItem.class, "items"));
			} else if (name.equals("gpItemCsvImport")) {
				// A CSV file that fails to load or parse is only logged. Parsing goes on without
				// those items instead of failing the whole descriptor.
				GooglePlayCsvImporter impor = XmlParserUtil.newInstance(parser, GooglePlayCsvImporter.class);
				Set<Item> items = null;
				try {
					items = impor.loadGooglePlayCsvFile(parentParser);
				} catch (Exception e) {
					FSdkTestLog.warn("Could not parse Google Play CSV file " + impor.getAssetFilePath() + ": " + e.getMessage());
				}
				if (items != null) {
					testData.addAllItems(items);
				}
			} else if (name.equals("purchases")) {
				testData.addPurchases(XmlParserUtil.readSet(parser, SimulatedPurchase.class, "purchases"));
			} else if (name.equals("isBillingSupported")) {
				Set<ConditionResponse.IsBillingSupportedResponse> responses = XmlParserUtil.readSet(parser,
						ConditionResponse.IsBillingSupportedResponse.class, "isBillingSupported");
				for (ConditionResponse.IsBillingSupportedResponse response : responses) {
					// Each condition becomes one input-to-output rule. When two conditions share
					// an input, the outcome depends on the test data's add method.
					testData.addBillingSupportedResponse(response.input, response.output);
				}
			} else if (name.equals("getPurchases")) {
				Set<ConditionResponse.OnQueryItemFilterResponse> responses = XmlParserUtil.readSet(parser,
						ConditionResponse.OnQueryItemFilterResponse.class, "getPurchases");
				for (ConditionResponse.OnQueryItemFilterResponse response : responses) {
					testData.addOwnedItem(response.input, response.output);
				}
			} else if (name.equals("getItemDetails")) {
				Set<ConditionResponse.OnQueryItemFilterResponse> responses = XmlParserUtil.readSet(parser,
						ConditionResponse.OnQueryItemFilterResponse.class, "getItemDetails");
				for (ConditionResponse.OnQueryItemFilterResponse response : responses) {
					testData.addItemDetails(response.input, response.output);
				}
			} else if (name.equals("consumePurchase")) {
				Set<ConditionResponse.ConsumePurchaseResponse> responses = XmlParserUtil.readSet(parser,
						ConditionResponse.ConsumePurchaseResponse.class, "consumePurchase");
				for (ConditionResponse.ConsumePurchaseResponse response : responses) {
					testData.addConsumeResponses(response.input, response.output);
				}
			} else if (name.equals("privateKey")) {
				// Only the key attribute is read. The single next() expects the privateKey element
				// to be empty, so that it lands on its END_TAG. Any child or text inside it would
				// leave the loop out of step.
				testData.setPrivateKey(parser.getAttributeValue(null, "key"));
				parser.next();
			} else {
				skip(parser);
			}
		}
		
		// Confirms the loop stopped on this element's own END_TAG and not on one left behind by a
		// child reader.
		parser.require(XmlPullParser.END_TAG, ns, "testData");
		
		// Runs after every child is read, so the checks see the complete data set.
		testData.checkIntegrity();
		
		return testData;
	}

}
