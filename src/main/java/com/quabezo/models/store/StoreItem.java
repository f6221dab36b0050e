/*
 * Holds one store entry (id, machine, title, label, price, type, link, game) and can pass it
 * between components as a Parcelable. getColor picks a display color from the type string, and
 * getViewType and isStoreTitle both treat a negative id as a header row rather than an offer.
 * writeToParcel and the protected Parcel constructor must handle the fields in the same order,
 * because the CREATOR rebuilds items only through that constructor.
 */
package com.quabezo.models.store;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.quabezo.R;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.interfaces.IMachineFilteredItem;

import app.support.ParcelUtil;

public class StoreItem implements Parcelable, IMachineFilteredItem
{
    /**
     * Type values are plain String constants. getColor switches on exactly these four, so a new
     * value would fall through to black unless a case is added there too.
     */
    public @interface Type
    {
        String BOX = "box";

        String ITUNES = "itunes";

        String DOWNLOAD = "startDownload";

        String ONLINE = "online";
    }

    public static final Creator<StoreItem> CREATOR = new Creator<StoreItem>()
    {
        @Override
        public StoreItem createFromParcel(Parcel parcel)
        {
            return new StoreItem(parcel);
        }

        @Override
        public StoreItem[] newArray(int size)
        {
            return new StoreItem[size];
        }
    };

    /**
     * The type may be null, for example when a parcel held no string, and getColor guards against
     * that.
     */
    private @Type
    String type;

    private String title;

    private int id;

    private int machine;

    private String label;

    private String link;

    /**
     * Price is a boxed Float, so it may be null. It goes through ParcelUtil rather than
     * Parcel.writeFloat, which only takes a primitive float.
     */
    private Float price;

    private Game game;

    public StoreItem(int id, int machine, String title, String label, Float price, @Type String type, String link, Game game)
    {
        this.id = id;
        this.machine = machine;
        this.title = title;
        this.label = label;
        this.price = price;
        this.type = type;
        this.link = link;
        this.game = game;
    }

    @ColorInt
    public int getColor(Context context)
    {
        String type = getType();
        // A switch on a null String throws NullPointerException, so a missing type skips the
        // switch and ends up black.
        if (type != null)
        {
            switch (type)
            {
                // ITUNES and ONLINE share the blue color because the first case falls through to
                // the second.
                case Type.ITUNES:
                case Type.ONLINE:
                    return ContextCompat.getColor(context, R.color.store_blue);

                case Type.BOX:
                    return ContextCompat.getColor(context, R.color.store_red);

                case Type.DOWNLOAD:
                    return ContextCompat.getColor(context, R.color.store_orange);

                default:
                    break;
            }
        }
        // unknown or missing type
        return ContextCompat.getColor(context, R.color.black);
    }

    public Game getGame()
    {
        return game;
    }

    public int getId()
    {
        return id;
    }

    public String getLabel()
    {
        return label;
    }

    public String getLink()
    {
        return link;
    }

    public int getMachine()
    {
        return machine;
    }

    public Float getPrice()
    {
        return price;
    }

    public String getTitle()
    {
        return title;
    }

    public @Type
    String getType()
    {
        return type;
    }

    @Override
    public int getViewType()
    {
        // With id -1 this returns header_store_type, and with id 0 or 5 it returns store_type, the
        // same split that isStoreTitle makes.
        return id < 0 ? R.id.header_store_type : R.id.store_type;
    }

    public boolean isStoreTitle()
    {
        // negative id implies it's the store title
        return id < 0;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // The write order is id, title, label, price, type, link, game, machine. The Parcel
        // constructor reads in that same order, so moving one line without the other would load
        // values into the wrong fields.
        parcel.writeInt(id);
        parcel.writeString(title);
        parcel.writeString(label);
        ParcelUtil.writeFloat(parcel, price);
        parcel.writeString(type);
        parcel.writeString(link);
        parcel.writeParcelable(game, flags);
        parcel.writeInt(machine);
    }

    protected StoreItem(Parcel parcel)
    {
        this.id = parcel.readInt();
        this.title = parcel.readString();
        this.label = parcel.readString();
        this.price = ParcelUtil.readFloat(parcel);
        this.type = parcel.readString();
        this.link = parcel.readString();
        // Game's own class loader is passed so the nested Parcelable can be found when it is
        // rebuilt.
        this.game = parcel.readParcelable(Game.class.getClassLoader());
        this.machine = parcel.readInt();
    }
}
