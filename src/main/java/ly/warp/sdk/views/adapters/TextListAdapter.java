/*
 * Base of the SDK's one-line lists: a subclass fills each row through bind, and a tapped row's
 * item is emitted on the subject that getPositionClicks returns. The caller's list is kept as
 * given, so its size and items are read at each bind.
 */
package ly.warp.sdk.views.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import ly.warp.sdk.R;

/**
 * Lists items, each as one line of text; a tapped item is emitted by getPositionClicks.
 */
abstract class TextListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<T> mItems;
    /**
     * A PublishSubject passes on only the taps made after subscribing.
     */
    private final PublishSubject<T> onClickSubject = PublishSubject.create();

    TextListAdapter(List<T> items) {
        mItems = items;
    }

    public Observable<T> getPositionClicks() {
        return onClickSubject;
    }

    abstract void bind(TextView view, T item);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row layout's root must be a TextView, since onBindViewHolder casts itemView to one.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_text, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        T item = mItems.get(position);
        bind((TextView) holder.itemView, item);
        // The click listener captures the item bound now, so a recycled row emits its current
        // item.
        holder.itemView.setOnClickListener(v -> onClickSubject.onNext(item));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
