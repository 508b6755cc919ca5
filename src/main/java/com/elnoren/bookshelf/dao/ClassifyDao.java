/*
 * Reads and writes shelf categories through the content resolver rather than the database
 * directly, converting rows with CLASSIFY_MAPPER and the query helpers inherited from
 * SqliteSupport. Lookups by name go through getUUID, which isExist and insertIfNotExist build on;
 * the overloads taking a type ignore it.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.elnoren.core.dao.DefaultRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.core.dao.SqliteSupport;
import com.elnoren.dao.DbDescription;
import com.elnoren.dao.IClassifyDao;
import com.elnoren.document.Classify;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.UUID;

/**
 * 书架分类(t_classifys)的访问，经由内容提供者 ClassifiesProviderModel
 */
@Singleton
public class ClassifyDao extends SqliteSupport implements IClassifyDao {

	@Inject
	protected ContentResolver contentResolver;

	/**
	 * Looks each column up by name on every row, so the mapper does not depend on the column order
	 * the provider returns.
	 */
	private static final RowMapper<Classify> CLASSIFY_MAPPER = new DefaultRowMapper<Classify>() {
		@Override
		public Classify mapRow(Cursor cursor) throws SQLiteException {
			Classify c = new Classify();
			c.uuid = cursor.getString(cursor.getColumnIndex(DbDescription.T_Classifys.UUID));
			c.name = cursor.getString(cursor.getColumnIndex(DbDescription.T_Classifys.NAME));
			return c;
		}
	};

	@Override
	public List<Classify> getCatalogs() {
		return query(contentResolver.query(ClassifiesProviderModel.ALL_CLASSIFYS_URI, null, null, null,
				DbDescription.T_Classifys.DEFAULT_SORT_ORDER), CLASSIFY_MAPPER);
	}

	/** t_classifys 没有类型字段，返回全部分类 */
	@Override
	public List<Classify> getCatalogs(int type) {
		return getCatalogs();
	}

	@Override
	public Classify get(String uuid) {
		if (uuid == null) {
			return null;
		}
		return get(contentResolver.query(Uri.withAppendedPath(ClassifiesProviderModel.CLASSIFY_BY_ID_URI, uuid),
				null, null, null, null), CLASSIFY_MAPPER);
	}

	@Override
	public boolean insert(Classify classify) {
		// A missing uuid is generated and written back into the caller's object; both timestamps
		// get the same moment.
		if (classify.uuid == null) {
			classify.uuid = UUID.randomUUID().toString();
		}
		long now = System.currentTimeMillis();
		ContentValues cv = new ContentValues();
		cv.put(DbDescription.T_Classifys.UUID, classify.uuid);
		cv.put(DbDescription.T_Classifys.NAME, classify.name);
		cv.put(DbDescription.T_Classifys.INSERTTIME, now);
		cv.put(DbDescription.T_Classifys.UPDATETIME, now);
		try {
			return contentResolver.insert(ClassifiesProviderModel.ALL_CLASSIFYS_URI, cv) != null;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean update(String uuid, String name) {
		ContentValues cv = new ContentValues();
		cv.put(DbDescription.T_Classifys.NAME, name);
		cv.put(DbDescription.T_Classifys.UPDATETIME, System.currentTimeMillis());
		try {
			// Targets the collection Uri with a uuid where clause; true only when at least one row
			// changed.
			return contentResolver.update(ClassifiesProviderModel.ALL_CLASSIFYS_URI, cv,
					DbDescription.T_Classifys.UUID + "=?", new String[] { uuid }) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean delete(String uuid) {
		boolean deleted = false;
		// Accepts a comma separated list: "a, ,b" deletes "a" and "b" and skips the blank entry.
		// The result is true if any single delete removed a row; a null argument throws.
		for (String id : uuid.split(",")) {
			if (id.trim().length() > 0 && contentResolver.delete(
					Uri.withAppendedPath(ClassifiesProviderModel.CLASSIFY_BY_ID_URI, id.trim()), null, null) > 0) {
				deleted = true;
			}
		}
		return deleted;
	}

	@Override
	public String getUUID(String name, int type) {
		return getUUID(name);
	}

	@Override
	public String getUUID(String name) {
		// The name is the only selection argument and no selection string is given, so matching is
		// left to the SINGLE_UUID_URI handling; the first column of the first row is returned and
		// the cursor is closed in every case.
		Cursor c = contentResolver.query(ClassifiesProviderModel.SINGLE_UUID_URI, null, null,
				new String[] { name }, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Override
	public boolean isExist(Classify classify) {
		return isExist(classify.name);
	}

	@Override
	public boolean isExist(String name) {
		return getUUID(name) != null;
	}

	@Override
	public boolean insertIfNotExist(Classify classify) {
		// Checks by name, so a category whose name already exists is not inserted even if its uuid
		// differs.
		return !isExist(classify) && insert(classify);
	}
}
