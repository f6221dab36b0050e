/*
 * Shows a game's information sheet as titled sections of blocks, loaded for a game id and platform
 * passed in the arguments. buildActionEvent turns those arguments back into the request that
 * fetches the details. onError replaces the content with a server-error empty view.
 */
package com.quabezo.ui.fragment.block;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.quabezo.R;
import com.quabezo.models.api.games.GameDetails;
import com.quabezo.models.events.api.ErrorEvent;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.tagging.Screen;

import app.block.ContentBlock;
import app.block.GameAddinsBlock;
import app.block.GameDetailsBlock;
import app.block.GameOtherDetailsBlock;
import app.block.TitleBlock;

public class GameDetailsBlockFragment extends AbstractBlockFragment<GameDetails> {

    private View emptyView;

    public static GameDetailsBlockFragment newInstance(int beanId, String selectedMachine) {
        GameDetailsBlockFragment fragment = new GameDetailsBlockFragment();
        Bundle args = new Bundle();
        // Both values are read back in buildActionEvent, so the fragment must be created through
        // newInstance.
        args.putInt("beanId", beanId);
        args.putString("machine", selectedMachine);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public JVActionEvent buildActionEvent() {
        Bundle args = new Bundle(2);
        args.putInt("beanId", getArguments().getInt("beanId"));
        args.putString("artifact", "details");
        // Requests the 'details' artifact for the game id, scoped to the stored machine.
        return new JVActionEvent.Builder(14).data(args).selectedMachine(getArguments().getString("machine")).build();
    }

    @Override
    protected Screen getScreen() {
        return Screen.GAME_INFOS;
    }

    @Override
    protected boolean isSameBean(Object bean) {
        // Any GameDetails object counts as this fragment's bean, whichever game it belongs to.
        return bean instanceof GameDetails;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            // Kept for onError, which assumes this lookup found the view.
            emptyView = view.findViewById(R.id.empty_view);
        }

        return view;
    }

    @Override
    protected void onError(ErrorEvent event) {
        contentView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);

        // Error state: content and spinner are hidden, and the empty view is shown transparent,
        // with the server-error image and texts and without its button.
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setBackgroundColor(Color.TRANSPARENT);
        emptyView.findViewById(R.id.empty_button).setVisibility(View.GONE);

        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.vues_vides_server_error);
        ((TextView)emptyView.findViewById(R.id.empty_text)).setText(R.string.default_error_text);
        ((TextView)emptyView.findViewById(R.id.empty_sub_text)).setText(R.string.default_error_subtext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_details;
    }

    @Override
    protected void setupBlocks() {
        // Each section pairs a title block, with a transparent background (colour 0) and red
        // title, with its content block.
        addBlock(new TitleBlock<>(getString(R.string.game_infos)).withBackgroundColor(0)
                .withTitleColor(ContextCompat.getColor(getActivity(), R.color.red_forum)));
        addBlock(new ContentBlock());
        addBlock(new TitleBlock<>(getString(R.string.game_about)).withBackgroundColor(0)
                .withTitleColor(ContextCompat.getColor(getActivity(), R.color.red_forum)));
        addBlock(new GameDetailsBlock());
        addBlock(new TitleBlock<>(getString(R.string.game_details_other)).withBackgroundColor(0)
                .withTitleColor(ContextCompat.getColor(getActivity(), R.color.red_forum)));
        addBlock(new GameOtherDetailsBlock());
        addBlock(new TitleBlock<>(getString(R.string.game_dlc)).withBackgroundColor(0)
                .withTitleColor(ContextCompat.getColor(getActivity(), R.color.red_forum)));
        addBlock(new GameAddinsBlock());
    }

    @Override
    protected String getPageName() {
        // No page name is reported for this screen.
        return null;
    }
}
