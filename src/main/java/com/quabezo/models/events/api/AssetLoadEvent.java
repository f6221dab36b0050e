/*
 * Pairs a config Asset with a type string annotated as Asset.Type; both are fixed at construction.
 */
package com.quabezo.models.events.api;

import com.quabezo.models.api.config.Asset;

public class AssetLoadEvent {

	private Asset mAsset;
	private
	@Asset.Type
	String mType;

	public AssetLoadEvent(Asset asset, @Asset.Type String type) {
		mAsset = asset;
		mType = type;
	}

	public Asset getAsset() {
		return mAsset;
	}

	public
	@Asset.Type
	String getType() {
		return mType;
	}
}
