// Stand-in for androidx.recommendation (not served): ContentRecommendation with the members the
// app calls; it builds the recommendation as a plain notification.
package androidx.recommendation.app;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

public final class ContentRecommendation {
    private final Builder builder;

    private ContentRecommendation(Builder builder) {
        this.builder = builder;
    }

    public String getIdTag() {
        return builder.idTag;
    }

    public String getTitle() {
        return builder.title;
    }

    @SuppressWarnings("deprecation")
    public Notification getNotificationObject(Context context) {
        // Unlike the library, this stub puts no content text and no content or delete intent on
        // the notification, because its builder holds none of them.
        Notification.Builder notification = new Notification.Builder(context)
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setContentTitle(builder.title)
                .setContentInfo(builder.sourceName)
                .setSmallIcon(builder.badgeIcon)
                .setColor(builder.color)
                .setLocalOnly(true)
                .setOngoing(true);
        if (builder.contentImage != null) {
            notification.setLargeIcon(builder.contentImage);
        }
        Bundle extras = new Bundle();
        extras.putString("android.backgroundImageUri", builder.backgroundImageUri);
        extras.putStringArray("android.contentType", builder.contentTypes);
        extras.putStringArray("android.contentGenre", builder.genres);
        notification.addExtras(extras);
        return notification.build();
    }

    public static final class Builder {
        private int badgeIcon;
        private String[] contentTypes;
        private String idTag;
        private String sourceName;
        private String title;
        private int color;
        private String[] genres;
        private Bitmap contentImage;
        private String backgroundImageUri;

        public Builder setBadgeIcon(int iconResourceId) {
            this.badgeIcon = iconResourceId;
            return this;
        }

        public Builder setContentTypes(String[] types) {
            this.contentTypes = types;
            return this;
        }

        public Builder setIdTag(String idTag) {
            this.idTag = idTag;
            return this;
        }

        public Builder setSourceName(String sourceName) {
            this.sourceName = sourceName;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setGenres(String[] genres) {
            this.genres = genres;
            return this;
        }

        public Builder setContentImage(Bitmap image) {
            this.contentImage = image;
            return this;
        }

        public Builder setBackgroundImageUri(String imageUri) {
            this.backgroundImageUri = imageUri;
            return this;
        }

        public ContentRecommendation build() {
            return new ContentRecommendation(this);
        }
    }
}
