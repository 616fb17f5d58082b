/*
 * Each name in the array is turned into a drawable resource id at bind time, so the array holds
 * resource names rather than ids. The shared selPos field ties tapping to binding: a tap in a
 * ViewHolder stores the tapped position, asks for every row to be bound again, and
 * onBindViewHolder then paints the highlight colour only on the row whose position equals selPos.
 * After that the listener, if one is set, hears of the tap twice in a fixed order.
 */
package com.torrolin.logomaker;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows each sticker drawable as a row image. A tap highlights the row and reports the
 * sticker's drawable name.
 */
public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.ViewHolder> {

    private final Context mContext;
    private final String[] mData;
    private OnStickerSelectedListener mListener;
    /**
     * -1 matches no adapter position, so no row is highlighted until the first tap.
     */
    private int selPos = -1;

    public StickerListAdapter(Context context, String[] drawableNames) {
        this.mContext = context;
        this.mData = drawableNames;
    }

    public void setOnStickerSelectedListener(OnStickerSelectedListener listener) {
        this.mListener = listener;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sticker_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The name is looked up among the app's own drawables; a name with no matching drawable
        // yields 0.
        int resId = mContext.getResources().getIdentifier(mData[position], "drawable", mContext.getPackageName());
        holder.image.setImageResource(resId);
        // A recycled holder may still show the highlight of another row.
        holder.background.setBackgroundColor(position == selPos
                ? ContextCompat.getColor(mContext, R.color.colorSelected) : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return mData.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FrameLayout background;
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.sticker_item_bg);
            image = itemView.findViewById(R.id.sticker_item_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Read at tap time, because the same holder is reused for other rows as the list
            // scrolls.
            int position = getAdapterPosition();
            selPos = position;
            // The previously highlighted row is not remembered, so every row is rebound; this
            // clears the old highlight and paints the new one in one pass.
            notifyDataSetChanged();
            if (mListener != null) {
                // onStickerHighlight always comes before onStickerSelected, with the same position
                // and name.
                mListener.onStickerHighlight(position, mData[position]);
                mListener.onStickerSelected(position, mData[position]);
            }
        }
    }

    public interface OnStickerSelectedListener {
        void onStickerHighlight(int position, String drawableName);

        void onStickerSelected(int position, String drawableName);
    }
}
