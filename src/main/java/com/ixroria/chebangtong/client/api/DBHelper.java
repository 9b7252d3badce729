/*
 * Manages the local SQLite database App.db, which holds one table, t_app, of app rows with an id,
 * a name, a download URL, an integer state and an optional image blob. Each method opens the
 * database through the helper and runs a single query, insert, update or delete keyed by id. A
 * version change drops the table and recreates it, so stored rows are not carried across upgrades.
 */
package com.ixroria.chebangtong.client.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "App.db";
    private static final String DATABASE_TABLE = "t_app";

    /**
     * The table has no primary key or unique constraint. Inserting an existing id therefore adds a
     * second row, and update and delete then affect every row with that id.
     */
    private final String CREATE_TABLE = 
        "create table if not exists " + DATABASE_TABLE + 
        "(id integer not null ," +
        "Name text not null," +
        "downUrl text not null," +
        "state integer not null," +
        "image blob)";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "drop table if exists " + DATABASE_TABLE;
        db.execSQL(sql);
        this.onCreate(db);//重建数据库表
    }
    
    //查询所有记录
    public Cursor query(){
         SQLiteDatabase db = this.getReadableDatabase();
         // Returns every row. The caller owns the cursor and must close it.
         Cursor cursor = db.query(DATABASE_TABLE, null, null, null, null, null, null);
         return cursor;
    }
    
    //查询一条记录
    public boolean query(int Id){
        SQLiteDatabase db = this.getReadableDatabase();
        // The id is written as a quoted literal. Because the column has integer affinity, SQLite
        // converts a value such as '5' to 5 before comparing.
        Cursor cursor = db.query(DATABASE_TABLE, null, "Id = '" + Id + "'", null, null, null, null);
        boolean result = false;
        // Returns true when at least one row matches. The cursor is closed here because only
        // existence is returned.
        if ( cursor.moveToFirst() ) {
            result = true;
        }
        cursor.close();
        return result;
   }

    //删除一条记录
    public void delete(int Id){
         SQLiteDatabase db = this.getWritableDatabase();
         db.delete(DATABASE_TABLE, "Id = '" + Id + "'", null);
    }
    
    //删除所有记录
    public void delete(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(DATABASE_TABLE, null, null);
   }
    
    //插入一条记录
    public void insert(int Id, String Name,String downUrl,int state,byte[] image){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Id", Id);
        values.put("Name", Name);
        values.put("downUrl", downUrl);
        values.put("state", state);
        values.put("image", image);
        db.insert(DATABASE_TABLE, null, values);
    }
    
    public void update(int appId,int state){
       SQLiteDatabase db = this.getWritableDatabase();
       ContentValues values = new ContentValues();
       values.put("state", state);
       // Only the state column changes, and no row is created when the id is absent.
       db.update(DATABASE_TABLE, values, "Id = '" + appId + "'", null );
   }
}
