// Small working stand-in for the list adapter library's module interfaces (com.chad.library), which no
// registry serves: as in the library, an adapter helper that supports dragging rows (what the adapter calls).
package com.chad.library.adapter.base.module;

import androidx.recyclerview.widget.RecyclerView;

public interface DraggableModule {
    /** The adapter is on recyclerView: rows become draggable by touch there. */
    void attachToRecyclerView(RecyclerView recyclerView);
}
