/*
 * Shows the list of stores for one game, passed in as a Parcelable under "bean" with an origin
 * string under "machine". onCreate reads the game back from the arguments, and the tagging
 * parameters, custom dimensions and action event are all built from it. processData turns the
 * loaded Stores data into containers through MachineFilteredAdapter.buildDataContainers. The inner
 * adapter hands cell rendering to a StoreAdapter delegate and only decides where dividers are
 * drawn.
 */
package com.quabezo.ui.fragment.more.store;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.quabezo.R;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.store.Stores;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.store.StoreItem;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.fragment.common.list.AbstractRecyclerFragment;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.interfaces.EasyDatasource;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import java.util.HashMap;

import app.machine.MachineFilteredAdapter;

import cells.StoreAdapter;

import decoration.DrawableDividerDecoration;

public class GameStoresFragment extends AbstractRecyclerFragment<Stores> {

    private Game game;

    /**
     * The argument keys must match the ones read later: "bean" in onCreate and "machine" in
     * getActionEvent.
     */
    public static GameStoresFragment newInstance(Game game, String from) {
        GameStoresFragment fragment = new GameStoresFragment();
        Bundle args = new Bundle();
        args.putParcelable("bean", game);
        args.putString("machine", from);
        fragment.setArguments(args);
        return fragment;
    }

    public Game getGame2() {
        return game;
    }

    @Override
    protected Screen getTagScreen() {
        return Screen.GAME_STORE_LIST;
    }

    @Override
    protected EasyAdapter<?> createAdapter(EasyRecyclerContainerView<Stores> host) {
        return new Adapter(host);
    }

    @Override
    protected HashMap<String, String> createTagParams() {
        HashMap<String, String> params = super.createTagParams();
        // This relies on onCreate having set game. There is no null check here, unlike
        // getCustomDimens and getActionEvent.
        params.put("Id du jeu", String.valueOf(game.getId()));
        params.put("Titre du jeu", game.getTitle());
        return params;
    }

    @Override
    protected Class<? extends Stores> getDataClass() {
        return Stores.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only non-null when the fragment was built through newInstance or
        // otherwise given arguments.
        game = getArguments().getParcelable("bean");
    }

    @Override
    protected void onCreateViewSpecific(LayoutInflater inflater, View root, Bundle savedInstanceState) {
        super.onCreateViewSpecific(inflater, root, savedInstanceState);

        // A single decoration serves the whole list. The adapter's has*Divider methods decide
        // which sides of each row it draws on.
        getRecyclerView().addItemDecoration(new DrawableDividerDecoration(ContextCompat.getColor(getActivity(), R.color.grey_de), getResources().getDimensionPixelSize(R.dimen.default_separator_size)));
    }

    @Override
    public void processData() {
        // Runs on the data delivered for Stores.class, which is declared in getDataClass.
        setContainers(MachineFilteredAdapter.buildDataContainers(getData()));
    }

    /**
     * No left or right dividers are drawn. Store rows get a top divider, and a bottom divider
     * closes each run of store rows.
     */
    private class Adapter extends MachineFilteredAdapter<StoreItem, Stores> {
        public Adapter(EasyDatasource host) {
            super(GameStoresFragment.this, host);
        }

        @Override
        public boolean hasLeftDivider(int position) {
            return false;
        }

        @Override
        public boolean hasRightDivider(int position) {
            return false;
        }

        @Override
        public boolean hasTopDivider(int position) {
            return getItemViewType(position) == R.id.store_type;
        }

        @Override
        public boolean hasBottomDivider(int position) {
            // The bottom divider appears only on a store row that ends its block or is followed by
            // a non-store row. For rows [store, store, header], row 0 gets none because row 1 is a
            // store, and row 1 gets one because row 2 is not. Because || short-circuits, position
            // + 1 is only looked at when the row is not the last of its block.
            return getItemViewType(position) == R.id.store_type && (isLastOfBlock(position) || (!isLastOfBlock(position) && getItemViewType(position + 1) != R.id.store_type));
        }

        @Override
        protected boolean roundTopCorners() {
            return false;
        }

        @NonNull
        @Override
        protected cells.MachineFilteredAdapter<StoreItem, Stores> createDelegate() {
            // The delegate receives the same inflater and the "Game_Store" screen name returned by
            // getScreenName.
            return new StoreAdapter(inflater, GameStoresFragment.this.getScreenName());
        }
    }

    @Override
    protected SparseArray<String> getCustomDimens() {
        // Falls back to the parent's dimensions when no game was restored.
        return game != null ? game.customDimens() : super.getCustomDimens();
    }

    @Override
    protected JVActionEvent getActionEvent() {
        Bundle data = new Bundle(1);
        if (game != null) {
            data.putInt("beanId", game.getId());
        }
        // The bundle holds "beanId" only when a game is present. The selected machine comes from
        // the "machine" argument given to newInstance.
        return new JVActionEvent.Builder(41)
                .data(data)
                .selectedMachine(getArguments().getString("machine"))
                .build();
    }

    @Override
    protected String getScreenName() {
        return "Game_Store";
    }

    @Override
    public boolean hasBanner() {
        return true;
    }

    @Override
    protected boolean hasSwipeToRefresh() {
        return false;
    }

    @Override
    public boolean isPageable() {
        return false;
    }

    @Override
    protected int getBannerPosition() {
        return R.string.game_store_banner;
    }
}
