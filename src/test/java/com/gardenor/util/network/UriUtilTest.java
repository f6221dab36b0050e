/*
 * Checks that UriUtil.getFilePath turns a document uri from the external storage documents
 * provider into a file path. The test registers that provider with Robolectric's package manager
 * and builds a uri for a document on the primary volume. It expects the relative part to be
 * resolved against the external storage directory.
 */
package com.gardenor.util.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A picked document's uri gives the path of its file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UriUtilTest {

    @Test
    public void primaryVolumeDocumentGivesItsPathOnExternalStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // The phone's external storage documents provider, as every phone has.
        PackageInfo storage = new PackageInfo();
        storage.packageName = "com.android.externalstorage";
        // The package, the provider and an intent filter for DocumentsContract.PROVIDER_INTERFACE
        // are registered together, so the authority is recognised as a documents provider when
        // DocumentsContract checks a document uri.
        shadowOf(app.getPackageManager()).installPackage(storage);
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = storage.packageName;
        provider.name = "com.android.externalstorage.ExternalStorageProvider";
        provider.authority = "com.android.externalstorage.documents";
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(storage.packageName, provider.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));

        // The document id "primary:Pictures/avatar.jpg" names the volume "primary" and the
        // relative path "Pictures/avatar.jpg".
        Uri uri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Pictures/avatar.jpg");

        // The expected path is the external storage directory, a slash, then the relative path
        // from the document id.
        assertEquals(Environment.getExternalStorageDirectory() + "/Pictures/avatar.jpg", UriUtil.getFilePath(app, uri));
    }
}
