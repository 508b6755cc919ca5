/*
 * Reads and writes rows of the t_areas table as AreaInfo objects through one shared instance that
 * draws its database handles from DbAdapter. Each read runs a query, copies the eleven mapped
 * columns into AreaInfo setters, and closes the cursor before returning. Writes go through
 * initValues, so insert and update store the same columns. Rows are looked up either by id, which
 * insertOrUpdate uses to choose between update and insert, or by _uuid. Several methods are
 * synchronized on the instance, so those calls do not interleave with one another inside this
 * process.
 */
package com.gartetor.school.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.school.document.AreaInfo;

import java.util.ArrayList;
import java.util.List;

public class SqliteAreaDao {
	/**
	 * Source of the readable and writable SQLiteDatabase handles that every query in this class
	 * uses.
	 */
	private DbAdapter mDbAdapter = null;
	/**
	 * Created lazily in getInstance and then reused for the life of the process.
	 */
	private static SqliteAreaDao mInstance = null;
	
	private SqliteAreaDao(Context context){
		this.mDbAdapter = DbAdapter.getInstance(context);
	}
	public static synchronized SqliteAreaDao getInstance(Context context){
		if(mInstance == null){
			// Keeps the application context rather than the caller's, so the long-lived singleton
			// does not keep a short-lived Activity reachable.
			mInstance = new SqliteAreaDao(context.getApplicationContext());
		}
		return mInstance;
	}
	
	/**
	 * Returns null when the database is not open, when the query yields no cursor, or when no row
	 * has this id; otherwise it returns an AreaInfo filled from the first matching row.
	 */
	public AreaInfo get(int id){
		AreaInfo areaInfo = null;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
            return areaInfo;
        }

