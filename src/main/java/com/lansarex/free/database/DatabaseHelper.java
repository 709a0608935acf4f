package com.lansarex.free.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lansarex.free.util.PBLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Singleton helper. On first construction it copies the bundled database file from assets into the
 * app's databases directory, unless a file is already there.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "Running.sqlite";

	private SQLiteDatabase mDatabase;
	private String mDatabasePath;

	private static DatabaseHelper sInstance;

	/**
	 * Holds only the application context, so the single instance never keeps an Activity alive.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DatabaseHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	private DatabaseHelper(Context context) {
		// With version 1, onCreate and onUpgrade only log. The tables come from the copied file.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		// prepare path to database
		mDatabasePath = context.getDatabasePath(DATABASE_NAME).getParent() + "/";

		// The copy runs before any getWritableDatabase call, so open() finds the copied file in
		// place.
		this.copyDataBase(context);
		PBLog.d("Create or Open database : " + DATABASE_NAME);
	}

	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}

	/**
	 * Must be called before getDatabase, which returns null until then.
	 */
	public void open() throws SQLException {
		mDatabase = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		PBLog.d("On database create");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		PBLog.d("On database upgrade");

	}

	/**
	 * Copies database from local assets-folder to the just created empty
	 * database in the system folder, from where it can be accessed and handled.
	 * This is done by transferring bytestream.
	 * */
	private void copyDataBase(Context context) {

		// zwróci true jesli istnieje baza, w przeciwnym przypadku false
		boolean databaseExist = this.checkDatabase();

		// jesli istnieje baza nie kopiujemy lokalnego pliku
		if (databaseExist) {

		} else {
			String outFileName = mDatabasePath + DATABASE_NAME;

			PBLog.d("Check if create dir : " + mDatabasePath);

			// Both streams are closed however the copy ends.
			try (InputStream input = context.getAssets().open(DATABASE_NAME);
					OutputStream output = new BufferedOutputStream(
							new FileOutputStream(outFileName))) {

				PBLog.d("Trying to copy local DB to : " + outFileName);

				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at end of stream. At most 1024 bytes are written per pass.
				while ((length = input.read(buffer)) > 0) {
					output.write(buffer, 0, length);
				}

				PBLog.d("DB (" + DATABASE_NAME + ") copied!");

			} catch (IOException e) {
				// A partial copy is removed, so that the next start copies it again.
				new File(outFileName).delete();
				PBLog.e("Database " + DATABASE_NAME
						+ " doesn't exist and there is no Original Version in Asset dir", e);
			}
		}
	}

	/**
	 * Check if the database already exits to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	public boolean checkDatabase() {

		boolean checkDatabase = false;

		String databasePath = mDatabasePath + DATABASE_NAME;

		PBLog.d("Trying to connect to : " + databasePath);

		File dbFile = new File(databasePath);
		checkDatabase = dbFile.exists();

		if (checkDatabase) {

			PBLog.d("Database " + DATABASE_NAME + " found!");
		} else {

			PBLog.d("Database " + DATABASE_NAME + " does not exist!");
			// gdy nie istnieje utworzy katalog databases
			new File(mDatabasePath).mkdir();
		}

		return checkDatabase;
	}
}
