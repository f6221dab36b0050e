package com.gardenor.core.player.adapter

import android.app.Application
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.gardenor.core.player.model.Video
import com.gardenor.core.player.vm.VideoCellVM
import com.gardenor.core.playerwrapper.databinding.VideoListItemBinding

class VideoListAdapter(private val application: Application,
                       private val lifecycleOwner: LifecycleOwner,
                       var listener: VideoListAdapterListener? = null)
    : ListAdapter<Video, VideoListViewHolder>(DIFF_CALLBACK) {

    private companion object {
        @Deprecated("")
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Video>() {
            // Both checks use equals, so a video whose fields change counts as a different item.
            override fun areItemsTheSame(oldItem: Video, newItem: Video): Boolean = oldItem == newItem
            override fun areContentsTheSame(oldItem: Video, newItem: Video): Boolean = oldItem == newItem
        }
    }

    /**
     * Backing list of [Video] items
     */
    private val items = mutableListOf<Video>()

    /**
     * List of item [ViewModel]s associated with each [Video] objects in the [Video] list
     */
    private val itemsVMs = mutableListOf<VideoCellVM>()

    /**
     * Current index in the [items] list of the selected video
     */
    var playListIndex: Int? = null

    /**
     * [ViewModel] of the currently selected [Video]
     */
    private var selectedItemVM: VideoCellVM? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoListViewHolder {
        val binding = VideoListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VideoListViewHolder(binding, lifecycleOwner)
    }

    override fun onBindViewHolder(holder: VideoListViewHolder, position: Int) {
        // View models are stored by adapter position and not by video. One is created no later than
        // the first time a position is bound and is then reused.
        val itemVM = when (val vm = itemsVMs.getOrNull(position)) {
            // Generate a new ViewModel
            null -> VideoCellVM(application).also {
                // Add this new VM at the corresponding position
                while (itemsVMs.size < position) itemsVMs.add(VideoCellVM(application))
                if (position < itemsVMs.size) itemsVMs.add(position, it) else itemsVMs.add(it)
            }
            // Use pre-existing ViewModel
            else -> vm
        }

        holder.bind(getItem(position), itemVM)

        // Select the item at the play list index if nothing is selected yet
        playListIndex?.let { index ->
            if (position == index && selectedItemVM == null) {
                selectItemVM(position)
            }
        }

        holder.binding.root.setOnClickListener {
            // The holder's current adapter position is the one used here.
            val currentPosition = holder.adapterPosition
            if (currentPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            changeVideoSelection(currentPosition)
            listener?.onVideoClick(getItem(currentPosition))
        }
    }

    /**
     * Add a video at the given [index] or at the end if no [index] is provided
     * @param item [Video] to be added
     * @param index Index of the [Video] to be added (optional), if not provided, will add [item] at the end
     */
    fun add(item: Video, index: Int? = null) {

        if (index == null) {
            items.add(item)
        } else {
            items.add(index, item)
        }
        submitList(items.toList())
    }

    /**
     * Add a list of [Video] items
     * @param items [List] of [Video]s
     */
    fun add(items: List<Video>) {
        this.items.addAll(items)
        submitList(this.items.toList())
    }

    /**
     * Remove all items from the adapter and the current [androidx.recyclerview.widget.AsyncListDiffer]
     */
    fun clear() {
        items.clear()
        itemsVMs.clear()
        submitList(items.toList())
    }

    /**
     * Getter of the first item of the [items] list
     */
    fun getFirstVideo(): Video = items.first()

    /**
     * Get the index of the specified [Video] in the [items] list
     * @param item [Video] to check
     * @return Index of [Video] found, -1 otherwise
     */
    fun indexOf(item: Video): Int = items.indexOf(item)

    /**
     * Select the given [index] [Video]
     * @param index [Video]'s position in the [items] list to select
     */
    fun changeVideoSelection(index: Int) {
        // An index past the end of the list is ignored.
        if (index >= items.size) return

        selectItemVM(index)
    }

    /**
     * Select the [VideoCellVM] at the given [index], unselecting the previous one
     * @param index Index of the [Video] in the [items] list
     */
    private fun selectItemVM(index: Int) {
        // The previous view model is cleared first, so only one row shows as selected.
        selectedItemVM?.isSelected()?.value = false

        // If that row has no view model yet, only playListIndex is recorded. onBindViewHolder
        // selects the row later.
        if (index < itemsVMs.size) {
            selectedItemVM = itemsVMs.getOrNull(index)
            selectedItemVM?.isSelected()?.value = true
        } else {
            selectedItemVM = null
        }

        playListIndex = index
    }

    /**
     * Adds an item to the items list, if it is not already contained.
     * @param item Element to add to the items list.
     * @return Flag value, reflecting if the elements did not already exist in the items list.
     */
    fun addAtStartIfNeeded(item: Video, itemAddedCallback: () -> Unit): Boolean {
        val added = if (!items.contains(item)) {
            items.add(0, item)
            // True sorts above false, so sponsored videos come first. The sort is stable, so order
            // within each group is kept. For example, [new, A(sponsored), B] becomes [A, new, B].
            if (items.size > 1) items.sortByDescending { it.isSponsored }
            // The callback runs once the list has been committed.
            submitList(items.toList()) { itemAddedCallback() }
            true
        } else false
        return added
    }

    /**
     * Replaces the current video list with the given [List] of items
     * @param items [List] of [Video] replacing the current list
     */
    fun replace(items: List<Video>) {
        this.items.clear()
        this.items.addAll(items)
        // Sponsored videos are moved first, the same way as in addAtStartIfNeeded.
        if (this.items.size > 1) this.items.sortByDescending { it.isSponsored }
        submitList(this.items.toList())
    }

    public override fun getItem(position: Int): Video {
        return super.getItem(position)
    }
}
