/*
 * Wraps one on-device SQLite file that holds three tables: user, transactionDetails and
 * notificationDetails. The constructor opens the file through the nested helper, which creates the
 * tables on first use. It then compiles one reusable insert statement per table. Insert methods
 * bind every column to those statements. Update, delete and lookup methods go through the shared
 * SQLiteDatabase with ? arguments. The context and database fields are static, so every instance's
 * queries use the connection opened by the most recent constructor call.
 */
package com.cts.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.cts.model.UserDetails;

public class UserDatabase {
	/**
	 * Static, so each new instance replaces the context shared by all instances.
	 */
	private static Context context;
	/**
	 * Static handle used by every query and update method and reassigned by each constructor call.
	 * The compiled statements below stay tied to the handle that was current when they were
	 * compiled.
	 */
	private static SQLiteDatabase database;
	DbOpenHelper helper;
	
	/**
	 * Compiled once per instance and reused. Each insert clears and rebinds its statement, so
	 * calls that share one statement must not interleave.
	 */
	private SQLiteStatement insertUserStatement;
	private SQLiteStatement insertTransactionStatement;
	private SQLiteStatement insertNotificationStatement;
	public UserDatabase(Context context) {
		UserDatabase.context = context;
		helper = new DbOpenHelper(UserDatabase.context);
		// The first time the file is created, getWritableDatabase runs the helper's onCreate. That
		// puts the tables in place before the statements below are compiled against them;
		// compiling against a missing table would throw.
		database = helper.getWritableDatabase();

		// The column order here fixes the bind indexes 1 to 13 that insertUser uses.
		insertUserStatement = database
				.compileStatement(
				
			    " INSERT INTO user (IMEI, COMPANYID, USERID, USERNAME, PASSWORD, COMPANYNAME," +
			    " VERSIONTYPE, STATUS, INTERVALTIME, STARTTIME, ENDTIME,IOSTATUS, INSERTDATE) VALUES" +
			    " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
		
	insertTransactionStatement = database.compileStatement(
					 
			" INSERT INTO transactionDetails (CUSTOMERNAME, TCOMPANYNAME, TMOBILENUMBER, TEMAILID, TSTATUS, TDESCRIPTION, TDATE, LATITUDE," +
			" LONGITUDE, USERID, COMPANYID, REMINDER_DATE, REMINDER_DESCRIPTION) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
	
	
	insertNotificationStatement = database.compileStatement(
		
			" INSERT INTO notificationDetails (IMEI, GCMID,STATUS,USERNAME) VALUES (?, ?, ?, ?) ");
			
	}

	
	/**
	 * Opens the file at schema version 1; onCreate runs only when the file does not exist yet.
	 */
	private static class DbOpenHelper extends SQLiteOpenHelper {

		public DbOpenHelper(Context context) {
			super(context, "Swac.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// Column order matters because getUser reads by position, from ID at index 0 through
			// INSERTDATE at 13. Every value except ID is stored as TEXT, including times and the
			// interval.
			String createUserQuery = "CREATE TABLE IF NOT EXISTS user"
					+ " (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " IMEI TEXT," 
					+ " COMPANYID TEXT," 
					+ " USERID TEXT," 
					+ " USERNAME TEXT," 
					+ " PASSWORD TEXT,"
					+ "COMPANYNAME TEXT,"
					+ " VERSIONTYPE TEXT,"
					+ "STATUS TEXT,"
					+ " INTERVALTIME TEXT,"
					+ "STARTTIME TEXT,"
					+ " ENDTIME TEXT,"
					+ " IOSTATUS TEXT,"
					+ " INSERTDATE TEXT )";

			db.execSQL(createUserQuery);
			
			// transaction Details
			String createTransaction = "CREATE TABLE IF NOT EXISTS transactionDetails" +
				" (ID INTEGER PRIMARY KEY AUTOINCREMENT," +
				" CUSTOMERNAME TEXT," +
				" TCOMPANYNAME TEXT," +
				" TMOBILENUMBER TEXT," +
				" TEMAILID TEXT," +
				" TSTATUS TEXT," +
				" TDESCRIPTION TEXT," +
				" TDATE TEXT," +
				" LATITUDE TEXT," +
				" LONGITUDE TEXT," +
				" USERID TEXT," +
				" COMPANYID TEXT," +
				" REMINDER_DATE TEXT," +
				" REMINDER_DESCRIPTION TEXT)";
			
			db.execSQL(createTransaction);
			
			//Notification Details
			
			String createNotification = "CREATE TABLE IF NOT EXISTS notificationDetails" +
				" (ID INTEGER PRIMARY KEY AUTOINCREMENT," +
				" IMEI TEXT," +
				" GCMID TEXT," +
				" STATUS TEXT," +
				" USERNAME TEXT)";
			
			db.execSQL(createNotification);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	
	/**
	 * Binds the 13 arguments in the order of the compiled INSERT. It returns the new row ID, or -1
	 * if the insert fails. bindString rejects null, so every argument must be non-null.
	 */
	public long insertUser(String imei, String companyId, String userid,
			String userName, String password, String companyName,
			String versionType, String status, String intervalTime,
			String startTime, String endTime,String iosStatus,
			String insertDate) {
		// Clears the values left from the previous insert before the new ones are bound.
		insertUserStatement.clearBindings();
		insertUserStatement.bindString(1, imei);
		insertUserStatement.bindString(2, companyId);
		insertUserStatement.bindString(3, userid);
		insertUserStatement.bindString(4, userName);
		insertUserStatement.bindString(5, password);
		insertUserStatement.bindString(6, companyName);
		insertUserStatement.bindString(7, versionType);
		insertUserStatement.bindString(8, status);
		insertUserStatement.bindString(9, intervalTime);
		insertUserStatement.bindString(10, startTime);
		insertUserStatement.bindString(11, endTime);
		insertUserStatement.bindString(12, iosStatus);
		insertUserStatement.bindString(13, insertDate);
		return insertUserStatement.executeInsert();
	}
	
	
	/**
	 * Same pattern as insertUser for transactionDetails. All 13 values are bound as text, latitude
	 * and longitude included, and the new row ID is returned.
	 */
	public long insertTransaction(String customerName, String tCompanyName,
			String tMobileNumber, String tEmailId, String tStatus,
			String tDescription, String tDate,String latitude,String longitude,
			String userId, String companyId, String reminderDate,
			String reminderDescription) {
		insertTransactionStatement.clearBindings();
		insertTransactionStatement.bindString(1, customerName);
		insertTransactionStatement.bindString(2, tCompanyName);
		insertTransactionStatement.bindString(3, tMobileNumber);
		insertTransactionStatement.bindString(4, tEmailId);
		insertTransactionStatement.bindString(5, tStatus);
		insertTransactionStatement.bindString(6, tDescription);
		insertTransactionStatement.bindString(7, tDate);
		insertTransactionStatement.bindString(8, latitude);
		insertTransactionStatement.bindString(9, longitude);
		insertTransactionStatement.bindString(10, userId);
		insertTransactionStatement.bindString(11, companyId);
		insertTransactionStatement.bindString(12, reminderDate);
		insertTransactionStatement.bindString(13, reminderDescription);
		return insertTransactionStatement.executeInsert();
	}
	
	
	/**
	 * Binds the four notification values in INSERT order and returns the new row ID, or -1 on
	 * failure.
	 */
	public long insertNotification(String imei,
			String gcmId,String status,String userName) {
		insertNotificationStatement.clearBindings();
		insertNotificationStatement.bindString(1, imei);
		insertNotificationStatement.bindString(2, gcmId);
		insertNotificationStatement.bindString(3, status);
		insertNotificationStatement.bindString(4, userName);
		return insertNotificationStatement.executeInsert();
	}
	
	
	/**
	 * Sets PASSWORD on every user row whose USERID matches. Returns true if at least one row
	 * changed and false if no row matched.
	 */
	public boolean updatePassword(String userid,String password){
		ContentValues values = new ContentValues();
        values.put("PASSWORD", password);
        return database.update("user", values, "USERID =?",
                new String[] { userid }) > 0;
	}
	
	/**
	 * Reads only the first row of the user table, by column position. On an empty table no setter
	 * is called, and a fresh, non-null object is returned.
	 */
	public UserDetails getUser(){
		UserDetails userDetails = new UserDetails();
		Cursor cursor = database.query("user", null, null, null, null, null, null);
		boolean idExists = cursor.moveToFirst();
		if (idExists) {
			// ID is an integer column turned into a string by concatenation, so 5 becomes "5".
			userDetails.setId(cursor.getInt(0)+"");
			userDetails.setImei(cursor.getString(1));
			userDetails.setCompanyId(cursor.getString(2));
			userDetails.setMemberId(cursor.getString(3));
			userDetails.setUserName(cursor.getString(4));
			userDetails.setPassword(cursor.getString(5));
			userDetails.setCompanyName(cursor.getString(6));
			userDetails.setVersionType(cursor.getString(7));
			userDetails.setStatus(cursor.getString(8));
			userDetails.setIntervalTime(cursor.getString(9));
			userDetails.setStartTime(cursor.getString(10));
			userDetails.setEndTime(cursor.getString(11));
			userDetails.setIoStatus(cursor.getString(12));
			userDetails.setInsertDate(cursor.getString(13));
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return userDetails;
	}

	/**
	 * Deletes every user row with this IMEI. Returns true if any row was removed.
	 */
	public boolean deleteUser(String imei) {
		return database.delete("user", "IMEI=?", new String[] {imei})>0;
	}
	
	
	/**
	 * Column 3 is STATUS (after ID, IMEI and GCMID) of the first row matching both IMEI and
	 * USERNAME. The method returns an empty string when no row matches.
	 */
	public String getNotificationStatus(String imei,String userName){
		Cursor cursor = database.query("notificationDetails", null, "IMEI =? AND USERNAME =  ? ", new String[]{imei,userName}, null,null, null);
		String status = "";
		if (cursor.moveToFirst()){
			status = cursor.getString(3);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return status;
	}
	
	/**
	 * True when at least one notification row matches both IMEI and USERNAME. When the cursor is
	 * empty, count stays 0.
	 */
	public boolean hasNotification(String imei,String userName){
		Cursor cursor = database.query("notificationDetails", null, "IMEI =? AND USERNAME =  ? ", new String[]{imei,userName}, null,null, null);
		int count = 0;
		if (cursor.moveToFirst()){
			count = cursor.getCount();
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if(count>0){
			return true;
		}
		return false;
	}
	
	
	/**
	 * Updates STATUS on all rows that match both IMEI and USERNAME. Returns false when no row
	 * matches.
	 */
	public boolean updateNotificationStatus(String imei,String status,String userName) {
		
		ContentValues values = new ContentValues();
        values.put("STATUS", status);
        return database.update("notificationDetails", values, "IMEI =? AND USERNAME =  ? ",
                new String[] { imei,userName }) > 0;
	}
	
	/**
	 * Updates IOSTATUS and INSERTDATE together on rows keyed by USERID, the column that insertUser
	 * fills from its userid argument.
	 */
	public boolean updateIosStatusAndDate(String memberId,String iosStatus,String insertDate) {
		ContentValues values = new ContentValues();
        values.put("IOSTATUS", iosStatus);
        values.put("INSERTDATE", insertDate);
        return database.update("user", values, "USERID =?",
                new String[] { memberId }) > 0;
	}
	
	/**
	 * Works like updateIosStatusAndDate but leaves INSERTDATE unchanged.
	 */
	public boolean updateIosStatus(String memberId,String iosStatus) {
		ContentValues values = new ContentValues();
        values.put("IOSTATUS", iosStatus);
        return database.update("user", values, "USERID =?",
                new String[] { memberId }) > 0;
	}
	
	/**
	 * True if any user row has this IMEI.
	 */
	public boolean hasUserImei(String imei) {
		Cursor cursor = database.query("user", null, "IMEI =?", new String[]{imei},null, null, null);
		int count =0;
		if (cursor.moveToFirst()) {
			count = cursor.getCount();
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if(count>0){
			return true;
		}
		return false;
	}
	
	/**
	 * True if any user row has exactly this USERNAME.
	 */
	public boolean hasUsername(String username) {
		Cursor cursor = database.query("user", null, "USERNAME =?", new String[]{username},null, null, null);
		int count =0;
		if (cursor.moveToFirst()) {
			count = cursor.getCount();
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if(count>0){
			return true;
		}
		return false;
	}
	
	/**
	 * Overwrites every column except ID and IMEI on the rows with this IMEI, which acts as the
	 * key. The last two parameters come as insertDate then iosStatus, the reverse of insertUser's
	 * order. Returns false when no row has this IMEI.
	 */
	public boolean updateUser(String imei, String companyId, String userid,
			String userName, String password, String companyName,
			String versionType, String status, String intervalTime,
			String startTime, String endTime,String insertDate,String iosStatus) {
		
		ContentValues values = new ContentValues();
        values.put("COMPANYID", companyId);
        values.put("USERID", userid);
        values.put("USERNAME", userName);
        values.put("PASSWORD", password);
        values.put("COMPANYNAME", companyName);
        values.put("VERSIONTYPE", versionType);
        values.put("STATUS", status);
        values.put("INTERVALTIME", intervalTime);
        values.put("STARTTIME", startTime);
        values.put("ENDTIME", endTime);
        values.put("INSERTDATE", insertDate);
        values.put("IOSTATUS", iosStatus);
        return database.update("user", values, "IMEI =?",
                new String[] { imei }) > 0;
		
	}
	
	/**
	 * Changes only INTERVALTIME, STARTTIME and ENDTIME for this IMEI, leaving the other columns as
	 * they are.
	 */
	public boolean updateUserInterval(String imei,String intervalTime,
			String startTime,String endTime){
		ContentValues values = new ContentValues();
        values.put("INTERVALTIME", intervalTime);
        values.put("STARTTIME", startTime);
        values.put("ENDTIME", endTime);
        return database.update("user", values, "IMEI =?",
                new String[] { imei }) > 0;
	}

	
}
