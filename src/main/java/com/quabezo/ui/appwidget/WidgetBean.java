/*
 * Carries one list item between WidgetContentProvider and the widget list. The provider builds it
 * from a content bean and writes it as a MatrixCursor row with fillRow. ListWidgetService reads it
 * back through the Cursor constructor. Both sides depend on the column order in COLUMNS, and the
 * publish date travels as ISO text. The class can also be written to a Parcel.
 */
package com.quabezo.ui.appwidget;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.quabezo.models.api.common.JVContentBean;

import app.support.FrenchDateUtils;
import app.support.ParcelUtil;

import org.threeten.bp.OffsetDateTime;

class WidgetBean implements Parcelable {

    /**
     * fillRow adds values in this order, and the Cursor constructor reads them by position in the
     * same order. Adding or moving a column means changing all three together.
     */
    static final String[] COLUMNS = new String[] {
        "id",
        "category",
        "type",
        "title",
        "imageUrl",
        "editor",
        "publishDate"
    };

    private int id;
    private int category;
    private int type;
    private String title;
    private String imageUrl;
    private boolean editor;
    private OffsetDateTime publishDate;

    WidgetBean(Cursor cursor) {
        int columnIndex = 0;
        id = cursor.getInt(columnIndex++);
        category = cursor.getInt(columnIndex++);
        type = cursor.getInt(columnIndex++);
        title = cursor.getString(columnIndex++);
        imageUrl = cursor.getString(columnIndex++);
        editor = cursor.getInt(columnIndex++) == 1;
        // A null date cell stays null instead of being parsed.
        publishDate = cursor.isNull(columnIndex) ? null : FrenchDateUtils.parseOffsetDateTime(cursor.getString(columnIndex++));
    }

    void fillRow(MatrixCursor.RowBuilder row) {
        // The editor flag is written as 1 or 0 and the date as ISO text, matching how the Cursor
        // constructor decodes them; a missing date becomes a null cell.
        row.add(id)
            .add(category)
            .add(type)
            .add(title)
            .add(imageUrl)
            .add(editor ? 1 : 0)
            .add(publishDate == null ? null : FrenchDateUtils.formatIsoDateTime(publishDate));
    }

    int getCategory() {
        return category;
    }
    String getImageUrl() {
        return imageUrl;
    }
    int getType() {
        return type;
    }
    boolean isEditor() {
        return editor;
    }
    int getId() {
        return id;
    }
    OffsetDateTime getPublishDate() {
        return publishDate;
    }

    String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.category);
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.imageUrl);
        dest.writeByte(this.editor ? (byte) 1 : (byte) 0);
        // The Parcel constructor reads these fields back in exactly this order. It reads the date
        // with ParcelUtil.readObjectFromString, so both sides must change together.
        ParcelUtil.writeObject(dest, publishDate);
    }

    public static final Creator<WidgetBean> CREATOR = new Creator<WidgetBean>() {
        @Override
        public WidgetBean createFromParcel(Parcel source) {
            return new WidgetBean(source);
        }

        @Override
        public WidgetBean[] newArray(int size) {
            return new WidgetBean[size];
        }
    };

    WidgetBean(JVContentBean bean) {
        this.id = bean.getId();
        this.category = bean.getCategory();
        this.type = bean.getType();
        this.title = bean.getTitle();
        this.imageUrl = bean.getImageUrl();
        this.editor = bean.isEditor();
        this.publishDate = bean.getPublishDate();
    }

    protected WidgetBean(Parcel in) {
        this.id = in.readInt();
        this.category = in.readInt();
        this.type = in.readInt();
        this.title = in.readString();
        this.imageUrl = in.readString();
        this.editor = in.readByte() != 0;
        this.publishDate = ParcelUtil.readObjectFromString(in);
    }
}
