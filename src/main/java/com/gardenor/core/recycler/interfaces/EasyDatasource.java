package com.gardenor.core.recycler.interfaces;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardenor.core.ads.easy.util.EasyAdRecyclerConfiguration;
import com.gardenor.core.recycler.models.DataContainer;
import com.gardenor.core.recycler.models.Section;

import java.util.List;

/**
 * What a recycler adapter reads from the list it shows: its rows, its paging state and its
 * inserted elements.
 */
public interface EasyDatasource {

    @Nullable
    List<DataContainer> getContainers();

    /**
     * Number of real data items, without sections and inserts.
     */
    int getRealDataSize();

    boolean hasNextPage();

    boolean isInError();

    void loadFirstPage(boolean forceReload);

    void loadNextPage();

    boolean shouldLoadInsert(int position);

    void loadInsert(int position);

    @NonNull
    EasyAdRecyclerConfiguration getInsertedAdConfiguration();

    @Nullable
    SparseArray<Section> getSections();
}
