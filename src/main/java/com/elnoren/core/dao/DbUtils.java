package com.elnoren.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class DbUtils {
    /**
     * 创建表
     * 
     * @param db
     * @param tbase
     * @param name
     */
    public static void createTable(SQLiteDatabase db, T_Base tbase, String name) {
        // A null name falls back to tbase.getTableName(); IF NOT EXISTS makes a repeat call on an
        // existing table do nothing.
        String sql = String.format("CREATE TABLE IF NOT EXISTS '%s' (%s)",
                name == null ? tbase.getTableName() : name, getCreateSql(tbase));
        db.execSQL(sql);
    }

    /**
     * 得到建表 SQL
     * 
     * @param table
     * @return
     */
    public static String getCreateSql(T_Base table) {
        /** 创建表语句 */
        StringBuffer sbCreate = new StringBuffer();
        String[] columns = table.getColumns();
        String[] types = table.getTypes();
        if (columns != null && types != null && columns.length > 0 && types.length > 0) {
            // Each name is joined to its type with no separator, so types must carry their own
            // leading space, like the T_Base constants: columns {"_id","name"} and types {"
            // integer"," text"} give "_id integer,name text". An empty or null array yields an
            // empty string.
            sbCreate.append(columns[0]);
            sbCreate.append(types[0]);
            for (int i = 1; i < columns.length; i++) {
                sbCreate.append(",");
                sbCreate.append(columns[i]);
                sbCreate.append(types[i]);
            }
        }
        return sbCreate.toString();
    }

    /**
     * 修改表结构
     * 
     * @param db
     * @param table
     * @param tableName
     * @return 表结构是否被修改过
     */
    public static boolean alterTable(SQLiteDatabase db, T_Base table, String tableName) {
        boolean modify = false;
        String realTableName = tableName == null ? table.getTableName() : tableName;
        // Both arrays are read before addNewColums runs, so they describe the schema as it was,
        // and the column list later used for copying leaves out the columns just added.
        String[] oldColumns = getTableColumnNames(db, realTableName);
        String[] oldTypes = getTableColumnTypes(db, realTableName);
        if (addNewColums(db, table, realTableName, oldColumns)) {
            modify = true;
        }
        // 字段类型有变化时重建表
        if (isColumnTypeChanged(oldColumns, oldTypes, table.getColumns(), table.getTypes())) {
            // Assignment rather than OR, so after a rebuild the return value reflects only whether
            // the rebuild succeeded.
            modify = alterColumnTypes(db, table, oldColumns, realTableName);
        }
        return modify;
    }

    /**
     * @param db
     * @param tableName
     * @return
     */
    public static String[] getTableColumnNames(SQLiteDatabase db, String tableName) {
        return getTableColumnInfos(db, tableName, "name");
    }

    /**
     * @param db
     * @param tableName
     * @return
     */
    public static String[] getTableColumnTypes(SQLiteDatabase db, String tableName) {
        return getTableColumnInfos(db, tableName, "type");
    }

    /**
     * @param db
     * @param tableName
     * @param infoColumn
     * @return
     */
    public static String[] getTableColumnInfos(SQLiteDatabase db, String tableName,
            String infoColumn) {
        String sql = null;
        Cursor cursor = null;
        try {
            sql = "pragma table_info (" + tableName + ")";
            cursor = db.rawQuery(sql, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            cursor = null;
        }
        String[] columnInfos = null;
        if (cursor != null) {
            columnInfos = new String[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                columnInfos[i] = cursor.getString(cursor.getColumnIndex(infoColumn));
            }
            cursor.close();
        }
        return columnInfos;
    }

    /**
     * @param oldColumns
     * @param oldTypes
     * @param newColumns 不能为空，是由代码中新生成的字段数组
     * @param newTypes 不能为空，是由代码中新生成的类型数组
     * @return
     */
    public static boolean isColumnTypeChanged(String[] oldColumns, String[] oldTypes,
            String[] newColumns, String[] newTypes) {
        // Only columns present in both schemas are compared, by exact string equality of their
        // declared types; dropped or new columns never count as a change.
        for (int i = 0; i < oldColumns.length; i++) {
            String oldColumn = oldColumns[i];
            for (int j = 0; j < newColumns.length; j++) {
                String newColumn = newColumns[j];
                if (oldColumn.equals(newColumn)) {
                    if (!oldTypes[i].equals(newTypes[j]))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * 修改表列的类型:先把旧表改名为临时表,再创建新表,把临时表的数据复制到新表,最后删除临时表
     * 
     * @param db
     * @param tbase
     * @param oldColumns
     */
    public static boolean alterColumnTypes(SQLiteDatabase db, T_Base tbase, String[] oldColumns) {
        return alterColumnTypes(db, tbase, oldColumns, tbase.getTableName());
    }

    private static boolean alterColumnTypes(SQLiteDatabase db, T_Base tbase, String[] oldColumns,
            String tableName) {
        boolean result = true;
        // The old table is kept under the name tableName + "_temp" until the copy succeeds, so its
        // data survives a failed rebuild.
        String tempTableName = tableName + "_temp";
        boolean renamed = false;
        try {
            renameTable(db, tableName, tempTableName);
            renamed = true;
            createTable(db, tbase, tableName);
            copyDatas(db, tableName, tempTableName, oldColumns);
            dropTable(db, tempTableName);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
            // If the rename itself failed, nothing changed. Otherwise the half-built new table is
            // dropped and the old one is renamed back, with errors from this step only printed.
            if (renamed) {
                // 复制失败：丢弃新表，把旧表改回原名
                try {
                    db.execSQL("DROP TABLE IF EXISTS " + tableName);
                    renameTable(db, tempTableName, tableName);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * @param db
     * @param oldName
     * @param newName
     */
    public static void renameTable(SQLiteDatabase db, String oldName, String newName) {
        String sql = String.format("ALTER TABLE %s RENAME TO %s", oldName, newName);
        db.execSQL(sql);
    }

    /**
     * @param db
     * @param table1
     * @param table2
     * @param columns
     */
    public static void copyDatas(SQLiteDatabase db, String table1, String table2, String[] columns) {
        StringBuffer sbColumn = new StringBuffer();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sbColumn.append(", ");
            }
            sbColumn.append(columns[i]);
        }
        String columns2 = sbColumn.toString();
        // The same column list is used on both sides, so only those columns are copied, and
        // columns missing from it take their defaults in the new table.
        String sql = String.format("INSERT INTO %s (%s) SELECT %s FROM %s",
                table1, columns2, columns2, table2);
        db.execSQL(sql);
    }

    /**
     * 删除表
     * 
     * @param db
     * @param tableName
     */
    public static void dropTable(SQLiteDatabase db, String tableName) {
        // Without IF EXISTS, this throws when the table is missing, which makes the rebuild fall
        // into its restore path.
        String sql = String.format("DROP TABLE %s",
                tableName);
        db.execSQL(sql);
    }

    public static boolean addNewColums(SQLiteDatabase db, T_Base table, String tableName,
                                       String[] oldColumns) {
        boolean modify = false;
        StringBuffer sbAdd = new StringBuffer(" ADD ");
        String[] newColumns = table.getColumns();
        String[] newTypes = table.getTypes();
        for (int i = 0; i < newColumns.length; i++) {
            String newCol = newColumns[i];
            // " ADD " is exactly 5 characters, so truncating to length 5 resets the buffer before
            // each column is appended.
            sbAdd.setLength(5);
            boolean has = false;
            for (int j = 0; j < oldColumns.length; j++) {
                String oldCol = oldColumns[j];
                if (oldCol.equals(newCol)) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                sbAdd.append(newCol);
                sbAdd.append(newTypes[i]);
                // Each missing column gets its own ALTER TABLE statement, appended with the type
                // from the same index of getTypes().
                db.execSQL("ALTER TABLE " + tableName + sbAdd.toString());
                modify = true;
            }
        }
        return modify;
    }

    public static boolean isContainsTable(SQLiteDatabase db, String tableName) {
        String querySql = "select name from sqlite_master where type='table' and name = ?";
        // The name is bound as a parameter and must match exactly; String.valueOf turns a null
        // name into the text "null".
        Cursor cursor = db.rawQuery(querySql, new String[] { String.valueOf(tableName) });
        boolean contain = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                contain = true;
            } else {
                contain = false;
            }
            cursor.close();
        }
        return contain;
    }

    public static boolean isContainsTableName(SQLiteDatabase db, String tableName) {
        String querySql = "select name from sqlite_master where type='table' and name like ?;";
        // LIKE with a trailing % makes this a prefix test, case-insensitive for ASCII in SQLite,
        // so "user" also matches "user_temp".
        Cursor cursor = db.rawQuery(querySql, new String[] { tableName + "%" });
        boolean contain = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                contain = true;
            } else {
                contain = false;
            }
            cursor.close();
        }
        return contain;
    }

}
