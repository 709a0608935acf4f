/*
 * Lists workouts in a pager, shows the selected workout's description and estimated duration, and
 * starts the training screen. Every onResume runs GetWorkoutsTask, which rebuilds the pager and
 * jumps to the first workout whose complete flag is "NO". The sync started in onStart calls
 * onTaskComplete, which reloads the list the same way. Each page selection runs FillViewsTask,
 * which fetches that workout's routines, fills the text views and stores the total time in
 * overallTime. The start button then passes through an optional warning dialog and a GPS check
 * before the training intent is sent with workoutId and overallTime.
 */
package com.lansarex.free.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansarex.free.R;
import com.lansarex.free.fragment.dialog.RatePopupDialogFragment;
import com.lansarex.free.model.Routine;
import com.lansarex.free.model.Workout;
import com.lansarex.free.model.dao.RoutineDataSource;
import com.lansarex.free.model.dao.WorkoutsDataSource;
import com.lansarex.free.util.ParseSync;
import com.lansarex.free.util.TrainerSettings;
import com.lansarex.free.util.TrainerUtils;
import com.lansarex.free.view.PagerContainer;

import java.util.List;

public class WorkoutsFragment extends BaseMenuFragment implements PagerContainer.PagerContainerListener, View.OnClickListener, ParseSync.OnTaskCompleted {

    /**
     * Settings key that defaults to true. It is set to false when the user agrees with the
     * checkbox ticked.
     */
    private static final String NEED_TO_SHOW_WARNING = "needShowWarning";

    /**
     * Ids of the pager arrows and the warning dialog buttons, compared against clicked view ids in
     * the listeners below.
     */
    private static final int PAGER_LEFT_BUTTON = R.id.pager_left_button;
    private static final int PAGER_RIGHT_BUTTON = R.id.pager_right_button;
    private static final int WARNING_AGREE = R.id.warning_agree;
    private static final int WARNING_DISAGREE = R.id.warning_disagree;

    /**
     * Set when the GPS prompt is shown and cleared by its OK button or when it is cancelled. While
     * it is set, startWorkout builds no further prompt.
     */
    private AlertDialog.Builder mTurnGeolocationDialog;
    private Dialog mWarningDialog;

    /**
     * The pager position plus one, set when the start button is clicked and sent as the "id"
     * extra.
     */
    private int workoutId;
    /**
     * Total workout time in milliseconds from the last FillViewsTask, sent as the "time" extra.
     */
    private long overallTime;

