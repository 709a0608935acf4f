/*
 * Lists completed workouts. On view creation the action-bar button becomes a clear-history button
 * and GetHistoriesTask loads the records off the main thread; its result becomes both mHistories
 * and the list backing the adapter. Each row's getView derives distance, pace, time and calories
 * from the History and the user's settings, and starts a GetWorkoutTask that fills the row's date
 * from the linked workout. An edit button opens an EditDialogFragment targeted back at this
 * fragment, and onActivityResult redraws the rows and releases the one-dialog guard held in
 * mEditDialog.
 */
package com.lansarex.free.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansarex.free.R;
import com.lansarex.free.fragment.dialog.BaseDialogFragment;
import com.lansarex.free.fragment.dialog.EditDialogFragment;
import com.lansarex.free.model.History;
import com.lansarex.free.model.Workout;
import com.lansarex.free.model.dao.HistoryDataSource;
import com.lansarex.free.model.dao.WorkoutsDataSource;
import com.lansarex.free.util.TrainerSettings;
import com.lansarex.free.util.UnitConverter;

import java.util.List;

/**
 * Display list of completed Workouts.
 * 
 */
public class HistoryFragment extends BaseMenuListFragment implements View.OnClickListener {
	
	/**
	 * The code the edit dialog is targeted with, and the one onActivityResult checks for.
	 */
	private static final int REQUEST_CODE = 1;
	
	/**
	 * Same list object the adapter holds; null until the first GetHistoriesTask finishes, which
	 * onClick checks.
	 */
	private List<History> mHistories;
	/**
	 * Non-null while an edit dialog is open, so repeated taps on edit buttons open only one;
	 * cleared in onActivityResult.
	 */
	private BaseDialogFragment mEditDialog;
	private WorkoutCompletedAdapter mWorkoutCompletedAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The super call is made only to build the action bar; the view it returns is discarded in
		// favour of this layout.
		return inflater.inflate(R.layout.history_fragment, null);
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		
		// The button exists at this point because onCreateView already ran setupActionBar.
		Button button = getActionBarButton();
		button.setText(R.string.clear_button_title);
		button.setOnClickListener(this);
		
