/*
 * Represents one simulated purchase and produces its signed purchase JSON. Constructors that take
 * a SignatureService build the JSON from the fields, sign it and validate token and time; the
 * private constructor used by clone copies an existing JSON and signature without re-signing. XML
 * loading goes through the no-argument constructor and parseXml. Identity, ordering and hashing
 * all use the purchase token only.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

class SimulatedPurchase implements Purchase, Comparable<Purchase>, XmlParserUtil.IXmlParser, Serializable {
	private static final String TAG = SimulatedPurchase.class.getName();
	private static final long serialVersionUID = 1L;
	/**
	 * Pattern day-month-year hour:minute, used only to read the purchaseTime XML attribute, for
	 * example "05-03-2020 14:30".
	 */
	private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());

	private ItemType type;
	private String orderId;
	private String itemId;
	private Date purchaseTime;
	private PurchaseState state;
	private String devPayload;
	private String token;
	/**
	 * Built once by constructPurchaseData at construction and then signed; updateToState later
	 * changes state but neither this JSON nor the signature.
	 */
	private String toJson;
	private String signature;

	public SimulatedPurchase() {
	}

	public SimulatedPurchase(final ItemType type, final String orderId, final String itemId,
	                         final PurchaseState state, final String developerPayload, final String token,
	                         final SignatureService signatureService) {
		// Uses the current time as the purchase time.
		this(type, orderId, itemId, new Date(), state, developerPayload, token, signatureService);
	}

	public SimulatedPurchase(final ItemType type, final String orderId, final String itemId,
	                         final Date purchaseTime, final PurchaseState state, final String developerPayload,
	                         final String token, final SignatureService signatureService) {
		this.type = type;
		this.orderId = orderId;
		this.itemId = itemId;
		this.purchaseTime = purchaseTime;
		this.state = state;
		devPayload = developerPayload;
		this.token = token;
		// JSON must be built before signing, because the signature is computed over exactly this
		// string.
		this.toJson = constructPurchaseData();
		this.signature = signatureService.sign(this.toJson);

		validateXml();
	}

	/**
	 * Takes JSON and signature as given, without re-signing or validating, so a copy keeps the
	 * original signed data.
	 */
	private SimulatedPurchase(final ItemType type, final String orderId, final String itemId,
	                         final Date purchaseTime, final PurchaseState state, final String developerPayload,
	                         final String token, final String json, final String signature) {
		this.type = type;
		this.orderId = orderId;
		this.itemId = itemId;
		this.purchaseTime = purchaseTime;
		this.state = state;
		devPayload = developerPayload;
		this.token = token;
		this.toJson = json;
		this.signature = signature;
	}

	public SimulatedPurchase(final String token, final SignatureService signatureService) {
		// Default values for everything but the token; the type is IN_APP and the state PURCHASED.
		this(ItemType.IN_APP, "default_orderId", "default_item_id", new Date(),
				PurchaseState.PURCHASED, "default_developer_payload", token, signatureService);
	}

	/**
	 * The state is written as its enum ordinal and the time as epoch milliseconds, giving for
	 * example
	 * {"developerPayload":"p","orderId":"o","productId":"i","purchaseState":N,"purchaseTime":T,"purchaseToken":"t"}.
	 */
	private String constructPurchaseData() {
		final StringBuilder data = new StringBuilder();
		data.append("{");
		data.append("\"" + JsonKey.DEVELOPER_PAYLOAD + "\":\"" + getDeveloperPayload() + "\",");
		data.append("\"" + JsonKey.ORDER_ID + "\":\"" + getOrderId() + "\",");
		data.append("\"" + JsonKey.PRODUCT_ID + "\":\"" + getItemId() + "\",");
		data.append("\"" + JsonKey.PURCHASE_STATE + "\":" + getState().ordinal() + ",");
		data.append("\"" + JsonKey.PURCHASE_TIME + "\":" + getPurchaseTime().getTime() + ",");
		data.append("\"" + JsonKey.PURCHASE_TOKEN + "\":\"" + getToken() + "\"");
		data.append("}");

		return data.toString();
	}

	/**
	 * Creates a SimulatedPurchase from an item and maps all good fields
	 * 
	 * @param item
	 *            The item to base the purchase on
	 * @param developerPayload
	 *            A developer payload to add to this purchase
	 * @param state
	 *            The state of the purchase
	 */
	public static SimulatedPurchase create(final Item item, final String developerPayload, final PurchaseState state,
	                                       final SignatureService signatureService) {

		// Each call gets a fresh order id and token from IDGenerator, so two purchases of the same
		// item differ in token and therefore are not equal.
		return new SimulatedPurchase(item.getType(), IDGenerator.newOrderID(), item.getId(), state,
				developerPayload, IDGenerator.newTokenID(), signatureService);
	}

	private Date parsePurchaseTime(final String purchaseTimeStr) throws ParseException {
		final Date purchaseTime;

		// Null or empty attribute means now; otherwise the text must match DATE_FORMATTER's
		// pattern or a ParseException propagates.
		if(purchaseTimeStr != null && purchaseTimeStr.length() != 0) {
			purchaseTime = DATE_FORMATTER.parse(purchaseTimeStr);
		} else {
			purchaseTime = new Date();
		}

		return purchaseTime;
	}

	@Override
	public SimulatedPurchase clone() {
		// The copy shares the same Date instance as this purchase.
		return new SimulatedPurchase(type, orderId, itemId, purchaseTime,
				state, devPayload, token, toJson, signature);
	}

	@Override
	public int compareTo(Purchase o) {

		// Orders purchases by token alone, consistent with equals.
		return this.getToken().compareTo(o.getToken());
	}

	@Override
	public boolean equals(final Object obj) {

		// Equality is by token only, matching hashCode.
		return ((Purchase) obj).getToken().equals(this.getToken());
	}

	@Override
	public String getDeveloperPayload() {
		return devPayload;
	}

	@Override
	public String getItemId() {
		return itemId;
	}

	@Override
	public ItemType getItemType() {
		return type;
	}

	@Override
	public String getOrderId() {
		return orderId;
	}

	@Override
	public Date getPurchaseTime() {
		return purchaseTime;
	}

	@Override
	public String getSignature() {
		return signature;
	}

	@Override
	public PurchaseState getState() {
		return state;
	}

	@Override
	public String getToken() {
		return token;
	}

	@Override
	public int hashCode() {

		return this.getToken().hashCode();
	}

	@Override
	public void parseXml(final XmlPullParser parser, final String namespace) throws Exception {
		// valueOf throws when the type or state attribute is missing or not a valid enum name; the
		// developer payload is not read here.
		type = ItemType.valueOf(parser.getAttributeValue(namespace, "type"));
		orderId = parser.getAttributeValue(namespace, "orderId");
		itemId = parser.getAttributeValue(namespace, "itemId");
		state = PurchaseState.valueOf(parser.getAttributeValue(namespace, "state"));
		token = parser.getAttributeValue(namespace, "token");

		purchaseTime = parsePurchaseTime(parser.getAttributeValue(namespace, "purchaseTime"));
	}

	@Override
	public String toJson() {
		return toJson;
	}

	@Override
	public String toString() {
		return "SimulatedPurchase{" +
				"type=" + type +
				", orderId='" + orderId + '\'' +
				", itemId='" + itemId + '\'' +
				", purchaseTime=" + purchaseTime +
				", state=" + state +
				", devPayload='" + devPayload + '\'' +
				", token='" + token + '\'' +
				", toJson='" + toJson + '\'' +
				", signature='" + signature + '\'' +
				'}';
	}

	public void updateToState(final PurchaseState newState) {
		// Changes only the state field; toJson() and getSignature() still return the values built
		// at construction.
		this.state = newState;
	}

	@Override
	public void validateXml() {

		if (token == null) {
			throw new IllegalArgumentException("Purchase token cannot be null!!" + this);
		}
		if (purchaseTime == null) {
			throw new IllegalArgumentException("Purchase time cannot be null!!" + this);
		}
		// A time later than the moment of validation is rejected, including a parsed XML time.
		if (purchaseTime.after(new Date())) {
			throw new IllegalArgumentException("Purchase time cannot be set in future!!" + this);
		}
	}

	@Override
	public String xmlTagName() {
		return "purchase";
	}

	/**
	 * A set of static strings that represent keys in the JSON structure
	 */
	private class JsonKey {
		final static String DEVELOPER_PAYLOAD = "developerPayload";
		final static String ORDER_ID = "orderId";
		final static String PRODUCT_ID = "productId";
		final static String PURCHASE_STATE = "purchaseState";
		final static String PURCHASE_TIME = "purchaseTime";
		final static String PURCHASE_TOKEN = "purchaseToken";
	}
}