    /**
     * OK opens the system location settings and clears the prompt marker, so a later start can
     * prompt again.
     */
    final DialogInterface.OnClickListener turnGeolocationDialogListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    mTurnGeolocationDialog = null;
                }
            };
    private ViewPager mPager;
    private List<Workout> mWorkouts;
    private PagerContainer mContainer;
    private TextView mDescriptionView;
    private TextView mDurationView;
    private TrainerSettings mSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettings = new TrainerSettings(getActivity());

        // Only read here; this fragment never increments the counter.
        int openCount = mSettings.getInt("count_open", 0);
        
        // Ads appear only once the open count exceeds 1.
        if (openCount > 1) {
            TrainerUtils.showAd(getActivity());
        }
        
        // The rate popup is considered when the count is a multiple of 4, including 0 (for example
        // 0, 4 or 8), and shown only while "rate_popup" is true.
        if (openCount % 4 == 0) {
            boolean needShowDialog = mSettings.getBoolean("rate_popup", true);
            if (needShowDialog) {
                showRatePopupDialog();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.workout_fragment, container, false);
    }

    @Override
    public int getActionBarTitle() {
        return R.string.workouts_header_title;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDescriptionView = (TextView) view.findViewById(R.id.txt_workout_description);
        // The description box is one third of the screen height; a 1920 px tall display gives 640
        // px.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDisplayMetrics().heightPixels / 3);
        mDescriptionView.setLayoutParams(params);
        mDurationView = (TextView) view.findViewById(R.id.txt_duration);
        view.findViewById(R.id.start_workout_button).setOnClickListener(this);

        mContainer = (PagerContainer) view.findViewById(R.id.pager_container);
        mContainer.setPageContainerListener(this);

        ArrowClickListener listener = new ArrowClickListener();
        view.findViewById(PAGER_LEFT_BUTTON).setOnClickListener(listener);
        view.findViewById(PAGER_RIGHT_BUTTON).setOnClickListener(listener);
    }

    private void showRatePopupDialog() {
        RatePopupDialogFragment rateDialog = new RatePopupDialogFragment();
        rateDialog.setTargetFragment(WorkoutsFragment.this, 0);
        rateDialog.show(getFragmentManager(), "RateDialog");
    }

    @Override
    public void onStart() {
        super.onStart();
        // A sync starts on every start; when it completes, onTaskComplete reloads the workouts.
        new ParseSync(getActivity(), this).startUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume lets completion changes made on other screens show up in the
        // pager.
        new GetWorkoutsTask(getActivity()).execute();
    }

    @Override
    public void onTaskComplete() {
        // Reuses onResume so that a fresh GetWorkoutsTask reloads the list after the sync.
        onResume();
    }

    class GetWorkoutsTask extends AsyncTask<Void, Void, List<Workout>> {

        private final WorkoutsDataSource workoutsDataSource;

        GetWorkoutsTask(Context context) {
            workoutsDataSource = new WorkoutsDataSource(context);
        }

        @Override
        protected List<Workout> doInBackground(Void... params) {
            return workoutsDataSource.getWorkouts();
        }

        @Override
        protected void onPostExecute(List<Workout> workouts) {
            super.onPostExecute(workouts);
            mWorkouts = workouts;
            // The order matters: setupPager assigns mPager, and setCurrentWorkout uses it right
            // after.
            setupPager(mContainer);
            setCurrentWorkout();
        }
    }

    /**
     * Selects the first workout whose complete flag is "NO", or position 0 if there is none. For
     * flags YES, YES, NO, position 2 is chosen.
     */
    private void setCurrentWorkout() {
        List<Workout> workouts = mWorkouts;
        int position = 0;
        int workoutCount = workouts.size();
        for (int i = 0; i < workoutCount; i++) {
            Workout workout = workouts.get(i);
            if (workout.getComplete().equals("NO")) {
                position = i;
                break;
            }
        }
        mPager.setCurrentItem(position);

        // The views are filled for the chosen position directly, rather than waiting for a
        // page-selection callback.
        new FillViewsTask(getActivity()).execute(position);
    }

    private void setupPager(PagerContainer container) {
        ViewPager viewPager = container.getViewPager();

        WorkoutPagerAdapter pagerAdapter = new WorkoutPagerAdapter(mWorkouts);
        viewPager.setAdapter(pagerAdapter);
        // Setting the offscreen limit to the page count keeps every workout page instantiated; the
        // margin and unclipped children let neighbouring pages show.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setPageMargin(15);
        viewPager.setClipChildren(false);
        mPager = viewPager;
    }

    static class WorkoutPagerAdapter extends PagerAdapter {

        private List<Workout> workouts;

        WorkoutPagerAdapter(List<Workout> workouts) {
            this.workouts = workouts;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();

            Workout workout = workouts.get(position);

            View root = View.inflate(context, R.layout.workout_presenter, null);

            TextView text = (TextView) root.findViewById(R.id.txt_presenter);
            text.setText(getTextPresenter(context, workout));

            ImageView img = (ImageView) root.findViewById(R.id.img_check);
            img.setVisibility(getImageCheckVisibility(workout));
            // The tag marks the check image so it can be found by tag in the page view.
            img.setTag("checkedImage");

            container.addView(root);
            return root;
        }

        private static String getTextPresenter(Context context, Workout workout) {
            String separator = System.getProperty("line.separator");
            String week = context.getString(R.string.week_string);
            String day = context.getString(R.string.day_string);
            // Builds two lines from the localized words, for example "Week 2" then "Day 3", joined
            // by the platform line separator.
            return String.format(week + " %s" + separator + day + " %s", workout.getWeek(), workout.getDay());
        }

        private static int getImageCheckVisibility(Workout workout) {
            String check = workout.getComplete();
            // Only the exact value "NO" hides the check mark; any other value shows it.
            boolean incomplete = check.equals("NO");
            return incomplete ? View.INVISIBLE : View.VISIBLE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public int getCount() {
            return workouts.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its root view itself, so the comparison is plain equality.
            return view.equals(object);
        }
    }

    class ArrowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ViewPager pager = mPager;
            if (pager != null) {
                // Moves the pager one page left or right; ViewPager clamps out-of-range positions,
                // so clicking past either end stays on the edge page.
                int position = pager.getCurrentItem();
                if (v.getId() == PAGER_LEFT_BUTTON) {
                    position--;
                } else if (v.getId() == PAGER_RIGHT_BUTTON) {
                    position++;
                }
                pager.setCurrentItem(position);
            }
        }
    }


    class FillViewsTask extends AsyncTask<Integer, Void, List<Routine>> {

        private final RoutineDataSource routineDataSource;

        private String description;


        FillViewsTask(Context context) {
            routineDataSource = new RoutineDataSource(context);
        }

        @Override
        protected List<Routine> doInBackground(Integer... params) {

            // The position passed to execute selects both the description and the workout id used
            // for the routine query.
            int pos = params[0];
            // The description is captured on the background thread so that onPostExecute can show
            // it.
            description = mWorkouts.get(pos).getDescription();
            int id = mWorkouts.get(pos).getId();
            return routineDataSource.getRoutinesByWorkoutId(id);
        }

        @Override
        protected void onPostExecute(List<Routine> routines) {
            super.onPostExecute(routines);
            // Stops if the fragment has been detached, since getString and the views below need an
            // attached fragment.
            if (!isAdded()) return;

            // total minutes: a fixed 10 plus each routine's training time in seconds
            float overallTime = 10f;
            for (Routine routine : routines) {
                String time = routine.getTrainingTime();
                // Each routine's time is parsed as seconds and converted to minutes. For routines
                // of 90 and 45 seconds, the total is 10 + 1.5 + 0.75 = 12.25 minutes.
                overallTime += Float.parseFloat(time) / 60.0f;
            }

            // Converts minutes to milliseconds for the training intent: 12.25 minutes becomes
            // 735000 ms.
            WorkoutsFragment.this.overallTime = (long) (overallTime * 60 * 1000);

            String duration;

            // The whole minutes are truncated and any remainder becomes seconds, so 12.25 is shown
            // as "12 mins 15 sec"; an exact 12.0 shows only the minutes.
            int min = (int) overallTime;
            duration = String.format("%s %s", min, getString(R.string.mins_string));

            if (overallTime - min > 0.0f) {
                duration = String.format("%s %d %s", duration, (int) ((overallTime - min) * 60), getString(R.string.sec_string));
            }

            mDescriptionView.setText(description);
            mDurationView.setText(duration);
        }
    }

    @Override
    public void onPageSelected(int position) {
        new FillViewsTask(getActivity()).execute(position);
    }

    private void startWorkoutButtonClick() {
        if (mPager != null) {
            // Converts the zero-based pager position into the one-based id sent to training.
            workoutId = mPager.getCurrentItem() + 1;
            boolean needShowWarning = mSettings.getBoolean(NEED_TO_SHOW_WARNING, true);
            // While the setting is true, the warning dialog decides whether startWorkout runs.
            if (needShowWarning) {
                createWarningDialog();
            } else {
                startWorkout();
            }
        }
    }

    private void startWorkout() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Training starts only with the GPS provider enabled; otherwise the user is prompted to
        // turn location on.
        if (gpsStatus) {
            Intent intent = new Intent("com.lansarex.free.activity.action.TRAINING");
            intent.putExtra("id", workoutId);
            intent.putExtra("time", overallTime);
            startActivity(intent);
        } else {
            // The null check keeps repeated start clicks from stacking several GPS prompts.
            if (mTurnGeolocationDialog == null) {
                AlertDialog.Builder errorBuilder = new AlertDialog.Builder(getActivity());
                errorBuilder.setMessage(R.string.turn_geolocation);
                errorBuilder.setPositiveButton(android.R.string.ok, turnGeolocationDialogListener);
                errorBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mTurnGeolocationDialog = null;
                    }
                });
                errorBuilder.show();
                mTurnGeolocationDialog = errorBuilder;
            }
        }
    }

    private void createWarningDialog() {
        View goalsDialog = View.inflate(getActivity(), R.layout.warning_dialog_layout, null);

        TextView textView = (TextView) goalsDialog.findViewById(R.id.terms_text);
        textView.setText(Html.fromHtml(getString(R.string.terms_and_conditions_text)));

        final CheckBox showAgain = (CheckBox) goalsDialog.findViewById(R.id.show_again_checkbox);
        // A new dialog is built only when none is currently tracked.
        if (mWarningDialog == null) {
            Dialog warningDialog = new Dialog(getActivity(), R.style.CustomDialog);
            warningDialog.setContentView(goalsDialog);
            // The dialog cannot be cancelled, so the user has to pick agree or disagree.
            warningDialog.setCancelable(false);
            warningDialog.show();
            mWarningDialog = warningDialog;
        }

        WarningDialogListener warningDialogListener = new WarningDialogListener(showAgain);
        goalsDialog.findViewById(WARNING_AGREE).setOnClickListener(warningDialogListener);
        goalsDialog.findViewById(WARNING_DISAGREE).setOnClickListener(warningDialogListener);
    }

    @Override
    public void onClick(View v) {
        startWorkoutButtonClick();
    }

    class WarningDialogListener implements View.OnClickListener {

        private CheckBox mShowAgain;

        WarningDialogListener(CheckBox showAgain) {
            mShowAgain = showAgain;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == WARNING_AGREE) {
                // A ticked box stores false under the warning key, so later starts skip this
                // dialog.
                if (mShowAgain.isChecked()) {
                    mSettings.putBoolean(NEED_TO_SHOW_WARNING, false);
                }
                if (mWarningDialog != null) {
                    mWarningDialog.dismiss();
                }
                startWorkout();
            } else if (v.getId() == WARNING_DISAGREE) {
                // Disagreeing ends the app's own process.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            // The field is cleared after either choice, so the next start can build a new warning
            // dialog.
            mWarningDialog = null;
        }
    }
}