		// The adapter is installed only in the task's onPostExecute, so the list stays empty until
		// the query returns.
		new GetHistoriesTask(getActivity()).execute();	
	}
	
	@Override
	public int getActionBarTitle() {
		return R.string.history_header_title;
	}

	@Override
	public void onClick(View v) {
		new ClearHistoryTask(getActivity()).execute();
		// The adapter wraps this same list object, so clearing it and notifying empties the view
		// at once while the database clear runs in the background. A list still loading is
		// loaded again after the clear, as the tasks run one at a time in order.
		if (mHistories != null) {
			mHistories.clear();
			mWorkoutCompletedAdapter.notifyDataSetChanged();
		} else {
			new GetHistoriesTask(getActivity()).execute();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for this code ends the dialog, so the guard is cleared either way; only
		// RESULT_OK triggers a redraw of the rows.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				mWorkoutCompletedAdapter.notifyDataSetChanged();
			}
			mEditDialog = null;
		}
	}
	
	/**
	 * Bound to one History per row; getView makes a new one on each bind so a recycled row's
	 * button edits the item now shown.
	 */
	class OnEditHistoryClickListener implements View.OnClickListener {

		private History history;
		
		OnEditHistoryClickListener(History history) {
			this.history = history;
		}
		
		@Override
		public void onClick(View v) {
			// Blocks a second dialog while one is still open.
			if (mEditDialog == null) {
				FragmentManager manager = getFragmentManager();
				// Adding to the back stack lets Back pop the transaction and dismiss the dialog.
				FragmentTransaction transaction = manager.beginTransaction().addToBackStack(null);
				EditDialogFragment dialogFragment = EditDialogFragment.newInstance(history);
				// Lets the dialog report back to this fragment under REQUEST_CODE, the code
				// onActivityResult checks.
				dialogFragment.setTargetFragment(HistoryFragment.this, REQUEST_CODE);
				dialogFragment.show(transaction, "EditDialog");
				mEditDialog = dialogFragment;
			}
		}
	}
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the lookups.
	 */
	static class ViewHolder {
		TextView workoutDate;
		LinearLayout workoutDistance;
		LinearLayout workoutAveragePace;
		LinearLayout workoutTime;
		TextView kilocaloriesBurnt;
		Button editHistory;
	}

	class WorkoutCompletedAdapter extends BaseAdapter {

		/**
		 * Not copied: this is the fragment's mHistories, so clearing that list and notifying
		 * empties the adapter too.
		 */
		private List<History> histories;
	
		public WorkoutCompletedAdapter(List<History> histories) {
			this.histories = histories;
		}
		
		@Override
		public int getCount() {
			return histories.size();
		}

		@Override
		public History getItem(int position) {
			return histories.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			// Position doubles as the id, so ids are not stable when the list changes.
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			TrainerSettings trainerSettings;
			Context context = parent.getContext();
			
			// Inflates and looks up children only for a new row; a recycled row reuses the holder
			// stored in its tag.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.workout_completed_item, null);
				holder = new ViewHolder();
				holder.workoutDate = (TextView) convertView.findViewById(R.id.txt_workout_date);
				holder.workoutDistance = (LinearLayout) convertView.findViewById(R.id.workout_distance);
				holder.workoutAveragePace = (LinearLayout) convertView.findViewById(R.id.workout_average_pace);
				holder.workoutTime = (LinearLayout) convertView.findViewById(R.id.workout_time);
				holder.kilocaloriesBurnt = (TextView) convertView.findViewById(R.id.txt_kilocalories_burnt);
				holder.editHistory = (Button) convertView.findViewById(R.id.btn_edit_history);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			History history = getItem(position);
			if (history != null) {
				// The date arrives later from a database lookup, one query each time a row is
				// bound.
				new GetWorkoutTask(context, holder).execute(history);
				trainerSettings = new TrainerSettings(context);
				// Settings are reread for every row; the measurement system defaults to false when
				// unset.
				boolean isMetricSystem = trainerSettings.getBoolean("measurement_system", false);
				float distance = history.getDistance();
				int time = history.getTime();
				// Weight defaults to 0 when the profile has none.
				int weight = trainerSettings.getInt("weight_in_kg", 0);
				double averagePace = 0.0;
				// Guards against dividing by zero; with time 0 the pace stays 0.0. For example,
				// distance 1200 and time 600 give a pace of 2.0.
				if (time > 0) {
					averagePace = distance / time;
				}
				// The pace is multiplied by 60.0 before the calorie call, so a pace of 2.0 is
				// passed as 120.0.
				int minutes = UnitConverter.getTimeInMinutes(time);
				int seconds = UnitConverter.getTimeInSeconds(time);
				// Counting kilocalories every time when user is displaying the history.
				history.setCalories(UnitConverter.getCalories(minutes, averagePace * 60.0, weight));
				// Each value is formatted with its resource pattern, then a space and the unit
				// label are appended.
				String workoutDistance = String.format(getString(R.string.distance_format),
						UnitConverter.getDistance(distance, isMetricSystem));
				workoutDistance = String.format("%s %s", workoutDistance,
						UnitConverter.getUnitOfLength(getActivity(), isMetricSystem));
				String workoutAveragePace = String.format(getString(R.string.speed_format),
						UnitConverter.getAveragePace(averagePace, isMetricSystem));
				workoutAveragePace = String.format("%s %s", workoutAveragePace,
						UnitConverter.getUnitOfSpeed(getActivity(), isMetricSystem));
				String workoutTime = String.format(getString(R.string.stopwatch_format), minutes, seconds);
				workoutTime = String.format("%s %s", workoutTime, getString(R.string.mins_string));
				setHistoryParameters(holder.workoutDistance, R.string.workout_distance_string, workoutDistance);
				setHistoryParameters(holder.workoutAveragePace, R.string.workout_average_pace_string, workoutAveragePace);
				setHistoryParameters(holder.workoutTime, R.string.workout_time_string, workoutTime);
				String kilocaloriesBurnt = String.valueOf(history.getCalories());
				holder.kilocaloriesBurnt.setText(kilocaloriesBurnt);
				OnEditHistoryClickListener listener = new OnEditHistoryClickListener(history);
				holder.editHistory.setOnClickListener(listener);
			}
			
			return convertView;
		}
		
		/**
		 * Each metric view holds the same two child IDs, one for the title resource and one for
		 * the formatted value.
		 */
		private void setHistoryParameters(View view, int textId, String elementText) {
			TextView txtWorkoutCompletedElementTitle = (TextView) view.findViewById(R.id.txt_workout_completed_element_title);
			txtWorkoutCompletedElementTitle.setText(textId);
			TextView txtWorkoutCompletedElement= (TextView) view.findViewById(R.id.txt_workout_completed_element);
			txtWorkoutCompletedElement.setText(elementText);
		}
		
		class GetWorkoutTask extends AsyncTask<History, Void, Workout> {

			private final WorkoutsDataSource workoutsDataSource;
			private ViewHolder holder;
			
			GetWorkoutTask(Context context, ViewHolder holder) {
				workoutsDataSource = new WorkoutsDataSource(context);
				this.holder = holder;
			}
			
			@Override
			protected Workout doInBackground(History... params) {
				History history = params[0];
				// Looks up the workout this history entry refers to by its workout id.
				return workoutsDataSource.getWorkoutById(history.getWorkoutId());
			}
			
			@Override
			protected void onPostExecute(Workout result) {
				super.onPostExecute(result);
				// Builds the date line from the workout's week and day through the week_day
				// pattern.
				String date = String.format(getString(R.string.week_day), result.getWeek(), result.getDay());
				holder.workoutDate.setText(date);
			}
		}	
	}
	
	class GetHistoriesTask extends AsyncTask<Void, Void, List<History>> {

		private final HistoryDataSource historyDataSource;
		
		GetHistoriesTask(Context context) {
			historyDataSource = new HistoryDataSource(context);
		}
		
		@Override
		protected List<History> doInBackground(Void... params) {
			return historyDataSource.getHistories();
		}
		
		@Override
		protected void onPostExecute(List<History> result) {
			super.onPostExecute(result);
			// Replaces both the list and the adapter, which also makes mHistories non-null for
			// onClick.
			mHistories = result;
			mWorkoutCompletedAdapter = new WorkoutCompletedAdapter(mHistories);
			setListAdapter(mWorkoutCompletedAdapter);
		}
	}
	
	/**
	 * Static, so it holds no reference to the fragment; it only clears the stored history and does
	 * nothing on completion.
	 */
	static class ClearHistoryTask extends AsyncTask<Void, Void, Void> {

		private final HistoryDataSource historyDataSource;
		
		ClearHistoryTask(Context context) {
			historyDataSource = new HistoryDataSource(context);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			historyDataSource.clearHistory();
			return null;
		}
	}
}
