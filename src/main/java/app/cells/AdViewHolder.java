/*
 * Holds view references for an ad cell in a RecyclerView, so binding code can reach them without
 * searching the layout again. The constructor looks each reference up once by id in the inflated
 * item view. It reads no data and sets no listeners. Several layouts share this class, so which
 * fields end up filled depends on the layout that was inflated.
 */
package app.cells;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.quabezo.R;

public class AdViewHolder extends RecyclerView.ViewHolder {

    /**
     * Each field's declared type must match the view in the layout. findViewById casts to the
     * declared type, so an id bound to another view class throws ClassCastException when the
     * holder is built.
     */
    public MediaView media;
    public ImageView coverImage;
    public TextView type;
    public TextView publishDate;
    public TextView releaseDate;
    public TextView title;
    public TextView simpleGenres;
    public TextView simpleMachines;
    public TextView machines;
    public TextView genre;
    public View separator;
    public View divider;
    public ImageView flag;
    public TextView author;
    public TextView nbComment;
    public TextView machineName;
    public TextView note1;
    public TextView note2;
    public TextView markValue;
    public View contentContainer;
    public View closeButton;
    public View loginButton;
    public View createAccountButton;
    public TextView callToAction;
    public CheckBox checkbox;
    public ImageView button;
    public TextView sponsorText;
    public TextView reviewText;
    /**
     * Must be a NativeAdView in any layout that contains admob_container, for the same casting
     * reason as the fields above.
     */
    public NativeAdView admobContainer;
    public ImageView imageVideoPlayButton;
    public TextView sponsoChip;
    /**
     * OfflineAdViewHolder loads a background image into this view only when the layout has no
     * media view.
     */
    public ImageView image;

    /**
     * Any id absent from itemView's layout leaves its field null, because findViewById returns
     * null for unknown ids. Binding code must therefore check every field it uses, as
     * OfflineAdViewHolder does for type, callToAction and sponsorText.
     */
    public AdViewHolder(View itemView) {
        super(itemView);

        image = itemView.findViewById(R.id.image);
        media = itemView.findViewById(R.id.media);
        imageVideoPlayButton = itemView.findViewById(R.id.image_video_play_button);
        coverImage = itemView.findViewById(R.id.cover_image);
        type = itemView.findViewById(R.id.type);
        publishDate = itemView.findViewById(R.id.publish_date);
        releaseDate = itemView.findViewById(R.id.release_date);
        title = itemView.findViewById(R.id.title);
        simpleGenres = itemView.findViewById(R.id.simple_genres);
        simpleMachines = itemView.findViewById(R.id.simple_machines);
        machines = itemView.findViewById(R.id.machines);
        genre = itemView.findViewById(R.id.genre);
        separator = itemView.findViewById(R.id.separator);
        divider = itemView.findViewById(R.id.divider);
        flag = itemView.findViewById(R.id.flag);
        author = itemView.findViewById(R.id.author);
        nbComment = itemView.findViewById(R.id.nb_comment);
        machineName = itemView.findViewById(R.id.machine_name);
        note1 = itemView.findViewById(R.id.note1);
        note2 = itemView.findViewById(R.id.note2);
        markValue = itemView.findViewById(R.id.mark_value);
        contentContainer = itemView.findViewById(R.id.content_container);
        closeButton = itemView.findViewById(R.id.close_button);
        loginButton = itemView.findViewById(R.id.login_button);
        createAccountButton = itemView.findViewById(R.id.create_account_button);
        callToAction = itemView.findViewById(R.id.call_to_action);
        checkbox = itemView.findViewById(R.id.checkbox);
        button = itemView.findViewById(R.id.button);
        sponsorText = itemView.findViewById(R.id.sponsor_text);
        reviewText = itemView.findViewById(R.id.review_text);
        admobContainer = itemView.findViewById(R.id.admob_container);
        sponsoChip = itemView.findViewById(R.id.sponso_chip);
    }
}
