/*
 * Feeds the draggable sticker list, where each item pairs a Long id with a sticker View. Each row
 * shows a bitmap snapshot of that view, and its delete button calls back into the owning
 * StickerListFragment to remove the sticker at the row's bound position.
 */
package app.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.logomaker.R;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class StickerDragAdapter extends DragItemAdapter {

	//Variables
	private final int layoutRes;
	private final int touchViewId;
	private final boolean dragFromHandle;
	StickerListFragment owner;
	class ItemViewHolder extends DragItemAdapter.ViewHolder {

		ImageView image;
		ImageView deleteButton;
		ItemViewHolder(final View itemView) {
			// The handle view id and the boolean from the constructor go unchanged to the
			// library's holder, which uses them to decide how a drag starts from this row.
			super(itemView, touchViewId, dragFromHandle);
			image = (ImageView)itemView.findViewById(R.id.image1);
			deleteButton = (ImageView)itemView.findViewById(R.id.img_delete);
		}

		@Override
		public void onItemClicked(View v) {

		}

		@Override
		public boolean onItemLongClicked(View v) {
			return true;
		}
	}

	public StickerDragAdapter(StickerListFragment owner, ArrayList<Pair<Long, View>> list, int layoutId, int handleResId, boolean dragOnLongPress) {
		layoutRes = layoutId;
		touchViewId = handleResId;
		this.owner = owner;
		dragFromHandle = dragOnLongPress;
		setItemList(list);
	}

	@Override
	public long getUniqueItemId(int position) {
		// The id is the Long in the pair, which StickerListFragment sets to the sticker's index at
		// load time.
		return (long) ((Pair) mItemList.get(position)).first;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ItemViewHolder itemHolder = (ItemViewHolder) holder;
		super.onBindViewHolder(itemHolder, position);
		View sticker = (View) ((Pair) mItemList.get(position)).second;

		// Set before the picture, so the row deletes its own sticker even when the picture fails.
		itemHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				owner.removeSticker(position);
			}
		});
		try {
			// Snapshots the sticker at its current laid-out size. A zero width or height makes
			// createBitmap throw; the catch below absorbs this and leaves the row without a new
			// picture.
			Bitmap bmp = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			sticker.draw(canvas);
			itemHolder.image.setImageBitmap(bmp);
			// The tag holds the whole id and view pair for this row.
			itemHolder.image.setTag(mItemList.get(position));
			itemHolder.image.setAlpha(1f);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		catch (OutOfMemoryError err){
			err.printStackTrace();
		}
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
		return new ItemViewHolder(view);
	}
}
