/*
 * Inflates the player video list layout and binds its recycler to the adapter given at
 * construction, using a vertical linear layout.
 */
package com.gardenor.core.player.exoplayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gardenor.core.player.adapter.VideoListAdapter
import com.gardenor.core.playerwrapper.R

/**
 * A fragment containing the list of videos to be showed on the dedicated player
 */
class VideoListFragment(var videoListAdapter: VideoListAdapter? = null) : Fragment()  {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.player_video_list, container, false)?.apply {
            // If the recycler id is missing, the layout is still returned but without a list.
            findViewById<RecyclerView>(R.id.recycler)?.apply {
                layoutManager = LinearLayoutManager(context)
                // A null videoListAdapter leaves the recycler without items.
                adapter = videoListAdapter
            }
        }
    }
}
