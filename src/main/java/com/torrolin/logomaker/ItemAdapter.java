/*
 * A drag-list adapter whose rows show a bitmap snapshot of each layer View. Items are pairs of an
 * id and a layer view; the id serves as the item's unique id for dragging, and the view is drawn
 * into the row on every bind. Each row's delete button calls ListFragment.removeChildAtIndex with
 * the row's bound position.
 */
package com.torrolin.logomaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class ItemAdapter extends DragItemAdapter<Pair<Long, View>, ItemAdapter.ViewHolder> {

    /**
     * Layout inflated for each row, and the id of the view inside it that starts a drag; both go
     * to DragItemAdapter.ViewHolder.
     */
    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    ListFragment listFragment;

    public ItemAdapter(ListFragment listFragment,ArrayList<Pair<Long, View>> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        this.listFragment=listFragment;
        mDragOnLongPress = dragOnLongPress;
        setItemList(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        View layerView = mItemList.get(position).second;
        // Set before the snapshot, so the row deletes its own layer even when the snapshot fails.
        holder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time. This is why ListFragment rebinds all
                // rows after a removal.
                listFragment.removeChildAtIndex(position);
            }
        });
        try {

            // The snapshot is redrawn on every bind at the view's current size. A view with zero
            // width or height makes createBitmap throw, and the catch below then leaves the row's
            // old snapshot.
            Bitmap bitmap = Bitmap.createBitmap(layerView.getWidth(), layerView.getHeight(),Bitmap.Config.ARGB_8888);
            Canvas c=new Canvas(bitmap);
            layerView.draw(c);
            holder.mImage.setImageBitmap(bitmap);
            // The row image is tagged with its whole id/view pair.
            holder.mImage.setTag(mItemList.get(position));
            holder.mImage.setAlpha(1.0f);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getUniqueItemId(int position) {
        // Ids must differ between items; ListFragment uses each layer's child index at the time
        // the list was built.
        return mItemList.get(position).first;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        ImageView mImage;
        ImageView img_delete;

        ViewHolder(final View itemView) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mImage = (ImageView) itemView.findViewById(R.id.image1);
            img_delete = (ImageView) itemView.findViewById(R.id.img_delete);
        }

        /**
         * Clicks on a row do nothing, and long clicks are consumed so nothing else reacts to them.
         */
        @Override
        public void onItemClicked(View view) {
        }

        @Override
        public boolean onItemLongClicked(View view) {
            return true;
        }
    }
}
