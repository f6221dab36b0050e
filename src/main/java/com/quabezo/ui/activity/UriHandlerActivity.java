package com.quabezo.ui.activity;

import events.ContainerBase;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import app.base.BaseRealmActivity;

import com.quabezo.JVApplication;
import com.quabezo.R;
import com.gardenor.core.ads.interstitial.delegates.EasyBackgroundInterstitialDelegate;
import com.gardenor.util.application.ReferrerUtil;
import com.gardenor.util.collection.IterUtil;

import deeplink.Navigator;

import org.greenrobot.eventbus.EventBus;

public class UriHandlerActivity extends BaseRealmActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		if (getIntent() != null) 
		{
			Uri uri = getIntent().getData();
			Intent nextIntent = null;

			// A site URI that is already handled skips the path builder and falls through to the
			// branches below with no intent.
			if (Navigator.isQuabezoUri(uri)) 
			{
				nextIntent = Navigator.buildIntentFromUriSafe(this, uri);
			} 
			else if (Navigator.isSiteUri(uri) && !Navigator.isHandledUri(uri)) 
			{
				nextIntent = Navigator.buildIntentForPath(this, uri);
			}

			if (nextIntent != null) 
			{
				// Don't show an interstitial on the screen opened from this link
				EasyBackgroundInterstitialDelegate.ignoreNextInterstitial();

				// 6 when opened from a web page or another app, 2 otherwise
				int source;
				Uri referrer = ReferrerUtil.getReferrer(this);
				if (referrer != null && ("http".equals(referrer.getScheme()) || "https".equals(referrer.getScheme()) || "android-app".equals(referrer.getScheme())))
				{
					source = 6;
				} else {
					source = 2;
				}
				
				EventBus.getDefault().post(new JVApplication.ApplicationOpenedEvent(source));
				// Lets the target offer up navigation, because this activity finishes right after
				// launching it.
				nextIntent.putExtra("needsUpNav", true);
				startActivity(nextIntent);
			}
			else if(uri != null && "quabezo".equals(uri.getScheme()) && "shortcut".equals(uri.getAuthority()) && !IterUtil.isEmpty(uri.getPathSegments())){

				String shortcut = uri.getPathSegments().get(0);
				if(!TextUtils.isEmpty(shortcut)){
					// Posted sticky so that a subscriber registering after this activity has
					// finished still receives the shortcut name.
					EventBus.getDefault().postSticky(new ContainerBase(shortcut));
				}

			}
			else if ( uri != null && !"quabezo".equals(uri.getScheme())){

				Intent externalIntent = new Intent(Intent.ACTION_VIEW);
				externalIntent.setData(uri);

				startActivity(externalIntent);

			}
			else {
				Toast.makeText(this, R.string.unable_to_open_link, Toast.LENGTH_SHORT).show();
			}
		}

		// Reached on every path, including a null intent, so this screen never stays open.
		finish();
	}

}
