/*
 * Renders label and value rows supplied by a subclass into one styled TextView. bindItem walks the
 * rows from getRows, appending for each shown row a label from resources and a value separator,
 * then either a list of values split by a separator or a single value that can carry a link, all
 * values in bold. NEWLINE rows add a line break and hidden rows are skipped. The block is shown
 * only if at least one row produced text. The TextView is captured in createContentView and given
 * link handling so linked values respond to taps.
 */
package app.block;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.PluralsRes;
import androidx.core.content.ContextCompat;

import com.quabezo.R;
import com.quabezo.ui.widget.span.SimpleUrlSpan;
import com.gardenor.util.compat.CompatUtil;

import java.util.LinkedList;
import java.util.List;

public abstract class DetailsBlock<T extends Parcelable> extends BaseBlock<T> {

	private TextView textView;

	@Override
	protected void bindItem() {
		boolean visible = false;

		List<DetailsRow> rows = getRows();

		if (rows != null && !rows.isEmpty()) {
			SpannableStringBuilder ssb = new SpannableStringBuilder();

			for (int i = 0; i < rows.size(); i++) {
				DetailsRow row = rows.get(i);

				// NEWLINE is matched by identity before the hidden test, since the shared instance
				// is itself marked hidden.
				if (row == DetailsRow.NEWLINE) {
					ssb.append('\n');
				} else if (!row.hidden) {
					// For a values row the label field is null, so the plural form follows the
					// value count; label rows use a plain string and the count of 1 goes unused.
					int contentCount = row.label == null ? row.values.size() : 1;

					boolean hasValues = row.values != null;
					ssb
							.append(hasValues ? activity.getResources().getQuantityString(row.labelResId, contentCount) : activity.getString(row.labelResId))
							.append(' ')
							.append(getValueSeparator())
							.append(' ');

					int valueColor = ContextCompat.getColor(activity, getLabelColor());
					// Values and inner separators are drawn in getLabelColor, while the label text
					// keeps the TextView colour taken from getValueColor in createContentView.
					int altColor = valueColor;

					// Only a single-value row that has a link switches its value to orange.
					if (!hasValues && row.link != null) {
						altColor = ContextCompat.getColor(activity, R.color.orange);
					}

					if (hasValues) {
						List<String> values = row.values;

						// Détails en ligne
						for (int j = 0; j < values.size(); j++) {
							String v = values.get(j);

							int vs = ssb.length();

							// Valeur colorée en gras
							CompatUtil.append(ssb, v, new ForegroundColorSpan(altColor), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

							// Example: values "A" and "B" under plural label L give "L : A | B",
							// with A and B bold in the row colour and " | " bold in the base
							// colour.
							ssb.setSpan(new StyleSpan(Typeface.BOLD), vs, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

							if (j != values.size() - 1) {
								vs = ssb.length();

								// Petit séparateur gras
								CompatUtil.append(ssb, " " + getSeparator() + " ", new ForegroundColorSpan(valueColor), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

								ssb.setSpan(new StyleSpan(Typeface.BOLD), vs, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							}
						}

					} else {
						// Détail simple en gras
						int vs = ssb.length();
						CompatUtil.append(ssb, row.label, new ForegroundColorSpan(altColor), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						ssb.setSpan(new StyleSpan(Typeface.BOLD), vs, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

						if (row.link != null) {
							// The link span covers exactly the bold value, and the
							// LinkMovementMethod set in createContentView lets taps reach it.
							ssb.setSpan(new SimpleUrlSpan(activity, Uri.parse(row.link), getTrackingName()), vs, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						}
					}

					// Every shown row except the one at the last index ends with a line break.
					if (i != rows.size() - 1) {
						ssb.append('\n');
					}
					visible = true;
				}
			}

			textView.setText(ssb);
		}

		applyVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@SuppressLint("PrivateResource")
	@NonNull
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup parent, int idx) {
		View v = inflater.inflate(getLayoutRes(), parent, false);


		textView = v.findViewById(R.id.text);
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		// activity is already set here because BaseBlock.createView assigns it before calling
		// createContentView.
		textView.setTextColor(ContextCompat.getColor(activity, getValueColor()));

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		clearListeners(textView);
	}

	@LayoutRes
	protected int getLayoutRes() {
		return R.layout.block_details;
	}

	protected String getValueSeparator() {
		return ":";
	}

	protected String getSeparator() {
		return "|";
	}

	protected abstract List<DetailsRow> getRows();

	protected abstract int getLabelColor();

	protected abstract int getValueColor();

	/**
	 * One row of the details text: a label resource plus either one string value with an optional
	 * link, or a list of values for a plural label; a row with nothing to show is marked hidden
	 * when built.
	 */
	protected static class DetailsRow {
		private int labelResId;
		private String label;
		private LinkedList<String> values;
		private boolean hidden;
		private String link;

		public static final DetailsRow NEWLINE = new DetailsRow();

		private DetailsRow() {
			// CTOR de newline
			hidden = true;
		}

		public DetailsRow(int labelResId, String label) {
			this(labelResId, label, null);
		}

		public DetailsRow(int labelResId, String label, String link) {
			this.labelResId = labelResId;
			this.label = label;
			// A null or empty label hides the row.
			this.hidden = TextUtils.isEmpty(label);
			this.link = link;
		}

		public DetailsRow(@PluralsRes int pluralResId, List<String> values) {
			this.labelResId = pluralResId;

			// The list hides the row when null, empty or a single empty string; otherwise it is
			// copied, so later changes to the caller's list do not reach the row.
			if (values != null && !values.isEmpty() && !(values.size() == 1 && TextUtils.isEmpty(values.get(0)))) {
				this.values = new LinkedList<String>(values);
			} else {
				hidden = true;
			}
		}

	}

}
