/*
 * Carries a signature string and the data it signs, mapped by Gson to the JSON keys "signature"
 * and "signed_data". Setters and a two-argument constructor build one in code.
 */
package com.quabezo.models.api.premium;

import com.google.gson.annotations.SerializedName;

public class Signature {

	@SerializedName("signature")
	private String mSignature;

	@SerializedName("signed_data")
	private String mSignedData;

	public Signature() {
	}

	public String getSignature() {
		return mSignature;
	}

	public String getSignedData() {
		return mSignedData;
	}

	public void setSignature(String signature) {
		mSignature = signature;
	}

	public void setSignedData(String signedData) {
		mSignedData = signedData;
	}

	public Signature(String signature, String signedData) {
		mSignature = signature;
		mSignedData = signedData;
	}
}
