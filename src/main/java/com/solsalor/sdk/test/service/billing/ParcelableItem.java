/*
 * Item fields can cross a parcel or Java serialization. The private parcel constructor must read
 * the fields in exactly the order writeToParcel writes them, so adding or moving a field means
 * changing both methods. priceAmountMicros uses writeValue and readValue, so a null amount
 * survives the round trip, which writeLong could not carry.
 */
package com.solsalor.sdk.test.service.billing;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Wire form of an item. The type travels as its name string.
 */
public class ParcelableItem implements Parcelable, Serializable {
	/**
	 * Changing this value makes copies serialized with the old value fail to load.
	 */
	private static final long serialVersionUID = 1L;

	public String itemId;
	public String typeStr;
	public String price;
	public String title;
	public String description;
	public Long priceAmountMicros;
	public String priceCurrencyCode;

	public static final Parcelable.Creator<ParcelableItem> CREATOR = new Parcelable.Creator<ParcelableItem>() {
		@Override
		public ParcelableItem createFromParcel(Parcel source) {
			return new ParcelableItem(source);
		}

		@Override
		public ParcelableItem[] newArray(int size) {
			return new ParcelableItem[size];
		}
	};

	/**
	 * Leaves every field null for the caller to fill.
	 */
	public ParcelableItem() {}

	private ParcelableItem(Parcel p) {
		itemId = p.readString();
		typeStr = p.readString();
		price = p.readString();
		title = p.readString();
		description = p.readString();
		priceAmountMicros = (Long) p.readValue(Long.class.getClassLoader());
		priceCurrencyCode = p.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(itemId);
		dest.writeString(typeStr);
		dest.writeString(price);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeValue(priceAmountMicros);
		dest.writeString(priceCurrencyCode);
	}
}
