/*
 * Wraps one shared LiteOrm instance in static helpers for saving, querying, counting, updating and
 * deleting mapped objects. createDb must run before any other call, because every helper
 * dereferences liteOrm and throws NullPointerException while it is null. Most conditions are built
 * by appending "=?" to a column name and binding the given values. The array overloads chain
 * several such equalities. After creating the instance, createDb also rewrites the database's
 * stored locale to the current default.
 */
package com.calterio.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrmDbUtil {
    public static LiteOrm liteOrm;
    public static String DB_NAME = "mfw.db";

    public static void createDb(Context context) {
        // DB_NAME is read at this moment, so changing it only has an effect before createDb runs.
        liteOrm = LiteOrm.newSingleInstance(context, DB_NAME);
        // Runs after the LiteOrm instance exists; updateLocale does nothing if the database file
        // is not there yet.
        updateLocale(context, DB_NAME);
    }

    public static LiteOrm getLiteOrm() {
        return liteOrm;
    }

    public static <T> void insert(T t) {
        liteOrm.save(t);
    }

    public static <T> void insertWithReplace(T t) {
        // Passes the Replace conflict algorithm, so a row that clashes on a unique or primary key
        // replaces the existing row instead of failing the insert.
        liteOrm.insert(t, ConflictAlgorithm.Replace);
    }

    /**
     * 批量插入
     */
    public static <T> void insertAll(List<T> list) {
        liteOrm.save(list);
    }

    /**
     * 查询全部数据
     */
    public static <T> ArrayList<T> getQueryAll(Class<T> clazz) {
        return liteOrm.query(clazz);
    }

    public static <T> ArrayList<T> getQueryAllByOrder(Class<T> clazz, String orderItem,
                                                      boolean isAsc) {
        // isAsc only picks the sort direction; both branches return every row of the table.
        if (isAsc) {
            return liteOrm.query(new QueryBuilder<T>(clazz).appendOrderAscBy(orderItem));
        } else {
            return liteOrm.query(new QueryBuilder<T>(clazz).appendOrderDescBy(orderItem));
        }
    }

    public static <T> ArrayList<T> getQueryAllByOrderAndLimit(Class<T> clazz, String orderItem,
                                                              boolean isAsc, int limitLength) {
        if (isAsc) {
            // limit(0, limitLength) keeps the first limitLength rows after sorting, e.g.
            // descending by a column with 5 returns the five rows with the largest values.
            return liteOrm.query(new QueryBuilder<T>(clazz).appendOrderAscBy(orderItem).limit(0, limitLength));
        } else {
            return liteOrm.query(new QueryBuilder<T>(clazz).appendOrderDescBy(orderItem).limit(0,limitLength));
        }
    }

    /**
     * 查询 whereStr 列小于 highBoundaryValue 且 lowerBoundary 列大于 highBoundaryValue 的数据（不含边界值）
     *
     * @param whereStr          列名字符串
     * @param lowerBoundary     列名字符串
     * @param highBoundaryValue 比较值
     */
    public static <T> ArrayList<T> getQueryByRange(Class<T> clazz, String whereStr,
                                                   String lowerBoundary, String highBoundaryValue) {
        // The single value is bound to both placeholders. With highBoundaryValue "50", a row with
        // whereStr 30 and lowerBoundary 70 matches, while a row holding exactly 50 in either
        // column does not.
        String[] query = {highBoundaryValue};
        QueryBuilder<T> qb = QueryBuilder.create(clazz);
        qb.where(whereStr + "<?", query).whereAnd(lowerBoundary + ">?", query);
        return liteOrm.query(qb);
    }

    /**
     * 查询 某列小于lesser的数据
     */
    public static <T> ArrayList<T> getQueryByLess(Class<T> clazz, String whereStr, String lesser) {
        QueryBuilder<T> qb = QueryBuilder.create(clazz);
        qb.whereLessThan(whereStr, lesser);
        return liteOrm.query(qb);
    }

    /**
     * 删除 某列小于lesser的数据
     */
    public static <T> void deleteLess(Class<T> clazz, String whereStr, String lesser) {
        WhereBuilder wb = WhereBuilder.create(clazz).lessThan(whereStr, lesser);
        liteOrm.delete(wb);
    }

    /**
     * 根据whereStr 条件进行查询
     *
     * @param whereStr    列名字符串
     * @param whereValues 对应的查询值
     */
    public static <T> ArrayList<T> getQueryByWhere(Class<T> clazz, String whereStr,
                                                   String... whereValues) {

        // Only one "=?" placeholder is appended, so the condition tests a single column against
        // one bound value.
        return liteOrm.query(new QueryBuilder<T>(clazz).where(whereStr + "=?", whereValues));
    }

    public static <T> ArrayList<T> getQueryByWhere(Class<T> clazz, String[] whereColumns, String[] whereValues) {
        // Null arrays or arrays of different lengths return null rather than an empty list, so
        // callers must check for null. Two empty arrays pass this check, add no condition and
        // query every row.
        if (whereColumns == null || whereValues == null || whereColumns.length != whereValues.length) {
            return null;
        }
        QueryBuilder<T> qb = QueryBuilder.create(clazz);
        for (int i = 0; i < whereColumns.length; i++) {
            // The first pair opens the where clause and each later pair is chained through
            // whereAnd, so with columns {"a","b"} and values {"1","2"} a row must have a equal to
            // 1 and b equal to 2.
            if (i == 0) {
                qb.where(whereColumns[i] + "=?", new String[]{whereValues[i]});
            } else {
                qb.whereAnd(whereColumns[i] + "=?", new String[]{whereValues[i]});
            }
        }
        return liteOrm.query(qb);
    }

    public static <T> ArrayList<T> getQueryByWhereAndLimit(Class<T> clazz, String[] whereColumns,
                                                           String[] whereValues, int limitLength) {
        if (whereColumns == null || whereValues == null || whereColumns.length != whereValues.length) {
            return null;
        }
        QueryBuilder<T> qb = QueryBuilder.create(clazz);
        for (int i = 0; i < whereColumns.length; i++) {
            if (i == 0) {
                qb.where(whereColumns[i] + "=?", new String[]{whereValues[i]});
            } else {
                qb.whereAnd(whereColumns[i] + "=?", new String[]{whereValues[i]});
            }
        }
        // Only a row count is passed, with no offset and no ORDER BY, so which of the matching
        // rows come first is left to SQLite.
        qb.limit(String.valueOf(limitLength));
        return liteOrm.query(qb);
    }

    public static <T> ArrayList<T> getQueryColumnByWhere(Class<T> clazz, String[] whereColumns,
                                                         String[] whereValues, String[] queryColumns) {
        if (null == whereColumns || null == whereValues || whereColumns.length != whereValues.length) {
            return null;
        }
        QueryBuilder<T> qb = QueryBuilder.create(clazz);
        for (int i = 0; i < whereColumns.length; i++) {
            if (i == 0) {
                qb.where(whereColumns[i] + "=?", new String[]{whereValues[i]});
            } else {
                qb.whereAnd(whereColumns[i] + "=?", new String[]{whereValues[i]});
            }
        }
        // A null queryColumns leaves the column list unset and selects every column; otherwise
        // only the named columns are selected.
        if (null != queryColumns) {
            qb.columns(queryColumns);
        }

        return liteOrm.query(qb);
    }

    /**
     * 根据whereStr 条件进行查询 按照 orderStr 顺序排列
     *
     * @param whereStr    列名字符串
     * @param whereValues 对应的查询值
     * @param orderStr    排序列名
     * @param isAsc       是否正序
     */
    public static <T> ArrayList<T> getQueryByWhereByOrder(Class<T> clazz, String whereStr,
                                                          String[] whereValues, String orderStr, boolean isAsc) {
        // Filtering is the same in both branches; isAsc only chooses the direction of the ORDER BY
        // on orderStr.
        if (isAsc) {
            return liteOrm.query(new QueryBuilder<T>(clazz)
                    .where(whereStr + "=?", whereValues).appendOrderAscBy(orderStr));
        } else {
            return liteOrm.query(new QueryBuilder<T>(clazz)
                    .where(whereStr + "=?", whereValues).appendOrderDescBy(orderStr));
        }
    }

    /**
     * 根据whereStr 条件进行查询,并取出符合条件的从 limitStart 开始的 limitLength 个数据
     *
     * @param whereStr     列名字符串
     * @param whereValues  对应的查询值
     * @param limitStart   从哪个位置开始取
     * @param limitLength  取出的数据个数
     */
    public static <T> ArrayList getQueryByWhereLength(Class<T> clazz, String whereStr,
                                                      String[] whereValues, int limitStart, int limitLength) {
        // limit(limitStart, limitLength) skips limitStart matches and returns up to limitLength
        // rows, so start 20 with length 10 gives the 21st to 30th matching rows.
        return liteOrm.query(new QueryBuilder<T>(clazz)
                .where(whereStr + "=?", whereValues).limit(limitStart, limitLength));
    }

    /**
     * 查询个数
     *
     * @param whereStr    列名字符串
     * @param whereValues 对应的查询值
     */
    public static long getCount(Class clazz, String whereStr, String... whereValues) {
        // Counts rows instead of loading them, using the same single-column equality as
        // getQueryByWhere.
        return liteOrm.queryCount(new QueryBuilder(clazz).where(whereStr + "=?", whereValues));
    }

    /**
     * 删除数据
     */
    public static <T> void deleteWhere(Class<T> clazz, String whereColumn, String whereValue) {
        liteOrm.delete(WhereBuilder.create(clazz).where(whereColumn + "=?", new String[]{whereValue}));
    }

    public static <T> void deleteWhere(Class<T> clazz, String[] whereColumn, String[] whereValue) {
        // Null or mismatched arrays return silently with nothing deleted, whereas the query
        // overloads report the same case by returning null.
        if (null == whereColumn || null == whereValue || whereColumn.length != whereValue.length) {
            return;
        }
        WhereBuilder wb = WhereBuilder.create(clazz);
        for (int i = 0; i < whereColumn.length; i++) {
            if (i == 0) {
                wb.where(whereColumn[i] + "=?", new String[]{whereValue[i]});
            } else {
                // Later pairs are chained with and, so only rows matching every column value are
                // deleted.
                wb.and(whereColumn[i] + "=?", new String[]{whereValue[i]});
            }
        }
        liteOrm.delete(wb);
    }

    public static <T> void deleteWhereIn(Class<T> clazz, String whereColumn, String[] whereValue) {
        // in matches any of the listed values, so {"3","7"} deletes rows whose whereColumn is 3 or
        // 7.
        liteOrm.delete(WhereBuilder.create(clazz).in(whereColumn, whereValue));
    }

    public static <T> void deleteAll(Class<T> clazz) {
        liteOrm.deleteAll(clazz);
    }

    public static <T> void update(T t) {
        // Uses Replace, while the column updates below use Fail, which aborts the statement on a
        // constraint conflict.
        liteOrm.update(t, ConflictAlgorithm.Replace);
    }

    /**
     * 更新数据
     *
     * @param whereColumn 键
     * @param whereValues 值
     */
    private static <T> void updateColumns(Class<T> clazz, String whereColumn, String[] whereValues,
                                          String updateKeys, String[] values) {
        WhereBuilder where = WhereBuilder.create(clazz).where(whereColumn + "=?", whereValues);
        ColumnsValue columnsValue = new ColumnsValue(new String[]{updateKeys},
                values);
        liteOrm.update(where, columnsValue, ConflictAlgorithm.Fail);
    }

    public static <T> void updateColumn(Class<T> clazz, String whereColumn, String whereValue,
                                       String updateKey, String value) {
        // Wraps the single where value and the single new value into one-element arrays for
        // updateColumns.
        updateColumns(clazz, whereColumn, new String[]{whereValue}, updateKey, new String[]{value});
    }


    public static <T> void updateColumn(Class<T> clazz, String whereColumn, String whereValue,
                                        String updateKey, Object[] values) {
        WhereBuilder where = WhereBuilder.create(clazz).where(whereColumn + "=?",

                new String[]{whereValue});
        ColumnsValue columnsValue = new ColumnsValue(new String[]{updateKey},

                values);
        liteOrm.update(where, columnsValue, ConflictAlgorithm.Fail);
    }

    /**
     * 更新数据
     *
     * @param whereColumn 键
     */
    public static <T> void updateColumn(Class<T> clazz, String whereColumn, String whereValue,
                                        String[] updateKeys, Object[] values) {

        WhereBuilder where = WhereBuilder.create(clazz).where(whereColumn + "=?", new String[]{whereValue});
        // ColumnsValue pairs updateKeys and values by position, e.g. keys {"name","age"} with
        // values {"x",3} set name to x and age to 3 on every matching row.
        ColumnsValue columnsValue = new ColumnsValue(updateKeys, values);
        liteOrm.update(where, columnsValue, ConflictAlgorithm.Fail);
    }

    public static <T> void updateColumn(Class<T> clazz, String whereColumn, Object whereValue,
                                        String updateKey, Object value) {
        // The where value is an Object here, so it is bound as given instead of being wrapped in a
        // String array as in the other overloads.
        WhereBuilder where = WhereBuilder.create(clazz).where(whereColumn + "=?", new Object[]{whereValue});
        ColumnsValue columnsValue = new ColumnsValue(new String[]{updateKey},
                new Object[]{value});
        liteOrm.update(where, columnsValue, ConflictAlgorithm.Fail);
    }

    /**
     * 批量更新
     */
    public static <T> void updateAll(List<T> list) {
        liteOrm.update(list);
    }

    // Writes the current default locale into the database's android_metadata table.
    private static void updateLocale(Context context, String dbName) {
        // getDatabasePath only builds the path; the existence check keeps openDatabase, which is
        // not given a create flag, from failing on a missing file.
        String dbPath = context.getDatabasePath(dbName).getPath();
        if(!new File(dbPath).exists()){
            return;
        }
        // NO_LOCALIZED_COLLATORS opens the file without setting up locale collators, so opening it
        // does not itself read or write android_metadata.
        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(dbPath, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS, null);
        if(sqLiteDatabase==null){
            return;
        }
        try {
            String locale = Locale.getDefault().toString();
            ContentValues cv = new ContentValues();
            cv.put("locale", locale);
            // The locale!=? filter writes only when the value differs. With default zh_CN and a
            // stored en_US, the row becomes zh_CN; with zh_CN already stored, nothing is written.
            sqLiteDatabase.update("android_metadata", cv, "locale!=?", new String[]{locale});
        } catch (Exception e) {
            // Update failures are printed and dropped, so createDb still completes.
            e.printStackTrace();
        }finally {
            // Closes this separate handle whether or not the update threw.
            sqLiteDatabase.close();
        }
    }

}
