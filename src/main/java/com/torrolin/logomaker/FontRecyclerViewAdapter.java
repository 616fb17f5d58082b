/*
 * A RecyclerView adapter that shows one sample "Text" row per font asset path, each row drawn in
 * its own typeface. The selected row's text is black and every other row's is white. selPos is
 * read during binding and changed by setSelected or setSelectedByName, both of which rebind every
 * row. Row clicks go to the ItemClickListener with the position and the asset path.
 */
package com.torrolin.logomaker;

import android.content.Context;
import android.graphics.Typeface;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FontRecyclerViewAdapter extends RecyclerView.Adapter<FontRecyclerViewAdapter.ViewHolder> {

    /**
     * Asset paths, one per row, handed to Typeface.createFromAsset; the array length is the row
     * count.
     */
    private String[] mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Starts at 0, so the first font is highlighted until a selection is set.
     */
    int selPos=0;
    private Context mContext;
    // data is passed into the constructor
    FontRecyclerViewAdapter(Context context, String[] data) {
        this.mContext=context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;

    }

    // inflates the row layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.font_recyclerview_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.myTextView.setText("Text");
        // A new Typeface is loaded from the asset each time a row is bound.
        holder.myTextView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), mData[position]));
        // White is set first on every bind, so a recycled holder that was once the selected row
        // loses its black color.
        holder.myTextView.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
        if(position==selPos)
        {
            holder.myTextView.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.length;
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView myTextView;
        RelativeLayout layItem;

        ViewHolder(View itemView) {
            super(itemView);
            myTextView = (TextView) itemView.findViewById(R.id.grid_text);
            layItem = (RelativeLayout) itemView.findViewById(R.id.layItem);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, clicks are ignored.
            if (mClickListener != null) mClickListener.onItemClick(getAdapterPosition(),mData[getLayoutPosition()]);
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        return mData[id];
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int pos, String name);
    }

    public void setSelected(int id) {
        selPos=id;
        notifyDataSetChanged();
    }
    /**
     * Matches with equals, so the exact asset path is needed; the first match wins. If no path
     * matches, selPos keeps its old value and the rows are still rebound.
     */
    public void setSelectedByName(String name) {
        for (int i = 0; i < mData.length; i++) {
            if(mData[i].equals(name))
            {
                selPos=i;
                break;
            }
        }
        notifyDataSetChanged();
    }
}
