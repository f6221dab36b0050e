/*
 * Lets ad code drive an adapter that carries one ad row: set its position, session and inserted
 * state, read its count and attachment, and ask it to refresh.
 */
package app.melsadex.ad;

import ad.container.ExpandableAdapterAdContainer;

public interface InsertableAdapter {

    public void setAdPosition(int adPosition);

    public void setAdSession(ExpandableAdapterAdContainer session);

    public void setAdInserted(boolean inserted);

    public int getItemCount();

    public boolean isAdAttached();

    void reset();

    public void invalidate();

    public void notifyChanged();

}
