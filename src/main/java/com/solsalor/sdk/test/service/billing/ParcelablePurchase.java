/*
 * Carries one purchase as strings and a Date so it can cross a Binder call as a Parcelable or go
 * through Java serialization. writeToParcel and readFromParcel handle the seven fields in the same
 * order, sending the date as text in DATE_FORMATTER's pattern; CREATOR is what the receiving side
 * calls to rebuild instances. Instances order by purchase time and are equal when their tokens are
 * equal.
 */
package com.solsalor.sdk.test.service.billing;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ParcelablePurchase implements Parcelable, Comparable<ParcelablePurchase>, Serializable {
	private static final long serialVersionUID = 1L;

	public String typeStr;
	public String orderId;
	public String itemId;
	public Date purchaseTime;
	public String stateStr;
	public String devPayload;
	public String token;

	/**
	 * The pattern has no milliseconds, so a time sent through a Parcel comes back cut to whole
	 * seconds; both sides format with their default locale.
	 */
	public static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());

	public static final Parcelable.Creator<ParcelablePurchase> CREATOR = new Parcelable.Creator<ParcelablePurchase>() {
		@Override
		public ParcelablePurchase createFromParcel(Parcel source) {
			return new ParcelablePurchase(source);
		}

		@Override
		public ParcelablePurchase[] newArray(int size) {
			return new ParcelablePurchase[size];
		}
	};

	public ParcelablePurchase() {}

	/**
	 * Used only by CREATOR, so fields are read in exactly the order writeToParcel wrote them.
	 */
	private ParcelablePurchase(Parcel p) {
		readFromParcel(p);
	}

	private void readFromParcel(Parcel p) {
		typeStr = p.readString();
		orderId = p.readString();
		itemId = p.readString();
		try {
			// A null or unparsable string throws inside parse; the exception is caught,
			// purchaseTime stays null and the remaining reads go on, keeping the Parcel position
			// in step.
			purchaseTime = DATE_FORMATTER.parse(p.readString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		stateStr = p.readString();
		devPayload = p.readString();
		token = p.readString();
	}

		@Override
		public int compareTo(ParcelablePurchase another) {
			// An earlier purchase sorts first; both purchaseTime values must be non-null.
			return purchaseTime.compareTo(another.purchaseTime);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public boolean equals(Object o) {
			ParcelablePurchase pp = (ParcelablePurchase) o;
			// Equality is decided by token alone, and the argument must be a ParcelablePurchase
			// for the cast to succeed.
			return (this == pp || this.token.equals(pp.token));
		}

		@Override
		public String toString() {
			return "{" +
							"Purchase type:" + this.typeStr +
							", orderId:" + this.orderId +
							", itemId:" + this.itemId +
							", state:" + this.stateStr +
							", developerPayload:" + this.devPayload +
							", token:" + this.token +
							", purchaseTime:" + (this.purchaseTime != null ? DATE_FORMATTER.format(this.purchaseTime) : null) +
							"}";
		}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(typeStr);
		dest.writeString(orderId);
		dest.writeString(itemId);
		// A null date is sent as a null string, which the reading side turns back into a null
		// purchaseTime through the caught exception.
		dest.writeString(purchaseTime != null ? DATE_FORMATTER.format(purchaseTime) : null);
		dest.writeString(stateStr);
		dest.writeString(devPayload);
		dest.writeString(token);
	}

	
}
