/*
 * Gives access to a local SQLite table of provinces, cities and districts. open creates the
 * database on first use, and creating it fills the table from a CSV asset. open must be called
 * before select or selectByParent, because both use the open handle; close releases the handle,
 * and a later open reopens it. Rows point to their parent through the parent column, so passing a
 * province's tid to selectByParent returns its cities.
 */
package pts.lianshangpintai.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 本地省市区表（列：_id, tid, name, parent；省份的parent为"0"），
 * 创建数据库时从 assets/pts_city.csv（tid,name,parent）导入
 */
public class CityDBAdapter {
    private final Context context;
    private final String dbName;
    private final String table;
    private SQLiteDatabase db;

    public CityDBAdapter(Context context, String dbName, String table) {
        this.context = context;
        this.dbName = dbName;
        this.table = table;
    }

    // 已打开时直接复用
    public void open() {
        if (db == null || !db.isOpen()) {
            // getWritableDatabase runs onCreate only when the database does not exist yet, so the
            // CSV import happens once per install.
            db = new CityOpenHelper().getWritableDatabase();
        }
    }

    public Cursor select(String tid) {
        // The table name is joined into the SQL because identifiers cannot be bound; the tid value
        // itself is bound as a parameter.
        return db.rawQuery("SELECT * FROM " + table + " WHERE tid = ?", new String[]{tid});
    }

    // 下级地区，按编号排序
    public Cursor selectByParent(String parent) {
        // tid is TEXT, so ORDER BY compares strings: "10" sorts before "9".
        return db.rawQuery("SELECT * FROM " + table + " WHERE parent = ? ORDER BY tid", new String[]{parent});
    }

    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    private class CityOpenHelper extends SQLiteOpenHelper {

        CityOpenHelper() {
            // Uses the outer dbName and version 1, with no cursor factory.
            super(context, dbName, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            database.execSQL("CREATE TABLE " + table
                    + " (_id INTEGER PRIMARY KEY, tid TEXT, name TEXT, parent TEXT)");
            SQLiteStatement insert = database.compileStatement(
                    "INSERT INTO " + table + " (tid, name, parent) VALUES (?, ?, ?)");
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        context.getAssets().open("pts_city.csv"), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines that do not split into exactly three fields are skipped without
                    // notice. Examples are blank lines, names that contain a comma, and "a,b,"
                    // (split drops the trailing empty field, leaving two).
                    String[] row = line.trim().split(",");
                    if (row.length == 3) {
                        insert.bindString(1, row[0]);
                        insert.bindString(2, row[1]);
                        insert.bindString(3, row[2]);
                        // The same compiled statement is reused for every row, and each row's
                        // bindings overwrite the previous ones.
                        insert.executeInsert();
                    }
                }
                reader.close();
            } catch (IOException e) {
                // An asset that is missing or unreadable becomes an unchecked exception that
                // propagates out of open.
                throw new IllegalStateException("pts_city.csv", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        }
    }
}
