/*
 * Feeds a GridView one image per cell from an array of NO, YES or ERROR codes, showing the off, on
 * or error drawable; a new adapter is set each time the pattern is shown, hidden or marked wrong.
 */
package pelsanor.memorix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class YesNoErrorImageAdapter extends BaseAdapter {

	public static final int NO = 0;
	public static final int YES = 1;
	public static final int ERROR = -1;

	private Context mContext;

	private Integer[] yesNoError;

	public YesNoErrorImageAdapter(Context c, Integer[] yn) {
		mContext = c;
		yesNoError = yn;
	}

	public int getCount() {
		return yesNoError.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) { // if it's not recycled, initialize some
			// attributes
			imageView = new ImageView(mContext);
			// New views take the cell size last stored in VARIABLE; recycled views keep whatever
			// size they had.
			imageView.setLayoutParams(new AbsListView.LayoutParams(VARIABLE.positionWidth, VARIABLE.positionHeight));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			imageView = (ImageView) convertView;
		}
		// Any code other than YES or NO maps to the error drawable.
		imageView.setImageResource(yesNoError[position] == YES ? R.drawable.on : (yesNoError[position] == NO ? R.drawable.off : R.drawable.error));
		return imageView;
	}

}
