/*
 * Builds a Krux event from an id and a Bundle of attributes, then sends it. The builder gathers
 * typed attributes into one Bundle that it creates lazily, silently skipping null keys and null
 * object values, and build() makes sure the Bundle exists even when no attribute was added. tag()
 * runs the init check, passes the Bundle to KruxFormater, fires it through
 * KruxEventAggregator.fireEvent and, in debug builds, logs the tag. The tag keeps the builder's
 * Bundle reference rather than a copy, so later builder calls change the attributes of tags
 * already built.
 */
package com.gardenor.analytics.krux.event;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.krux.androidsdk.aggregator.KruxEventAggregator;
import com.gardenor.analytics.TagConfig;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.krux.KruxFormater;
import com.gardenor.analytics.logging.KruxLogging;

import java.util.ArrayList;

public class KruxEventTag {

	private String eventUid;
	private Bundle eventAttributes;

	/**
	 * Takes the builder's Bundle reference as is, so the tag and the builder share one attribute
	 * Bundle.
	 */
	public KruxEventTag(KruxEventTagBuilder kruxEventTagBuilder) {
		super();
		this.eventUid = kruxEventTagBuilder.getEventUid();
		this.eventAttributes = kruxEventTagBuilder.getEventAttributes();
	}

	public Bundle getEventAttributes() {
		return eventAttributes;
	}

	public String getEventUid() {
		return eventUid;
	}

	/**
	 * The init check runs before anything is formatted or fired. The formatter's return value is
	 * ignored, so fireEvent receives the same Bundle object that was formatted. Outside callers
	 * reach this through the builder's tag().
	 */
	protected void tag() {
		TagManager.checkInit();
		KruxFormater.formatAttributes(eventAttributes);

		KruxEventAggregator.fireEvent(eventUid, eventAttributes);

		if (TagConfig.DEBUG) {
			KruxLogging.log(this);
		}
	}

	public static class KruxEventTagBuilder {

		private String eventUid;
		private Bundle eventAttributes;

		public KruxEventTagBuilder(String eventUid) {
			super();
			this.eventUid = eventUid;
		}

		/**
		 * The Bundle is only allocated when the first attribute is stored. Until then it stays
		 * null.
		 */
		private Bundle getAndInitAttributes() {
			if (eventAttributes == null) {
				eventAttributes = new Bundle();
			}
			return eventAttributes;
		}

		/**
		 * A primitive value can't be null, so only the key is checked. A null key makes the call a
		 * no-op that still returns the builder for chaining.
		 */
		public KruxEventTagBuilder attribute(String key, int value) {
			if (key != null) {
				getAndInitAttributes().putInt(key, value);
			}
			return this;
		}

		/**
		 * Both key and value must be non-null. Otherwise nothing is stored and no error is raised.
		 */
		public KruxEventTagBuilder attribute(String key, String value) {
			if (key != null && value != null) {
				getAndInitAttributes().putString(key, value);
			}
			return this;
		}

		public KruxEventTagBuilder attribute(String key, boolean value) {
			if (key != null) {
				getAndInitAttributes().putBoolean(key, value);
			}
			return this;
		}

		public KruxEventTagBuilder attribute(String key, float value) {
			if (key != null) {
				getAndInitAttributes().putFloat(key, value);
			}
			return this;
		}

		public KruxEventTagBuilder attribute(String key, int[] value) {
			if (key != null && value != null) {
				getAndInitAttributes().putIntArray(key, value);
			}
			return this;
		}

		public KruxEventTagBuilder attribute(String key, String[] value) {
			if (key != null && value != null) {
				getAndInitAttributes().putStringArray(key, value);
			}
			return this;
		}

		public KruxEventTagBuilder attributeIntArray(String key, ArrayList<Integer> value) {
			if (key != null && value != null) {
				getAndInitAttributes().putIntegerArrayList(key, value);
			}
			return this;
		}

		public KruxEventTagBuilder attributeStringArray(String key, ArrayList<String> value) {
			if (key != null && value != null) {
				getAndInitAttributes().putStringArrayList(key, value);
			}
			return this;
		}

		/**
		 * putAll replaces existing keys, so the last write wins. For example, attribute("a", 1)
		 * followed by a Bundle holding "a" = "x" leaves "a" = "x".
		 */
		public KruxEventTagBuilder attributes(@Nullable Bundle attributes) {
			if (attributes != null) {
				getAndInitAttributes().putAll(attributes);
			}
			return this;
		}

		/**
		 * Guarantees a non-null Bundle, so tag() never hands null to the formatter or fireEvent.
		 */
		public KruxEventTag build() {
			if (eventAttributes == null) {
				eventAttributes = new Bundle();
			}

			return new KruxEventTag(this);
		}

		public Bundle getEventAttributes() {
			return eventAttributes;
		}

		public String getEventUid() {
			return eventUid;
		}

		/**
		 * Each call builds a new tag, but every one of them shares this builder's Bundle.
		 */
		public void tag() {
			build().tag();
		}
	}

}
