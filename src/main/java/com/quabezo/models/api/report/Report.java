/*
 * Holds a report request: a reason id, a free-text message and a captcha map. It is tied to the
 * artifact kinds listed in POSSIBLE_ARTIFACTS. The five-argument constructor stores the session id
 * under "session" and the captcha answer under a key chosen by the caller. Parcelling writes the
 * id, then the message, then the whole map, and the private Parcel constructor reads them back in
 * that order.
 */
package com.quabezo.models.api.report;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Report implements Parcelable {

	public static final String REPORT = "report";
	public static final String ADD_REPORT = "addReport";

	public static final String REVIEW_ARTIFACT = "review_artifact";
	public static final String COMMENT_ARTIFACT = "comment_artifact";
	public static final String ACCOUNT_ARTIFACT = "account_artifact";
	public static final List<String> POSSIBLE_ARTIFACTS = Arrays.asList(REVIEW_ARTIFACT, COMMENT_ARTIFACT, ACCOUNT_ARTIFACT);

	public static final Creator<Report> CREATOR = new Creator<Report>() {
		@Override
		public Report createFromParcel(Parcel in) { return new Report(in); }

		@Override
		public Report[] newArray(int size) { return new Report[size]; }
	};

	@SerializedName("reason")
	private int mReasonId;

	@SerializedName("message")
	private String mMessage;

	@SerializedName("captcha")
	private Map<String, String> mCaptcha;

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mReasonId);
		dest.writeString(mMessage);
		dest.writeMap(mCaptcha);
	}

	public Report(final int reasonId, final String message, final String sessionId,
				  final String captchaResponseKey, final String captchaResponseValue) {
		mReasonId = reasonId;
		mMessage = message;
		mCaptcha = new HashMap<>();
		mCaptcha.put("session", sessionId);
		// If captchaResponseKey is "session", this put replaces the session id and the map keeps a
		// single entry.
		mCaptcha.put(captchaResponseKey, captchaResponseValue);
	}

	public Report() { }

	private Report(Parcel in) {
		mReasonId = in.readInt();
		mMessage = in.readString();
		// readHashMap returns an unchecked raw map, so nothing here confirms that the keys and
		// values are still Strings after the round trip.
		mCaptcha = in.readHashMap(String.class.getClassLoader());
	}
}
