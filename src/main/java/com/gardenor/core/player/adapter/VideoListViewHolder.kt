/*
 * Binds one Video and its VideoCellVM to a list item layout.
 */
package com.gardenor.core.player.adapter

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.gardenor.core.player.model.Video
import com.gardenor.core.player.vm.VideoCellVM
import com.gardenor.core.playerwrapper.databinding.VideoListItemBinding

class VideoListViewHolder(val binding: ViewDataBinding, var lifecycleOwner: LifecycleOwner) : RecyclerView.ViewHolder(binding.root) {

    /**
     * The binding must be a VideoListItemBinding; the cast throws otherwise.
     */
    fun bind(video: Video, itemVM: VideoCellVM?) = with(binding as VideoListItemBinding) {
        vm = itemVM
        vm?.start(video)
        // Applies the new vm now, so a recycled row shows no stale data.
        executePendingBindings()
        binding.lifecycleOwner = this@VideoListViewHolder.lifecycleOwner
    }
}
