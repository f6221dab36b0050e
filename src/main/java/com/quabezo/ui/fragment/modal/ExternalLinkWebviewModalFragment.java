/*
 * Web view modal that adds a menu with two actions on the currently loaded page. One opens the
 * page in an external app and closes the modal through the back action when the navigator reports
 * success; the other copies its URL to the clipboard and confirms with a toast.
 */
package com.quabezo.ui.fragment.modal;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.quabezo.R;

import deeplink.Navigator;

public class ExternalLinkWebviewModalFragment extends WebviewModalFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.webview_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Both actions need a loaded URL; without one, or when the external open fails, the item
		// falls through to the parent handler.
		if (webView != null && webView.getUrl() != null)
		{
			if (item.getItemId() == R.id.open_nav)
			{
				if (Navigator.openInExternalApp(getActivity(), Uri.parse(webView.getUrl())))
				{
					getActivity().onBackPressed();
					return true;
				}
			}
			else if (item.getItemId() == R.id.copy_link)
			{
				ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText("URL", webView.getUrl()));
				Toast.makeText(getActivity(), R.string.link_copied, Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
