/*
 * Stores and reads the dialer's local SQLite data in three tables: VoIP numbers keyed by the
 * user's primary number, favourite contacts, and recent call records. Each public method opens the
 * writable database, runs one insert, query or delete, and turns the result into a boolean, a
 * string or a list of AllContactsData. Inserts report success as a boolean, and reads close their
 * cursor before returning. The table schemas are built from the column constants below, and the
 * reads pick values by column position, so the two must stay in step.
 */
package com.pelvoFen.diallerv5.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelvoFen.diallerv5.model.AllContactsData;

import java.util.ArrayList;

public class Db_Helper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "SipAquaFoneDialer.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file, so raising it runs
     * onUpgrade, which wipes every table.
     */
    private static final int DATABASE_VERSION = 1;



    /**
     * The VoIP numbers live in a table whose name differs from the constant's name; queries always
     * go through the constant.
     */
    private static final String VOIPNUMBERSTABLE = "OTP_SENT_TABLE";
    private static final String FAVOURITETABLE = "FAVOURITE_TABLE";
    private static final String RECENTCALLSTABLE = "RECENT_CALLS_TABLE";


    private static final String USER_id = "_id";
    private static final String USER_PRIMARY_NUMBER = "User_primary_number";
    private static final String USER_VOIP_NUMBERS = "User_voip_numbers";


    private static final String Fav_USER_id = "_id";
    private static final String Fav_USER_NAME = "Fav_name";
    private static final String FAV_CONTACT_NUMBER = "fav_contact_number";


    private static final String RECENT_id = "_id";
    private static final String RECENT_CALL_NUMBER = "recent_call_number";
    private static final String RECENT_CALLER_NAME = "recent_caller_name";
    private static final String RECENT_CALL_TYPE = "recent_call_type";
    private static final String RECENT_CALL_DATE = "recent_call_date";
    private static final String RECENT_START_TIME = "recent_start_time";
    private static final String RECENT_END_TIME = "recent_end_time";
    private static final String RECENT_CONTACT_ID = "recent_contact_id";






    /**
     * SQLite does not enforce VARCHAR lengths, so longer values are stored whole; the VoIP column
     * has no length at all.
     */
    private static final String SQL_CREATE_VOIP_NUMBERS_TABLE = "CREATE TABLE " + VOIPNUMBERSTABLE +
            " (" + USER_id + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            USER_PRIMARY_NUMBER + " VARCHAR(50)," + USER_VOIP_NUMBERS + " VARCHAR" +")";


    private static final String SQL_CREATE_FAVOURITE_TABLE = "CREATE TABLE " + FAVOURITETABLE +
            " (" + Fav_USER_id + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            Fav_USER_NAME + " VARCHAR(50)," + FAV_CONTACT_NUMBER + " VARCHAR(50)" + ")";


    /**
     * Columns are declared in the order getRecentContact reads them by index: 0 id, 1 number, 2
     * name, 3 type, 4 date, 5 start, 6 end, 7 contact id.
     */
    private static final String SQL_CREATE_RECENT_CALLS_TABLE = "CREATE TABLE " + RECENTCALLSTABLE +
            " (" + RECENT_id + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            RECENT_CALL_NUMBER + " VARCHAR(20)," + RECENT_CALLER_NAME + " VARCHAR(20),"+RECENT_CALL_TYPE+
            " VARCHAR(10),"+RECENT_CALL_DATE+" VARCHAR(50),"+RECENT_START_TIME+" INTEGER,"
            +RECENT_END_TIME+" INTEGER,"+RECENT_CONTACT_ID+" VARCHAR(30)" +")";


    private static final String TAG = "DBHelper";

    public Db_Helper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs when the database file does not exist yet, and after onUpgrade dropped the tables.
        db.execSQL(SQL_CREATE_VOIP_NUMBERS_TABLE);
        db.execSQL(SQL_CREATE_FAVOURITE_TABLE);
        db.execSQL(SQL_CREATE_RECENT_CALLS_TABLE);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading the database from version " + oldVersion
                + " to " + newVersion);

        // Drops all three tables, discarding stored VoIP numbers, favourites and call history,
        // and makes them anew.
        db.execSQL("DROP TABLE IF EXISTS " + VOIPNUMBERSTABLE);
        db.execSQL("DROP TABLE IF EXISTS " + FAVOURITETABLE);
        db.execSQL("DROP TABLE IF EXISTS " + RECENTCALLSTABLE);
        onCreate(db);
    }






    /**
     * Each call adds a new row, even for a primary number that already has one; getVoipnumber
     * later joins all such rows. SQLiteDatabase.insert returns -1 on failure, which maps to false.
     */
    public boolean insertVoIPNumbers(String USERNUMBER,String VOIPNUMBERS) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(USER_PRIMARY_NUMBER,USERNUMBER);

        contentValues.put(USER_VOIP_NUMBERS, VOIPNUMBERS);

        if (db.insert(VOIPNUMBERSTABLE, null, contentValues) != -1) {
            return true;
        } else {
            return false;

        }
    }


    /**
     * Only the first entry of getNumbers() is stored, so the list must be non-null and non-empty
     * or this throws. Nothing here stops a second row with the same number.
     */
    public boolean insertFavourites(AllContactsData data) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(Fav_USER_NAME, data.getName());
        contentValues.put(FAV_CONTACT_NUMBER, data.getNumbers().get(0));
        if (db.insert(FAVOURITETABLE, null, contentValues) != -1) {
            return true;
        } else {
            return false;

        }
    }

    /**
     * Matches on the exact stored number string. A null argument becomes the text "null" through
     * String.valueOf.
     */
    public boolean isAddedInFavorite(String numbers){
        SQLiteDatabase db = this.getWritableDatabase();
        String query="Select * from "+FAVOURITETABLE+" where "+FAV_CONTACT_NUMBER+"=?";
        Cursor c = db.rawQuery(query,new String[]{String.valueOf(numbers)});
        if(c!=null && c.getCount()>0){
            c.close();
            return true;
        }else {
            if (c != null) c.close();
            return false;
        }
    }

    /**
     * Deletes every row with this number, so duplicates go together; true means at least one row
     * was removed.
     */
    public boolean removeFavorites(String number) {

        SQLiteDatabase db = this.getWritableDatabase();

        if (db.delete(FAVOURITETABLE, FAV_CONTACT_NUMBER + "=?", new String[]{number}) > 0) {
            return true;
        } else {
            return false;

        }
    }


    /**
     * Appends the value of every matching row with no separator: rows "12" and "34" give "1234".
     * No match gives an empty string.
     */
    public String getVoipnumber(String userprimarynumber){
        StringBuilder builder = new StringBuilder();
        SQLiteDatabase db = this.getWritableDatabase();
        String query="Select "+USER_VOIP_NUMBERS+" from "+VOIPNUMBERSTABLE+" where "+USER_PRIMARY_NUMBER+"=?";
        Cursor c = db.rawQuery(query,new String[]{String.valueOf(userprimarynumber)});
        while (c.moveToNext()){
            builder.append(c.getString(0));

        }
        c.close();

        return builder.toString();
    }



    public ArrayList<AllContactsData> getFavourites(){
        ArrayList<AllContactsData> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "Select * from "+FAVOURITETABLE;

        Cursor	c	=	db.rawQuery(query,	null);
        while	(c.moveToNext())	{
            AllContactsData item = new AllContactsData();
            // Positions follow the favourites schema: 0 _id, 1 name, 2 number. Only idFromdb is
            // filled, not id.
            int ID = c.getInt(0);
            String USER = c.getString(1);
            String NUMBERS = c.getString(2);
            item.setIdFromdb(ID);
            item.setName(USER);
            item.setNumber(NUMBERS);
            list.add(item);

        }
        c.close();

        return list;
    }


    //Recent call Logs
    public boolean insertRecentCallDetails(String call_number,String caller_name,String call_type,
                                           String call_date,long start_time,long end_time,
                                           String contact_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(RECENT_CALL_NUMBER,call_number);

        contentValues.put(RECENT_CALLER_NAME,caller_name);
        contentValues.put(RECENT_CALL_TYPE,call_type);
        contentValues.put(RECENT_CALL_DATE,call_date);
        contentValues.put(RECENT_START_TIME,start_time);
        contentValues.put(RECENT_END_TIME,end_time);
        contentValues.put(RECENT_CONTACT_ID,contact_id);

        if (db.insert(RECENTCALLSTABLE, null, contentValues) != -1) {
            return true;
        } else {
            return false;

        }
    }
    //Fetching all entries of the recent calls table, newest first
    public ArrayList<AllContactsData> getRecentContact(){
        ArrayList<AllContactsData> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // The date column is text, so DESC orders by string comparison, which gives newest first
        // only if the stored date text sorts that way.
        String query = "Select * from "+RECENTCALLSTABLE+" order by "+RECENT_CALL_DATE+" DESC";

        Cursor	c	=	db.rawQuery(query,	null);
        while	(c.moveToNext())	{
            // The row _id lands in the object's id as text through this constructor; idFromdb
            // stays 0 for recent-call items.
            list.add(new AllContactsData(c.getInt(0),c.getString(1),c.getString(2),
                    c.getString(3),c.getString(4),c.getLong(5),c.getLong(6),c.getString(7)));

        }
        c.close();

        return list;
    }



}
