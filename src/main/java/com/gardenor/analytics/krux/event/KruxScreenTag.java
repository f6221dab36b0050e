/*
 * Describes a page view as a URL plus two separate Bundles, one of page attributes and one of user
 * attributes, and sends it through KruxEventAggregator.trackPageView. The builder fills each
 * Bundle lazily and skips null keys and null object values. Unlike the event tag, build() does not
 * create empty Bundles, so either Bundle is null when nothing of that kind was added, and that
 * null travels into tag() and into the parcel. The class is Parcelable: writeToParcel and the
 * Parcel constructor must keep the same field order, URL first, then page attributes, then user
 * attributes.
 */
package com.gardenor.analytics.krux.event;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.krux.androidsdk.aggregator.KruxEventAggregator;
import com.gardenor.analytics.TagConfig;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.krux.KruxFormater;
import com.gardenor.analytics.logging.KruxLogging;

import java.util.ArrayList;

public class KruxScreenTag implements Parcelable {
	/**
	 * The Parcelable mechanism looks up this CREATOR to rebuild instances. It hands reading to the
	 * protected Parcel constructor.
	 */
	public static final Creator<KruxScreenTag> CREATOR = new Creator<KruxScreenTag>() {
		@Override
		public KruxScreenTag createFromParcel(Parcel parcel) {
			return new KruxScreenTag(parcel);
		}

		@Override
		public KruxScreenTag[] newArray(int size) {
			// Returns an array of the requested size with every slot null.
			return new KruxScreenTag[size];
		}
	};

	/**
	 * pageAttributes and userAttributes may each be null when the builder never stored an
	 * attribute of that kind.
	 */
	private String pageUrl;
	private Bundle pageAttributes;
	private Bundle userAttributes;

	/**
	 * Copies the builder's references rather than the Bundles themselves, so the builder and the
	 * tag share both Bundles.
	 */
	public KruxScreenTag(KruxScreenTagBuilder kruxScreenTagBuilder) {
		super();
		this.pageUrl = kruxScreenTagBuilder.getPageUrl();
		this.pageAttributes = kruxScreenTagBuilder.getPageAttributes();
		this.userAttributes = kruxScreenTagBuilder.getUserAttributes();
	}

