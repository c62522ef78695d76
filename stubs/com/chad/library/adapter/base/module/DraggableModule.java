// Small working stand-in for the list adapter library's module interfaces (com.chad.library), which no
// registry serves: as in the library, a marker for an adapter helper that supports dragging rows.
package com.chad.library.adapter.base.module;

public interface DraggableModule {
}
