/*
 * Backs a list view with a list of ListItem rows. Each row is inflated from the layout of the
 * factory registered for the item's view type, and the item is bound through a ViewHolder kept in
 * the row's tag. Factories must be added to viewHolderFactories before rows are requested.
 * Recycled rows skip the lookup and inflation and are only rebound.
 */
package app.ui.toggle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import kotlin.jvm.internal.Intrinsics;
import app.shared.text.builder.StringFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemAdapter extends BaseAdapter {
    public final List<ListItem> items;
    /**
     * Keyed by view type. ListView expects types from 0 to getViewTypeCount()-1, so the keys
     * should run consecutively from 0.
     */
    public final Map<Integer, ViewHolderFactory> viewHolderFactories = new HashMap<>();

    public ItemAdapter(List<ListItem> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        // One recycled-row heap for each registered type; at least one, as the list requires.
        return Math.max(1, viewHolderFactories.size());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in the tag, which was set below when the row
        // was first inflated.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            final int type = items.get(position).getViewType();
            final ViewHolderFactory viewHolderFactory = viewHolderFactories.get(type);
            if (viewHolderFactory == null) {
                throw new IllegalArgumentException(StringFormatter.format("Item type not registered: ", type));
            }

            // Every registered factory must be an ItemTypeBase, because the layout id is read
            // through this cast. Passing attachToRoot as false leaves attaching the row to the
            // list.
            convertView = LayoutInflater.from(parent.getContext()).inflate(((ItemTypeBase) viewHolderFactory).layoutRes, parent, false);
            holder = viewHolderFactory.createViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Binding runs for new and recycled rows alike, so bind must overwrite all of the row's
        // state.
        holder.bind(items.get(position), position);

        return convertView;
    }

    public interface ViewHolderFactory {
        ViewHolder createViewHolder(View parent);
    }

    public abstract static class ItemTypeBase implements ViewHolderFactory {
        public final int layoutRes;

        public ItemTypeBase(int layoutRes) {
            this.layoutRes = layoutRes;
        }
    }

    public abstract static class ViewHolder<T> {
        public ViewHolder(View view) {
            Intrinsics.checkNotNullParameter(view, "view");
        }

        public abstract void bind(T state, int position);
    }
}
