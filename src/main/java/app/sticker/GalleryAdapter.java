/*
 * Shows a grid of photo thumbnails from a list of Uri items. Each cell's inflated layout is reused
 * through a ViewHolder kept in the view's tag, and Glide does the image loading.
 */
package app.sticker;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torrolin.logomaker.CustomSquareFrameLayout;
import com.torrolin.logomaker.R;

import java.util.List;

/**
 * Subclass of ArrayAdapter showing gallery thumbnails in a grid
 *
 */
public class GalleryAdapter extends ArrayAdapter {

	Context context;

    public GalleryAdapter(Context context, List photos) {
		super(context, 0, photos);
		this.context=context;
    }

	@Override
	public View getView(int position, View recycledView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated and its holder is stored in the tag once, so a recycled cell
		// reuses that holder and skips the view lookups.
		if (recycledView == null) {
			recycledView = LayoutInflater.from(getContext()).inflate(R.layout.picker_grid_item_gallery_thumbnail, null);
			holder = new ViewHolder(recycledView);
			recycledView.setTag(holder);
		} else {
			holder = (ViewHolder) recycledView.getTag();
		}

		// The list given to the constructor must hold Uri objects, or this cast fails.
		Uri photo = (Uri) getItem(position);
		// Glide first shows a tenth-size preview and then the center-cropped image; the no_image
		// drawable is shown both while loading and on failure.
		Glide.with(context).load(photo.toString()).thumbnail(0.1f).centerCrop().dontAnimate().placeholder(R.drawable.no_image).error(R.drawable.no_image).into(holder.thumbnail);

		return recycledView;
	}

	class ViewHolder {
		CustomSquareFrameLayout root;
		ImageView thumbnail;

		public ViewHolder(View view) {
			root = (CustomSquareFrameLayout) view.findViewById(R.id.root);
			thumbnail = (ImageView) view.findViewById(R.id.thumbnail_image);
		}
	}
}
