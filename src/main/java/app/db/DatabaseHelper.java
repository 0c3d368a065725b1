package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Opens the dictionary database. When it is first created, the schema and the bundled Candidate and
 * Phone rows are read from the plain text assets under "db/".
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private Context context;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * Makes sure that the database exists with its tables and bundled rows before the first query.
     */
    public void initialize() {
        this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            for (String statement : readLines("db/schema.sql")) {
                db.execSQL(statement);
            }
            loadRows(db, "db/candidate.txt", "insert into Candidate (input, candidate, count) values (?, ?, ?)");
            loadRows(db, "db/phone.txt", "insert into Phone (phone, output, count) values (?, ?, ?)");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Each line holds the three values of one row, split on spaces.
    private void loadRows(SQLiteDatabase db, String assetName, String sql) throws IOException {
        for (String line : readLines(assetName)) {
            db.execSQL(sql, line.split(" "));
        }
    }

    private ArrayList<String> readLines(String assetName) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(this.context.getAssets().open(assetName), "UTF8"));
        ArrayList<String> lines = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            lines.add(line);
        }
        reader.close();
        return lines;
    }
}
