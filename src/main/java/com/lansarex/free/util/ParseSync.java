/*
 * Brings workout and routine rows from Parse.com into the local data sources when the remote
 * last-update marker or the device language differs from what settings hold. startUpdate runs
 * queryLastUpdateDate off the calling thread; its callback saves the new marker and language and
 * calls queryWorkouts, whose callback always calls queryRoutines, whose callback tells the
 * listener. When the device language is in the supported list, workout descriptions are rebuilt
 * from localized word fields filled by setStrings; otherwise the remote text is kept. A failed
 * workouts or routines query clears the saved date so the next run fetches again.
 */
package com.lansarex.free.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.lansarex.free.R;
import com.lansarex.free.model.Routine;
import com.lansarex.free.model.Workout;
import com.lansarex.free.model.dao.RoutineDataSource;
import com.lansarex.free.model.dao.WorkoutsDataSource;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ParseSync {
	
	/**
	 * Parse class names; each callback also checks getClassName against them before reading a row.
	 */
	public static final String LAST_UPDATE_DATE = "LastUpdateDate";
	public static final String WORKOUTS = "Workouts";
	public static final String ROUTINES = "Routines";
	
	private Context mContext;
	/**
	 * Read once here, so a language change after construction is not seen by this instance.
	 */
	private Locale mCurrentLocale;
	private OnTaskCompleted mListener;
	/**
	 * Only language codes are compared, so for example pt-BR and pt-PT both match "pt".
	 */
	private List<String> mLanguages;
	
	public interface OnTaskCompleted {
		public void onTaskComplete();
	}
	
	public ParseSync(Context context, OnTaskCompleted listener) {
		mContext = context;
		mCurrentLocale = TrainerUtils.getLocale(mContext);
		mListener = listener;
		mLanguages = new ArrayList<String>(Arrays.asList(Locale.ENGLISH.getLanguage(), 
														 Locale.GERMAN.getLanguage(), 
														 Locale.FRENCH.getLanguage(),
														 Locale.ITALIAN.getLanguage(), 
														 Locale.JAPANESE.getLanguage(), 
														 Locale.KOREAN.getLanguage(), 
														 Locale.CHINESE.getLanguage(), 
														 new Locale("ru").getLanguage(),
														 new Locale("es").getLanguage(), 
														 new Locale("pt").getLanguage()));
	}
	
	/**
	 * Returns at once; the background task only starts the first query, and each later step runs
	 * from the previous query's callback.
	 */
	public void startUpdate() {
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				queryLastUpdateDate();
				return null;
			}
		}.execute();
	}
	
	/**
	 * Copies the app configuration and replaces only its locale, so getString resolves words for
	 * that locale without changing the app's own Resources.
	 */
	private Resources getLocalizedResources(Locale locale) {
		
		Resources defaultResources = mContext.getResources();
		AssetManager assetManager = defaultResources.getAssets();
		DisplayMetrics metrics = defaultResources.getDisplayMetrics();
		Configuration defaultConfig = defaultResources.getConfiguration();
		Configuration config = new Configuration(defaultConfig);
		config.locale = locale;
		
		return new Resources(assetManager, metrics, config);
	}
	
	/**
	 * Returns whether the language is supported and, as a side effect, reloads every word field;
	 * callers call it once per row, so the fields are set before getLocalizedWorkout or the
	 * routine mapping reads them.
	 */
	private boolean isCurrentLocaleStringsSet(Locale currentLocale) {
		
		boolean isStringsSet;
		
		String currentLanguage = currentLocale.getLanguage();
		
		if (mLanguages.contains(currentLanguage)) {
			
			setStrings(currentLocale);
			isStringsSet = true;
			
		} else {
			isStringsSet = false;
		}
		
		return isStringsSet;
	}
	
	/**
	 * Word fields shared by the description builder and the routine mapping; they stay null until
	 * setStrings runs.
	 */
	private String brisk;
	private String fiveMinute;
	private String warmUp;
	private String walk;
	private String then;
	private String alternate;
	private String seconds;
	private String jogging;
	private String and;
	private String two;
	private String minutes;
	private String walking;
	private String _for;
	private String total;
	private String _do;
	private String repetitions;
	private String following;
	private String jog;
	private String congratulations;
	
    /**
     * Each field is looked up in the resources for the given locale, not the app's current one.
     */
    private void setStrings(Locale locale) {
    	
    	Resources r = getLocalizedResources(locale);
    	
    	brisk = r.getString(R.string.brisk_string);
    	fiveMinute = r.getString(R.string.five_minute_string);
    	warmUp = r.getString(R.string.warmup_string);
    	walk = r.getString(R.string.walk_string);
    	then = r.getString(R.string.then_string);
    	alternate = r.getString(R.string.alternate_string);
    	seconds = r.getString(R.string.seconds_string);
    	jogging = r.getString(R.string.jogging_string);
    	and = r.getString(R.string.and_string);
    	two = r.getString(R.string.two_string);
    	minutes = r.getString(R.string.minutes_string);
    	walking = r.getString(R.string.walking_string);
    	_for = r.getString(R.string.for_string);
    	total = r.getString(R.string.total_string);
    	_do = r.getString(R.string.do_string);
    	repetitions = r.getString(R.string.repetitions_string);
    	following = r.getString(R.string.following_string);
    	jog = r.getString(R.string.jog_string);
    	congratulations = r.getString(R.string.congratulation_string);
    }
	
	private void queryLastUpdateDate() {
		
		// With no connection nothing is queried and the listener is never called.
		if (TrainerUtils.checkInternetConnection(mContext)) {
			ParseQuery<ParseObject> query = ParseQuery.getQuery(LAST_UPDATE_DATE);
			// Raises the number of rows returned from Parse's default to 1000.
			query.setLimit(1000);
			query.findInBackground(new FindCallback<ParseObject>() {
				public void done(List<ParseObject> objects, ParseException e) {
					if (e == null) {
						
						TrainerSettings settings = new TrainerSettings(mContext);
						
						for (ParseObject o : objects) {
							if (o.getClassName().equals(LAST_UPDATE_DATE)) {
								
								String dateRemote = o.getString("LastUpdate");
								String localeRemote = getLocalization();
								String dateLocal = settings.getString("last_update", "");
								String localeLocal = settings.getString("localization", "");
								
								// Either difference triggers a refresh, e.g. same date but saved
								// "en" and device now "de" still re-fetches. When both match, the
								// chain stops here and the listener is not called.
								if (!dateRemote.equals(dateLocal) || !localeRemote.equals(localeLocal)) {
									
									// The new date and language are stored before the workout and
									// routine queries start. A later call with the same values
									// will not query them again, unless one of those queries failed
									// and cleared the stored date.
									settings.putString("last_update", dateRemote);
									settings.putString("localization", localeRemote);
									
									// The workouts query starts the routines query when it is done,
									// so the listener hears of both.
									queryWorkouts();
								}
							}
						}
					} else {
						PBLog.d("Parse.com", e);
					}
				}
				
				private String getLocalization() {
					return mCurrentLocale.getLanguage();
				}
			});
		}
	}
	
	/**
	 * Overwrites description, day, week, object id and update time of each local workout that
	 * matches a remote row.
	 */
	private void queryWorkouts() {
		
		ParseQuery<ParseObject> query = ParseQuery.getQuery(WORKOUTS);
		query.setLimit(1000);
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> objects, ParseException e) {
				if (e == null) {
					
					String description;
					WorkoutsDataSource workoutsDataSource = new WorkoutsDataSource(mContext);
					
					for (ParseObject o : objects) {
						if (o.getClassName().equals(WORKOUTS)) {
							
							// Workouts are matched by their numeric Id, unlike routines, which are
							// matched by Parse object id.
							int id = o.getInt("Id");
							Workout workout = workoutsDataSource.getWorkoutById(id);
							
							if (isCurrentLocaleStringsSet(mCurrentLocale)) {
								// The description is built from week and day, not taken from the
								// remote Description field.
								description = getLocalizedWorkout(id, o, mCurrentLocale);
							} else {
								description = o.getString("Description");
							}
							
							workout.setDescription(description);
							workout.setDay(String.valueOf(o.getInt("Day")));
							workout.setWeek(String.valueOf(o.getInt("Week")));
							workout.setObjectId(o.getObjectId());
							// The update time is stored as the text form of the Date.
							workout.setUpdatedAt(String.valueOf(o.getUpdatedAt()));
							workoutsDataSource.updateWorkout(workout);
						}
					}
				} else {
					PBLog.d("Parse.com", e);
					// An empty saved date never equals a remote one, so the next run repeats the
					// whole update.
					new TrainerSettings(mContext).putString("last_update", "");
				}
				// Called on success and on failure, so the routines step and the listener are
				// always reached.
				queryRoutines();
			}
		});
	}
	
	/**
	 * Updates exercise type, training time, workout id and update time of each local routine
	 * matching a remote row.
	 */
	private void queryRoutines() {
		
		ParseQuery<ParseObject> query = ParseQuery.getQuery(ROUTINES);
		query.setLimit(1000);
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> objects, ParseException e) {
				if (e == null) {
                    
					RoutineDataSource routineDataSource = new RoutineDataSource(mContext);
                    
					for (ParseObject o : objects) {
						
						if (o.getClassName().equals(ROUTINES)) {
							
                            String objectId = o.getObjectId();
							// Routines are matched by Parse object id rather than a numeric id.
							Routine routine = routineDataSource.getRoutineByObjectId(objectId);
							
                            String exerciseType = o.getString("ExerciseType");
                            
                            if (isCurrentLocaleStringsSet(mCurrentLocale)) {
                                
                                // Only the exact value "jog" maps to the localized jog word; every
                                // other value becomes the localized walk word. For unsupported
                                // languages the remote value is kept as is.
                                exerciseType = exerciseType.equals("jog") ? jog : walk;
                            }
                            
							routine.setExerciseType(exerciseType);
							routine.setTrainingTime(String.valueOf(o.getInt("TrainingTime")));
							routine.setWorkoutId(o.getInt("WorkoutID"));
							routine.setUpdatedAt(String.valueOf(o.getUpdatedAt()));
							
                            routineDataSource.updateRoutine(routine);
						}
					}
				} else {
					PBLog.d("Parse.com", e);
					// Same retry marker as the workouts step.
					new TrainerSettings(mContext).putString("last_update", "");
				}
				
				// Runs once routines are handled, whether or not their query failed; the workouts
				// were handled before. Settings > Update workouts passes no listener.
				if (mListener != null) {
					mListener.onTaskComplete();
				}
			}
		});
	}
	
	/**
	 * Assembles the description from the word fields, week and day. Trace for English, id 1, week
	 * 1: brisk, fiveMinute, warmUp, walk, ".", then, alternate, "60 seconds of jogging and 90
	 * seconds of walking for a total of 20 minutes." with each English word taken from its field.
	 */
	private String getLocalizedWorkout(int id, ParseObject o, Locale localeToBeUsed) {
		
		StringBuilder builder = new StringBuilder(100);
		
		builder.append(brisk).append(' ')
			   .append(fiveMinute).append(' ')
			   .append(warmUp).append(' ')
			   .append(walk);
		
		// Ids up to 6 end the warm-up clause with a period, later ids with a comma.
		if (id <= 6) {
			builder.append('.');
		} else {
			builder.append(',');
		}
		
		builder.append(' ').append(then);
		
		int week = o.getInt("Week");
		int day = o.getInt("Day");
		
		// Weeks up to 2 alternate intervals, week 3 gives two repetitions, weeks 4 to 6 list
		// intervals, weeks 7 to 10 a single long jog; week values above 10 end after the jog word
		// with no duration or closing period.
		if (week <= 2) {
			
			builder.append(' ').append(alternate).append(' ');
			
			if (week == 1) {
				appendSixtySeconds(builder);
			} else {
				appendNinetySeconds(builder);
			}
			
			builder.append(' ');
			appendOf(localeToBeUsed, builder);
			builder.append(jogging).append(' ')
				   .append(and).append(' ');
			
			// Week 1 pairs 60 seconds of jogging with 90 of walking; week 2 pairs 90 seconds with
			// 2 minutes.
			if (week == 1) {
				appendNinetySeconds(builder);
			} else {
				appendTwoMinutes(builder);
			}
			
			builder.append(' ');
			appendOf(localeToBeUsed, builder);
			builder.append(walking).append(' ')
				   .append(_for).append(' ');
			appendA(localeToBeUsed, builder);
			builder.append(total).append(' ');
			appendOf(localeToBeUsed, builder);
			appendTwentyMinutes(builder);
			builder.append('.');
			
		} else if (week == 3) {
			
			builder.append(' ').append(_do).append(' ')
				   .append(two).append(' ')
				   .append(repetitions).append(' ');
			appendOf(localeToBeUsed, builder);
			appendThe(localeToBeUsed, builder);
			builder.append(following).append(':')
			       .append(' ').append(jog).append(' ');
			
			// Gives jog 90 seconds, walk 90 seconds, jog 3 minutes, walk 3 minutes.
			appendNinetySeconds(builder);
			appendWalkForNinetySeconds(builder);
			appendCommaWithJog(builder);
			appendThreeMinutes(builder);
			appendWalkForThreeMinutes(builder);
			builder.append('.');
			
		} else {
			
			// Weeks 4 to 6 put a colon right after the then word; later weeks put a space.
			if (week >= 4 && week <= 6) {
				builder.append(':');
			} else {
				builder.append(' ');
			}
			
			builder.append(jog).append(' ');
			
			// Week 4 yields jog 3 min, walk 90 s, jog 5 min, walk 2-1/2 min, jog 3 min, walk 90 s,
			// jog 5 min; week 5 jog 5, walk 3, jog 5, walk 3, jog 5; week 6 the same with the
			// middle jog 8 minutes.
			if (week >= 4 && week <= 6) {
				
				if (week == 4) {
					appendThreeMinutes(builder);
				} else if (week == 5 || week == 6) {
					appendFiveMinutes(builder);
				}
				
				if (week == 4) {
					appendWalkForNinetySeconds(builder);
				} else if (week == 5 || week == 6) {
					appendWalkForThreeMinutes(builder);
				}
				
				appendCommaWithJog(builder);
				
				if (week == 4 || week == 5) {
					appendFiveMinutes(builder);
				} else if (week == 6) {
					appendEightMinutes(builder);
				}
				
				if (week == 4) {
					appendWalkForTwoWithHalfMinutes(builder);
				} else if (week == 5 || week == 6) {
					appendWalkForThreeMinutes(builder);
				}
				
				appendCommaWithJog(builder);
				
				if (week == 4) {
					appendThreeMinutes(builder);
					appendWalkForNinetySeconds(builder);
					appendCommaWithJog(builder);
				}
				
				appendFiveMinutes(builder);
				builder.append('.');
				
			} else if (week == 7 || week == 8) {
				
				// Week 7 day 3 gives 30 minutes, other days 25; week 8 day 3 adds walk 3 minutes
				// and another 25-minute jog.
				if (week == 7 && day == 3) {
					appendThirtyMinutes(builder);
				} else {
					appendTwentyFiveMinutes(builder);
				}
				
				if (week == 8 && day == 3) {
					appendWalkForThreeMinutes(builder);
					appendJogForTwentyFiveMinutes(builder);
				}
				
				builder.append('.');
				
			} else if (week == 9 || week == 10) {
				
				// Week 10 day 3 gives 60 minutes plus the congratulations word; week 9 day 3 adds
				// walk 3 minutes and a 25-minute jog after the 30.
				if (week == 10 && day == 3) {
					appendSixtyMinutes(builder);
					builder.append('.');
					builder.append(' ');
					builder.append(congratulations);
				} else {
					appendThirtyMinutes(builder);
					
					if (week == 9 && day == 3) {
						appendWalkForThreeMinutes(builder);
						appendJogForTwentyFiveMinutes(builder);
					}
					builder.append('.');
				}
			}
		}
		
		return builder.toString();
	}
	
	// Articles and prepositions are only written out for English descriptions
	private static void appendEnglishSpecificWord(Locale currentLocale, StringBuilder strBuilder, String word) {
		
		// Compares language codes, so any English locale gets the extra word followed by a space.
		if (currentLocale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
			strBuilder.append(word).append(' ');
		}
	}
	
	private static void appendOf(Locale currentLocale, StringBuilder strBuilder) {
		appendEnglishSpecificWord(currentLocale, strBuilder, "of");
	}
	
	private static void appendA(Locale currentLocale, StringBuilder strBuilder) {
		appendEnglishSpecificWord(currentLocale, strBuilder, "a");
	}
	
	private static void appendThe(Locale currentLocale, StringBuilder strBuilder) {
		appendEnglishSpecificWord(currentLocale, strBuilder, "the");
	}
	
	/**
	 * Adds no trailing space; callers append their own separator.
	 */
	private static void appendTime(StringBuilder strBuilder, String amount, String unit) {
		strBuilder.append(amount).append(' ').append(unit);
	}
	
	private void appendSeconds(StringBuilder strBuilder, String amount) {
		appendTime(strBuilder, amount, seconds);
	}
	
	private void appendSixtySeconds(StringBuilder strBuilder) {
		appendSeconds(strBuilder, "60");
	}
	
	private void appendNinetySeconds(StringBuilder strBuilder) {
		appendSeconds(strBuilder, "90");
	}
	
	private void appendMinutes(StringBuilder strBuilder, String amount) {
		appendTime(strBuilder, amount, minutes);
	}
	
	private void appendTwoMinutes(StringBuilder strBuilder) {
		// Uses the localized word for two, while every other amount is written in digits.
		appendMinutes(strBuilder, two);
	}
	
	private void appendTwoWithHalfMinutes(StringBuilder strBuilder) {
		appendMinutes(strBuilder, "2-1/2");
	}
	
	private void appendThreeMinutes(StringBuilder strBuilder) {
		appendMinutes(strBuilder, "3");
	}
	
	private void appendFiveMinutes(StringBuilder strBuilder) {
		appendMinutes(strBuilder, "5");
	}
	
	private void appendEightMinutes(StringBuilder strBuilder) {
		appendMinutes(strBuilder, "8");
	}
	
	private void appendTwentyMinutes(StringBuilder strBuilder) {
		appendMinutes(strBuilder, "20");
	}
	
	private void appendTwentyFiveMinutes(StringBuilder strBuilder) {
		appendMinutes(strBuilder, "25");
	}
	
	private void appendThirtyMinutes(StringBuilder strBuilder) {
		appendMinutes(strBuilder, "30");
	}
	
	private void appendFiftyFourMinutes(StringBuilder strBuilder) {
		appendMinutes(strBuilder, "54");
	}
	
	private void appendSixtyMinutes(StringBuilder strBuilder) {
		appendMinutes(strBuilder, "60");
	}
	
	/**
	 * Ends with a space so the next amount can be appended directly.
	 */
	private static void appendCommaWithExercise(StringBuilder strBuilder, String exercise) {
		strBuilder.append(',').append(' ').append(exercise).append(' ');
	}
	
	private void appendCommaWithJog(StringBuilder strBuilder) {
		appendCommaWithExercise(strBuilder, jog);
	}
	
	private void appendJogForTwentyFiveMinutes(StringBuilder strBuilder) {
		appendCommaWithJog(strBuilder);
		appendTwentyFiveMinutes(strBuilder);
	}
	
	private void appendCommaWithWalk(StringBuilder strBuilder) {
		appendCommaWithExercise(strBuilder, walk);
	}
	
	private void appendWalkForNinetySeconds(StringBuilder strBuilder) {
		appendCommaWithWalk(strBuilder);
		appendNinetySeconds(strBuilder);
	}
	
	private void appendWalkForTwoWithHalfMinutes(StringBuilder strBuilder) {
		appendCommaWithWalk(strBuilder);
		appendTwoWithHalfMinutes(strBuilder);
	}
	
	private void appendWalkForThreeMinutes(StringBuilder strBuilder) {
		appendCommaWithWalk(strBuilder);
		appendThreeMinutes(strBuilder);
	}
}
