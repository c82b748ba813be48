/*
 * One page of the smiley pager: it shows a grid of smiley images for its page index and reports
 * taps with the position inside the page plus the page number. The adapter, the full smiley array
 * and the listener are kept in plain fields set by newInstance. When the grid gets its size, its
 * real width is passed back to the adapter to recompute the items per page before the grid adapter
 * is replaced.
 */
package com.ralrorix.wandamovie.module.chat.smiley;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralrorix.wandamovie.R;

public final class SmileyFragment extends Fragment {
	private SmileyFragmentAdapter.GridItemClickListener listener;
	private Smiley[] smileys;
	private int pagePos;
	private SmileyFragmentAdapter mfa;

	public static SmileyFragment newInstance(SmileyFragmentAdapter mfa,
			Smiley[] smile, int pagePos,
			SmileyFragmentAdapter.GridItemClickListener listener) {
		SmileyFragment f = new SmileyFragment();
		f.smileys = smile;
		f.pagePos = pagePos;
		f.listener = listener;
		f.mfa = mfa;

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.gridview, null);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setGravity(Gravity.CENTER);
		final uGridView grid = (uGridView) layout
				.findViewById(R.id.myGrid);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth(48);
		// The grid's own width replaces the screen-width estimate the adapter made in its
		// constructor; a new ImageAdapter for this page then replaces the old one.
		grid.setOnSizeChangedListener(new uGridView.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				mfa.setColNum(w);
				grid.setAdapter(new ImageAdapter(getActivity(), smileys,
						pagePos));
			}
		});
		grid.setAdapter(new ImageAdapter(getActivity(), smileys, pagePos));
		// Consuming move events keeps the grid from acting on drags, while other events pass
		// through so taps still fire item clicks.
		grid.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE)
					return true;
				else
					return false;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (listener != null)
					listener.onItenClick(position, pagePos);
			}
		});

		return layout;
	}
}
