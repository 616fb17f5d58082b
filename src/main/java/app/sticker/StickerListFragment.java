/*
 * Lists the editor's stickers, taken from a StickerSource, in a reorderable DragListView and keeps
 * the canvas stacking in step with the list. loadStickers fills the items highest index first and
 * builds the adapter, and removeSticker deletes from both the source and the list. When a drag
 * finishes, the sticker views are restacked to match the list order and the source is notified.
 * setStickerSource and onCreateView must both run before loadStickers or removeSticker, which use
 * the source and the views.
 */
package app.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.torrolin.logomaker.R;
import com.torrolin.logomaker.StickerEditorActivity;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

/**
 * Fragment that shows the added stickers in a list that can be reordered by dragging.
 */
public class StickerListFragment extends Fragment {

	/**
	 * Each pair holds the sticker's index at load time and its view.
	 */
	private final ArrayList<Pair<Long, View>> items = new ArrayList<>();
	private StickerSource stickers;

	private RelativeLayout emptyLayout;
	private DragListView dragListView;

	private void setupList() {
		int defaultDragId = R.id.touch_rel;
		dragListView.setLayoutManager(new LinearLayoutManager(getContext()));
		StickerDragAdapter listAdapter = new StickerDragAdapter(this, items, R.layout.list_item, defaultDragId, false);
		dragListView.setAdapter(listAdapter, true);
		dragListView.setCanDragHorizontally(false);
		dragListView.setCustomDragItem(new StickerDragItem(getContext(), R.layout.list_item));
	}

	/**
	 * Loads all the stickers stored in this component into list
	 */
	public void loadStickers(boolean reload) {

		// With reload false the items and the adapter are left as they are, and only a count of
		// zero changes anything, by showing the empty layout. With reload true the list is rebuilt
		// and a new adapter is set.
		if(reload == true){
			items.clear();
		}
		int count = stickers.getCount();

		if (count != 0) {
			if(reload == true){
				emptyLayout.setVisibility(View.GONE);
			}
			// Counting down puts the highest index first; for count 3 the items are (2,s2),
			// (1,s1), (0,s0).
			for (int i = count-1; i >=0; i--) {
				if(reload == true){
					items.add(new Pair<>((long) i, stickers.getSticker(i)));
				}
			}
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
		}
		if(reload == true){
			setupList();
		}
	}

	public void removeSticker(int position){

		// Removes at the same index from both the source and the list, then refreshes the whole
		// adapter.
		stickers.removeAt(position);
		items.remove(position);

		dragListView.getAdapter().notifyDataSetChanged();

		if(items.size() == 0){
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	public void setStickerSource(StickerSource stickers) {
		this.stickers = stickers;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_layout, container, false);
		LinearLayout refreshLay = (LinearLayout) view.findViewById(R.id.swipe_refresh_layout);

		dragListView = (DragListView) view.findViewById(R.id.drag_list_view);
		dragListView.getRecyclerView().setVerticalScrollBarEnabled(true);

		dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
			@Override
			public void onItemDragEnded(int fromPosition, int toPosition) {
				if(fromPosition != toPosition){
					// Walking from the last item to the first brings the view at position 0 to
					// front last, so the top row's sticker is drawn above all the others.
					for (int j = items.size()-1; j >=0; j--) {
						items.get(j).second.bringToFront();
					}
					stickers.notifyStickersChanged();
				}
			}

			@Override
			public void onItemDragStarted(int position) {

			}
		});

		emptyLayout = (RelativeLayout) view.findViewById(R.id.lay_text);

		RelativeLayout frame = (RelativeLayout) view.findViewById(R.id.lay_frame);
		frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The host activity must be a StickerEditorActivity or this cast fails; a tap on
				// the frame acts as a click on its controls button.
				StickerEditorActivity activity = (StickerEditorActivity)getActivity();
				activity.layControlsButton.performClick();
			}
		});

		return view;
	}

	private static class StickerDragItem extends DragItem {

		StickerDragItem(Context context, int layoutId) {
			super(context, layoutId);
		}

		@Override
		public void onBindDragView(View clickedView, View dragView) {
			// The drag shadow is a bitmap copy of the pressed row at its current size, shown in
			// the drag layout's backimg view.
			int clickedViewHeight = clickedView.getHeight();
			int clickedViewWidth = clickedView.getWidth();

			Bitmap bmp = Bitmap.createBitmap(clickedViewWidth, clickedViewHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			clickedView.draw(canvas);

			ImageView iv = (ImageView) dragView.findViewById(R.id.backimg);
			iv.setImageBitmap(bmp);
		}
	}
}
