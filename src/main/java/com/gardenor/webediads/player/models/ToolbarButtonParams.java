/*
 * Parcelable description of a toolbar button: a view id, a drawable resource, a TOP or BOTTOM
 * position and whether the icon may be tinted. Identity rests on the id alone. equals compares
 * only mId and hashCode returns it, so two buttons with the same id but different icons or
 * positions count as one in sets and maps.
 */
package com.gardenor.webediads.player.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ToolbarButtonParams implements Parcelable
{
    public static final int BOTTOM = 1;
    public static final int TOP = 0;
    @IdRes
    private int mId;
    @DrawableRes
    private int mButtonRes;
    /**
     * Tinting is allowed unless setCanColor turns it off, whichever constructor runs.
     */
    private boolean mCanColor = true;
    private int mPosition;

    public ToolbarButtonParams(@IdRes int id)
    {
        // The button resource stays 0 and the position stays 0, which equals TOP.
        mId = id;
    }

    public ToolbarButtonParams(@IdRes int id, @DrawableRes int buttonRes)
    {
        this(id, buttonRes, TOP);
    }

    public ToolbarButtonParams(@IdRes int id, @DrawableRes int buttonRes, int position)
    {
        mId = id;
        mButtonRes = buttonRes;
        mPosition = position;
    }

    public boolean canColor()
    {
        return mCanColor;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ToolbarButtonParams that = (ToolbarButtonParams) o;

        return mId == that.mId;
    }

    public int getButtonRes()
    {
        return mButtonRes;
    }

    public int getId()
    {
        return mId;
    }

    public int getPosition()
    {
        return mPosition;
    }

    @Override
    public int hashCode()
    {
        return mId;
    }

    public void setCanColor(boolean canColor)
    {
        mCanColor = canColor;
    }

    public void setPosition(int position)
    {
        mPosition = position;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Field order is id, resource, position, then the tint flag as one byte (1 or 0); the
        // Parcel constructor reads in the same order.
        dest.writeInt(this.mId);
        dest.writeInt(this.mButtonRes);
        dest.writeInt(this.mPosition);
        dest.writeByte(this.mCanColor ? (byte) 1 : (byte) 0);
    }

    protected ToolbarButtonParams(Parcel in)
    {
        this.mId = in.readInt();
        this.mButtonRes = in.readInt();
        this.mPosition = in.readInt();
        this.mCanColor = in.readByte() != 0;
    }

    public static final Creator<ToolbarButtonParams> CREATOR = new Creator<ToolbarButtonParams>()
    {
        @Override
        public ToolbarButtonParams createFromParcel(Parcel source)
        {
            return new ToolbarButtonParams(source);
        }

        @Override
        public ToolbarButtonParams[] newArray(int size)
        {
            return new ToolbarButtonParams[size];
        }
    };

    /**
     * Source-retained marker that lets lint restrict annotated ints to TOP or BOTTOM; it is gone
     * at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TOP, BOTTOM})
    public @interface Position
    {
    }
}
