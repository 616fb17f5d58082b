/*
 * A fragment that lists the layers held by LayerManager as a draggable list of snapshots, with a
 * placeholder shown when there are no layers. getLayoutChild(true) rebuilds the list from the
 * layer children in reverse index order and installs a new ItemAdapter. After a drag, the layer
 * views are restacked to follow the list order. setLayoutManager must be called before any of
 * these methods, and getLayoutChild and removeChildAtIndex also need onCreateView to have run,
 * because they use its views.
 */
package com.torrolin.logomaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

public class ListFragment extends Fragment {

    private DragListView mDragListView;
    /**
     * Pairs of a layer's child index and the layer view, in list order. After
     * getLayoutChild(true), position 0 holds the child with the highest index.
     */
    private ArrayList<Pair<Long, View>> mItemArray = new ArrayList<>();
    private RelativeLayout lay_Notext;
    private LayerManager layerManager;
    public static ListFragment newInstance() {
        return new ListFragment();
    }

    public void setLayoutManager(LayerManager layerManager) {
        this.layerManager = layerManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_layout, container, false);
        LinearLayout relativeLayout = (LinearLayout) view.findViewById(R.id.swipe_refresh_layout);
        mDragListView = (DragListView) view.findViewById(R.id.drag_list_view);

        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        mDragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // restack the layers to match the new list order
                if (fromPosition != toPosition) {
                    // Going from the last item to the first, each view is brought to the front.
                    // Example: list [C,B,A] brings A, then B, then C forward, so the first list
                    // item ends up frontmost and the last one at the back.
                    for (int i = mItemArray.size() - 1; i >= 0; i--) {
                        mItemArray.get(i).second.bringToFront();
                    }
                    layerManager.refreshLayerContainer();
                }

            }
        });
        lay_Notext=(RelativeLayout)view.findViewById(R.id.lay_text);
        RelativeLayout lay_frame=(RelativeLayout)view.findViewById(R.id.lay_frame);
        lay_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((StickerEditorActivity)getActivity()).btn_layControls.performClick();
            }
        });
        return view;

    }


    /**
     * With isUpdate false, this only shows the placeholder when there are no layers. With true, it
     * clears the list, refills it, and builds a new adapter. Example: 3 children give the pairs
     * (2,v2), (1,v1), (0,v0).
     */
    public void getLayoutChild(boolean isUpdate) {
        if (isUpdate)
            mItemArray.clear();
        int count = layerManager.getChildCount();
        if (count != 0) {
            if (isUpdate)
                lay_Notext.setVisibility(View.GONE);
            for (int i = count - 1; i >= 0; i--) {
                if (isUpdate)
                    mItemArray.add(new Pair<>((long) i, layerManager.getChildatIndex(i)));
            }
        } else {
            lay_Notext.setVisibility(View.VISIBLE);
        }
        if(isUpdate)
        setupListRecyclerView();
    }

    public void removeChildAtIndex(int position) {
        // The same position indexes both LayerManager and the list.
        layerManager.removeLayer(position);
        mItemArray.remove(position);
        // Rebinding every row refreshes the positions the delete buttons captured.
        mDragListView.getAdapter().notifyDataSetChanged();
        if (mItemArray.size() == 0)
            lay_Notext.setVisibility(View.VISIBLE);
    }


    private void setupListRecyclerView() {
        // A new layout manager and adapter are set on each rebuild. Dragging starts from the
        // touch_rel handle, not on long press, and only vertically.
        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        ItemAdapter listAdapter = new ItemAdapter(ListFragment.this,mItemArray, R.layout.list_item, R.id.touch_rel, false);
        mDragListView.setAdapter(listAdapter, true);
        mDragListView.setCanDragHorizontally(false);
        mDragListView.setCustomDragItem(new MyDragItem(getContext(), R.layout.list_item));
    }

    private static class MyDragItem extends DragItem {

        MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            // The drag shadow is a bitmap copy of the touched row at its current size; a row with
            // zero width or height makes createBitmap throw.
            Bitmap bmp=Bitmap.createBitmap(clickedView.getWidth(),clickedView.getHeight() , Bitmap.Config.ARGB_8888);
            Canvas c=new Canvas(bmp);
            clickedView.draw(c);
            ((ImageView) dragView.findViewById(R.id.backimg)).setImageBitmap(bmp);
        }
    }
}
