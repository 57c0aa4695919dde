/*
 * Feeds the play screen's level grid with one square cell per entry in PlayActivity.missionImages.
 * Each time a cell is built, it reads the activity's currentLevel and progress, so
 * notifyDataSetChanged redraws both the current-level marker and the solved marks.
 */
package net.sy599.sokoban.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.sy599.sokoban.R;

final class MissionListAdapter extends BaseAdapter {

	private PlayActivity activity;
	private AbsListView.LayoutParams layoutParams;

	public MissionListAdapter(PlayActivity activity) {
		this.activity = activity;

		// The cell side is one fifth of the grid's usable width; e.g. a 1080 px screen with 20 px
		// padding on each side gives (1080 - 40) / 5 = 208.
		int width = (activity.getResources().getDisplayMetrics().widthPixels - activity.missionGrid.getPaddingLeft() - activity.missionGrid.getPaddingRight()) / 5;
		layoutParams = new AbsListView.LayoutParams(width, width);
	}

	@Override
	public final int getCount() {
		return PlayActivity.missionImages.length;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.view_mission_list_item, null);
		view.setLayoutParams(layoutParams);

		// Child 0 marks the current level, child 1 is selected when that level's progress flag is
		// '1', and child 2 shows the thumbnail.
		if (position == activity.currentLevel) {
			view.getChildAt(0).setVisibility(View.VISIBLE);
		}

		view.getChildAt(1).setSelected(activity.progress.charAt(position) == '1');
		((ImageView) view.getChildAt(2)).setImageResource(PlayActivity.missionImages[position]);

		return view;
	}
}
