/*
 * Helpers for premium content kept in Realm: running a transaction on a caller's Realm or on a
 * short-lived default one, wrapping Realm model objects as content beans, parsing digit strings,
 * and turning a SparseArray of strings into one string and back. executeTransaction wraps a
 * Realm.Transaction in RealmTransactionRunner and hands it to runInRealm, which supplies the
 * Realm. serializeSparseArray and parseSparseArray share one format: ",,," between entries and "_"
 * between a decimal key and a Base64 value.
 */
package com.quabezo.util.premium;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Charsets;
import com.google.common.base.Function;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.realm.premium.content.RealmArticleCover;
import com.quabezo.models.realm.premium.content.RealmFolder;
import com.quabezo.models.realm.premium.content.RealmNews;
import com.quabezo.models.realm.premium.content.RealmPreview;
import com.quabezo.models.realm.premium.content.RealmVideo;
import com.quabezo.models.realm.premium.content.RealmWiki;

import io.realm.Realm;
import io.realm.RealmModel;

public final class PremiumUtils {

    public interface RealmTransaction {
        void execute(Realm realm);
    }

    /**
     * Returns null instead of throwing. For example, "99999999999" passes the digit check but is
     * too large for an int, so Integer.valueOf throws and the catch returns null.
     */
    public static final Function<String, Integer> digitsParser = new Function<String, Integer>() {
        @Override
        public @Nullable Integer apply(@Nullable String s) {
            if (s == null || !TextUtils.isDigitsOnly(s)) return null;
            try {
                return Integer.valueOf(s);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    };

    public interface RealmProvider {
        Realm getRealm();
    }

    /**
     * With isInsert true, the transaction runs synchronously on the calling thread through
     * executeTransaction; otherwise executeTransactionAsync queues it and returns at once.
     */
    private static class RealmTransactionRunner implements RealmTransaction {
        private Realm.Transaction transaction;
        private boolean isInsert;

        RealmTransactionRunner(@NonNull Realm.Transaction transaction, boolean isInsert) {
            this.isInsert = isInsert;
            this.transaction = transaction;
        }

        @Override
        public void execute(Realm realm) {
            if (isInsert) {
                realm.executeTransaction(transaction);
            }
            else {
                realm.executeTransactionAsync(transaction);
            }
        }
    }

    /**
     * Runs a transaction inside Realm.
     * <p>
     * If the transactor object is a <code>PremiumUtils.RealmProvider</code>, the provided Realm instance will be used.
     * Otherwise, the Realm instance will be opened and closed automatically.
     *
     * @param transactor  The object empowered with a Realm instance, or null.
     * @param transaction The transaction to execute.
     */
    public static void runInRealm(Object transactor, @NonNull RealmTransaction transaction) {
        // If the caller has a Realm instance, we use it
        // Otherwise, we open our own Realm instance,
        // but we'll have to close it after using it!
        Realm realm = transactor instanceof PremiumUtils.RealmProvider ? ((RealmProvider) transactor).getRealm() : null;
        // Only a Realm opened here is closed here. A RealmProvider's instance stays open and
        // remains the caller's to manage.
        boolean needsRealmClosing = realm == null;
        if (needsRealmClosing) {
            realm = Realm.getDefaultInstance();
        }

        transaction.execute(realm);

        if (needsRealmClosing) {
            realm.close();
        }
    }

    public static void executeTransaction(Object transactor, @NonNull Realm.Transaction transaction, boolean isInsert) {
        PremiumUtils.runInRealm(transactor, new PremiumUtils.RealmTransactionRunner(transaction, isInsert));
    }

    /**
     * Picks a wrapper by the object's concrete Realm class. Any other class, or null, returns null
     * and skips setChild. The video wrapper is the only one not given fullView.
     */
    public static JVContentBean createBean(@NonNull Context context, RealmModel realmObject, boolean fullView, boolean child) {
        JVContentBean bean = null;
        if (realmObject instanceof RealmVideo) {
            bean = new RealmVideo.Wrapper(context, (RealmVideo) realmObject);
        }
        else if (realmObject instanceof RealmNews) {
            bean = new RealmNews.Wrapper(context, (RealmNews) realmObject, fullView);
        }
        else if (realmObject instanceof RealmArticleCover) {
            int articleType = ((RealmArticleCover) realmObject).getType();
            // Type 56 is the same value that PremiumManager maps to the test download prefix;
            // every other type gets the logbook wrapper.
            bean = articleType == 56 ? new RealmArticleCover.TestWrapper(context, (RealmArticleCover) realmObject, fullView) : new RealmArticleCover.LogbookWrapper(context, (RealmArticleCover) realmObject, fullView);
        }
        else if (realmObject instanceof RealmFolder) {
            bean = new RealmFolder.Wrapper(context, (RealmFolder) realmObject, fullView);
        }
        else if (realmObject instanceof RealmPreview) {
            bean = new RealmPreview.Wrapper(context, (RealmPreview) realmObject, fullView);
        }
        else if (realmObject instanceof RealmWiki) {
            bean = new RealmWiki.Wrapper(context, (RealmWiki) realmObject, fullView);
        }
        if (bean != null) {
            bean.setChild(child);
        }
        return bean;
    }

    /**
     * Splits the string into entries and splits each entry on "_". Standard Base64 never contains
     * "_", so a valid entry yields exactly two parts. Entries with another part count or a
     * non-digit key are skipped, so a negative key written by serializeSparseArray is dropped.
     * Null or empty input returns null, not an empty array. For example, "4_aGk=" gives key 4 with
     * value "hi".
     */
    public static SparseArray<String> parseSparseArray(String string) {
        if (!TextUtils.isEmpty(string)) {
            String[] entries = string.split(",,,");
            SparseArray<String> sparseArray = new SparseArray<>(entries.length);
            for (String pair : entries) {
                String[] split = pair.split("_");
                if (split.length == 2 && TextUtils.isDigitsOnly(split[0])) {
                    byte[] decoded = Base64.decode(split[1], Base64.NO_WRAP);
                    sparseArray.put(Integer.parseInt(split[0]), new String(decoded, Charsets.UTF_8));
                }
            }
            return sparseArray;
        }
        return null;
    }

    /**
     * Serializes a sparse array into a String. Use {@link #parseSparseArray} to deserialize the string in a sparse array.
     *
     * @param sparseArray The array to serialize.
     * @return The serialized string.
     */
    public static String serializeSparseArray(SparseArray<String> sparseArray) {
        // Keys come out in SparseArray's ascending key order. A null value still adds the
        // separator before it but writes no entry. For example, {1:"hi", 2:null} becomes
        // "1_aGk=,,,", and parsing that gives back only key 1, because split drops the trailing
        // empty part.
        if (sparseArray != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < sparseArray.size(); i++) {
                if (i > 0) builder.append(",,,");
                int key = sparseArray.keyAt(i);
                String value = sparseArray.valueAt(i);
                if (value != null) {
                    byte[] encoded = value.getBytes(Charsets.UTF_8);
                    builder.append(key).append('_').append(Base64.encodeToString(encoded, Base64.NO_WRAP));
                }
            }
            return builder.toString();
        }
        return null;
    }
}
