/*
 * Wraps the single JSON boolean "status", read through isOk, which stays false when the key is
 * absent.
 */
package com.quabezo.models.api.premium;

import com.google.gson.annotations.SerializedName;

public class SignatureStatus {

	@SerializedName("status")
	private boolean mStatus;

	public boolean isOk() {
		return mStatus;
	}
}