        String[] selectionArgs = { String.valueOf(id) };
        Cursor cursor = db.query("t_areas", null, "id = ?",
                selectionArgs, null, null, null);
        if (cursor == null) {
            return areaInfo;
        }
        // The early close here and the close after the copy release the cursor on both paths that
        // obtain one.
        if (cursor.getCount() == 0) {
            cursor.close();
            return areaInfo;
        }
        areaInfo = new AreaInfo();
        if (cursor.moveToFirst()) {
            areaInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
            // _uuid is read as an int, matching existByUuid and getIdByUuid, which also compare it
            // against the decimal string of an int.
            areaInfo.setUuid(cursor.getInt(cursor.getColumnIndex("_uuid")));
            areaInfo.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
            areaInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            areaInfo.setDomain(cursor.getString(cursor.getColumnIndex("domain")));

            areaInfo.setBookDomain(cursor.getString(cursor.getColumnIndex("book_domain")));
            areaInfo.setEngDomain(cursor.getString(cursor.getColumnIndex("eng_domain")));
            areaInfo.setJourDomain(cursor.getString(cursor.getColumnIndex("jour_domain")));
            areaInfo.setNpDomain(cursor.getString(cursor.getColumnIndex("np_domain")));
            areaInfo.setWapDomain(cursor.getString(cursor.getColumnIndex("wap_domain")));
            areaInfo.setQwDomain(cursor.getString(cursor.getColumnIndex("qw_domain")));
        }
		cursor.close();
		return areaInfo;
	}
	
	/**
	 * Unlike SqliteCitysDao.getAll, this returns null rather than an empty list when the table has
	 * no rows, so callers get null both when the database is closed and when the table is empty.
	 */
	public List<AreaInfo> getAll(){
		List<AreaInfo> areaInfos = null;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
            return areaInfos;
        }

        Cursor cursor = db.query("t_areas", null, null, null, null, null, null);
        if (cursor == null) {
            return areaInfos;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return areaInfos;
        }
        areaInfos = new ArrayList<AreaInfo>();
        // moveToNext starts before the first row, so the loop visits each row once in the order
        // the query returns them; no ORDER BY is given.
        while (cursor.moveToNext()) {
            AreaInfo areaInfo = new AreaInfo();

            areaInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
            areaInfo.setUuid(cursor.getInt(cursor.getColumnIndex("_uuid")));
            areaInfo.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
            areaInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            areaInfo.setDomain(cursor.getString(cursor.getColumnIndex("domain")));

            areaInfo.setBookDomain(cursor.getString(cursor.getColumnIndex("book_domain")));
            areaInfo.setEngDomain(cursor.getString(cursor.getColumnIndex("eng_domain")));
            areaInfo.setJourDomain(cursor.getString(cursor.getColumnIndex("jour_domain")));
            areaInfo.setNpDomain(cursor.getString(cursor.getColumnIndex("np_domain")));
            areaInfo.setWapDomain(cursor.getString(cursor.getColumnIndex("wap_domain")));
            areaInfo.setQwDomain(cursor.getString(cursor.getColumnIndex("qw_domain")));

            areaInfos.add(areaInfo);
        }
        cursor.close();

		return areaInfos;
	}
	
	/**
	 * Returns true only when SQLiteDatabase.insert gives a positive row id; that call returns -1
	 * on error, which yields false, as does a database that is not open.
	 */
	public synchronized boolean insert(AreaInfo areaInfo){
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen()) {
            return false;
        }

        ContentValues values = initValues(areaInfo);

        long rowId = db.insert("t_areas", null, values);
        return rowId > 0;
	}

    /**
     * Builds the column map shared by insert and update; id is written as well, so update sets the
     * key column to the same value it matched on.
     */
    private ContentValues initValues(AreaInfo areaInfo) {
        ContentValues values = new ContentValues();
        values.put("id", areaInfo.getId());
        values.put("_uuid", areaInfo.getUuid());
        values.put("logo", areaInfo.getLogo());
        values.put("name", areaInfo.getName());
        values.put("domain", areaInfo.getDomain());

        values.put("book_domain", areaInfo.getBookDomain());
        values.put("eng_domain", areaInfo.getEngDomain());
        values.put("jour_domain", areaInfo.getJourDomain());
        values.put("np_domain", areaInfo.getNpDomain());
        values.put("qw_domain", areaInfo.getQwDomain());
        values.put("wap_domain", areaInfo.getWapDomain());
        return values;
    }


	/**
	 * A null where clause removes every row. The result is true only if at least one row was
	 * deleted, so an already empty table also gives false, as does an exception, which is printed
	 * and not rethrown.
	 */
	public synchronized boolean deleteAll(){
		boolean ret = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (db.isOpen()) {
			String whereClause = null;
			String[] whereArgs = null;
			try {
	            int ret2 = db.delete("t_areas", whereClause, whereArgs);
	            ret = ret2 > 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
		return ret;
	}

    /**
     * Counts the rows that have this id by fetching all their columns; false when the database is
     * closed or no cursor is returned.
     */
    public synchronized boolean exist(int id) {
        boolean ret = false;
        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("t_areas", null, "id = ?", new String[]{String
                    .valueOf(id)}, null, null, null);
            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                ret = count > 0;
            }
        }
        return ret;
    }

    public synchronized boolean existByUuid(int uuid) {
        boolean ret = false;
        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("t_areas", null, "_uuid = ?",
                    new String[]{ String.valueOf(uuid) }, null, null, null);
            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                ret = count > 0;
            }
        }
        return ret;
    }

    /**
     * Deletes by _uuid rather than id and returns true when one or more rows were removed.
     */
    public boolean delelteAreaByUuid (int uuid) {
        boolean ret = false;
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (db.isOpen()) {
            int ret2 = db.delete("t_areas", "_uuid = ?",
                    new String[]{ String.valueOf(uuid) });
            ret = ret2 > 0;
        }
        return ret;
    }

    /**
     * Chooses by id. For example, an area with id 7 that is already stored is overwritten through
     * update, while an id not yet present is inserted as a new row.
     */
    public boolean insertOrUpdate(AreaInfo area) {
        if (exist(area.getId())) {
            return update(area);
        } else {
            return insert(area);
        }
    }

    /**
     * Returns 0 when the database is closed or no row has this _uuid, so 0 doubles as the
     * not-found result; if several rows match, the first row's id is used.
     */
    public synchronized int getIdByUuid(int uuid) {
        int id = 0;
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (db.isOpen()) {
            String[] columns = new String[]{"id"};
            String selection = "_uuid = ?";

            String[] selectionArgs = new String[]{String.valueOf(uuid)};
            Cursor cursor = db.query("t_areas", columns, selection, selectionArgs, null, null, null);
            if (cursor == null) {
                return id;
            }
            if (cursor.getCount() == 0) {
                cursor.close();
                return id;
            }
            if (cursor.moveToFirst()) {
                // The projection holds only the id column, so getColumnIndexOrThrow always finds
                // it here.
                int idIndex = cursor.getColumnIndexOrThrow("id");
                id = cursor.getInt(idIndex);
            }
            cursor.close();
        }
        return id;
    }

	/**
	 * Matches on areaInfo.getId() and returns true when at least one row changed, so false means
	 * no row had that id.
	 */
	public synchronized boolean update(AreaInfo areaInfo) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		String selection = "id = ?";
		
		ContentValues values = initValues(areaInfo);
		int ret = db.update("t_areas", values, selection, 
				new String[]{String.valueOf(areaInfo.getId())});
		return ret > 0;
	}
}