	public Bundle getPageAttributes() {
		return pageAttributes;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public Bundle getUserAttributes() {
		return userAttributes;
	}

	public static class KruxScreenTagBuilder {
		private String pageUrl;
		private Bundle pageAttributes;
		private Bundle userAttributes;

		public KruxScreenTagBuilder(String pageUrl) {
			super();
			this.pageUrl = pageUrl;
		}

		/**
		 * Created on first use, so a builder that gets no page attributes leaves this null.
		 */
		private Bundle getAndInitPageAttributes() {
			if (pageAttributes == null) {
				pageAttributes = new Bundle();
			}
			return pageAttributes;
		}

		/**
		 * Kept apart from the page Bundle, so the same key can hold different values on the page
		 * side and the user side.
		 */
		private Bundle getAndInitUserAttributes() {
			if (userAttributes == null) {
				userAttributes = new Bundle();
			}
			return userAttributes;
		}

		/**
		 * No empty Bundles are created here. A null Bundle on the builder stays null on the tag.
		 */
		public KruxScreenTag build() {
			return new KruxScreenTag(this);
		}

		public Bundle getPageAttributes() {
			return pageAttributes;
		}

		public String getPageUrl() {
			return pageUrl;
		}

		public Bundle getUserAttributes() {
			return userAttributes;
		}

		/**
		 * Only the key is checked, because a primitive value can't be null.
		 */
		public KruxScreenTagBuilder pageAttribute(String key, int value) {
			if (key != null) {
				getAndInitPageAttributes().putInt(key, value);
			}
			return this;
		}

		/**
		 * A null key or a null value makes the call a no-op that still returns the builder.
		 */
		public KruxScreenTagBuilder pageAttribute(String key, String value) {
			if (key != null && value != null) {
				getAndInitPageAttributes().putString(key, value);
			}
			return this;
		}

		public KruxScreenTagBuilder pageAttribute(String key, boolean value) {
			if (key != null) {
				getAndInitPageAttributes().putBoolean(key, value);
			}
			return this;
		}

		public KruxScreenTagBuilder pageAttribute(String key, float value) {
			if (key != null) {
				getAndInitPageAttributes().putFloat(key, value);
			}
			return this;
		}

		public KruxScreenTagBuilder pageAttribute(String key, int[] value) {
			if (key != null && value != null) {
				getAndInitPageAttributes().putIntArray(key, value);
			}
			return this;
		}

		public KruxScreenTagBuilder pageAttribute(String key, String[] value) {
			if (key != null && value != null) {
				getAndInitPageAttributes().putStringArray(key, value);
			}
			return this;
		}

		public KruxScreenTagBuilder pageAttributeIntArray(String key, ArrayList<Integer> value) {
			if (key != null && value != null) {
				getAndInitPageAttributes().putIntegerArrayList(key, value);
			}
			return this;
		}

		public KruxScreenTagBuilder pageAttributeStringArray(String key, ArrayList<String> value) {
			if (key != null && value != null) {
				getAndInitPageAttributes().putStringArrayList(key, value);
			}
			return this;
		}

		/**
		 * Merges the given Bundle into any page attributes already set, and incoming keys
		 * overwrite existing ones. A null argument changes nothing and does not create a Bundle.
		 */
		public KruxScreenTagBuilder pageAttributes(@Nullable Bundle pageAttributes) {
			if (pageAttributes != null) {
				getAndInitPageAttributes().putAll(pageAttributes);
			}
			return this;
		}

		/**
		 * Each call builds a fresh tag that shares this builder's Bundles.
		 */
		public void tag() {
			build().tag();
		}

		/**
		 * Same rules as pageAttribute, but the value goes into the user Bundle.
		 */
		public KruxScreenTagBuilder userAttribute(String key, int value) {
			if (key != null) {
				getAndInitUserAttributes().putInt(key, value);
			}
			return this;
		}

		public KruxScreenTagBuilder userAttribute(String key, String value) {
			if (key != null && value != null) {
				getAndInitUserAttributes().putString(key, value);
			}
			return this;
		}

		public KruxScreenTagBuilder userAttribute(String key, boolean value) {
			if (key != null) {
				getAndInitUserAttributes().putBoolean(key, value);
			}
			return this;
		}

		public KruxScreenTagBuilder userAttribute(String key, float value) {
			if (key != null) {
				getAndInitUserAttributes().putFloat(key, value);
			}
			return this;
		}

		public KruxScreenTagBuilder userAttribute(String key, int[] value) {
			if (key != null && value != null) {
				getAndInitUserAttributes().putIntArray(key, value);
			}
			return this;
		}

		public KruxScreenTagBuilder userAttribute(String key, String[] value) {
			if (key != null && value != null) {
				getAndInitUserAttributes().putStringArray(key, value);
			}
			return this;
		}

		public KruxScreenTagBuilder userAttributeIntArray(String key, ArrayList<Integer> value) {
			if (key != null && value != null) {
				getAndInitUserAttributes().putIntegerArrayList(key, value);
			}
			return this;
		}

		public KruxScreenTagBuilder userAttributeStringArray(String key, ArrayList<String> value) {
			if (key != null && value != null) {
				getAndInitUserAttributes().putStringArrayList(key, value);
			}
			return this;
		}

		/**
		 * Merges into the user Bundle, with incoming keys overwriting existing ones. A null
		 * argument is ignored.
		 */
		public KruxScreenTagBuilder userAttributes(@Nullable Bundle userAttributes) {
			if (userAttributes != null) {
				getAndInitUserAttributes().putAll(userAttributes);
			}
			return this;
		}
	}

	/**
	 * The init check comes first. Then each Bundle is passed to the formatter on its own before
	 * both go to trackPageView together with the URL. Either Bundle may be null at this point.
	 */
	protected void tag() {
		TagManager.checkInit();
		KruxFormater.formatAttributes(pageAttributes);
		KruxFormater.formatAttributes(userAttributes);
		KruxEventAggregator.trackPageView(pageUrl, pageAttributes, userAttributes);

		if (TagConfig.DEBUG) {
			KruxLogging.logScreen(this);
		}
	}

	/**
	 * Write order is URL, page Bundle, user Bundle. The Parcel constructor reads in exactly this
	 * order. flags is not used.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(pageUrl);
		parcel.writeBundle(pageAttributes);
		parcel.writeBundle(userAttributes);
	}

	/**
	 * Reads fields in the order writeToParcel wrote them. Swapping the two readBundle calls would
	 * put the user attributes into the page slot.
	 */
	protected KruxScreenTag(Parcel in) {
		pageUrl = in.readString();
		pageAttributes = in.readBundle();
		userAttributes = in.readBundle();
	}

	/**
	 * 0 means no special contents such as file descriptors are flagged.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
