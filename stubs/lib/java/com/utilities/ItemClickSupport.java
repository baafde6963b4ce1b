// Replacement of the maker's library: item clicks of a RecyclerView. A tap on a row reaches the
// listener with the row view; BaseRecycleAdapter.performItemClick sends child-view taps the same way.
package com.utilities;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class ItemClickSupport {

    private static final Map<RecyclerView, ItemClickSupport> ATTACHED = new WeakHashMap<>();

    private OnItemClickListener listener;

    private final View.OnClickListener rowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerView recyclerView = (RecyclerView) v.getParent();
            onItemClick(recyclerView, recyclerView.getChildAdapterPosition(v), v);
        }
    };

    // Keeps no reference to the RecyclerView, so the weak map can let it go.
    private ItemClickSupport(RecyclerView recyclerView) {
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(rowClick);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /** The helper of this RecyclerView, made on the first call. */
    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        ItemClickSupport support = ATTACHED.get(recyclerView);
        if (support == null) {
            support = new ItemClickSupport(recyclerView);
            ATTACHED.put(recyclerView, support);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void onItemClick(RecyclerView recyclerView, int position, View view) {
        if (listener != null && position != RecyclerView.NO_POSITION) listener.onItemClicked(recyclerView, position, view);
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
