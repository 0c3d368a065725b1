/*
 * Wraps the keyboard's SQLite database. It fills InputDB from a .cin input-method table, applies
 * frequency counts from an asset file, and answers lookups against InputDB, Candidate and Phone.
 * openDatabase must run before any query or import, because every other method uses the handle it
 * sets; close releases that handle. A CIN import reads the whole source into memory and empties
 * InputDB. It then saves the keyname block as a JSON string in the default SharedPreferences and
 * inserts the chardef block into InputDB inside one transaction. Counters in InputDB and Candidate
 * are raised one at a time by reading the value and then updating it.
 */
package app.ime;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.db.DatabaseHelper;

public class ImeDatabase extends DatabaseHelper {
    private SQLiteDatabase database;
    private Context context;

    public ImeDatabase(Context context) {
        // Uses UrKeyboard.db at schema version 1; the database handle itself is only obtained
        // later, by openDatabase.
        super(context,"UrKeyboard.db", null, 1);
        this.initialize();
        this.context = context;
    }

    private void saveKeynames(HashMap keynames){
        //save Keynames into SharedPreferences here
        JSONObject keynameJson = new JSONObject(keynames);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("Keyname").commit();
            editor.putString("Keyname", keynameJson.toString());
            editor.commit();
        }
    }

    // Parses the lines of a .cin table: the %keyname block is saved to preferences,
    // the %chardef block is inserted into InputDB.
    private void importCinLines(String[] lines) {
        int length = lines.length;
        for (int i = 0; i < length; ++i) {
            // Matching is case-insensitive and by substring, so a line such as %KEYNAME BEGIN also
            // opens the block.
            if (lines[i].toLowerCase().contains("%keyname") && lines[i].toLowerCase().contains("begin")) {
                int j = i + 1;
                HashMap keynames = new HashMap();
                // The block ends at a line holding both %keyname and end; the j < length - 1 bound
                // means the source's last line is never read as an entry.
                while(j < length - 1 && (!lines[j].toLowerCase().contains("%keyname") || !lines[j].toLowerCase().contains("end"))) {
                    // Directive lines are skipped unless they also contain #.
                    if(lines[j].contains("%") && !lines[j].contains("#")){
                        ++j;
                        continue;
                    }
                    // Fields are split on spaces, asterisks or tabs, and the empty pieces left by
                    // runs of separators are dropped, so two tabs between fields still give two
                    // parts.
                    List<String> parts = new ArrayList(Arrays.asList(lines[j].trim().split("[ *\\t]")));
                    parts.removeAll(Arrays.asList(new String[]{null, ""}));
                    if(parts.size()==2){
                        String keyName = parts.get(0);
                        String value = parts.get(1);
                        // Values containing any ASCII letter are dropped, so only keys mapped to
                        // non-Latin text are saved.
                        boolean hasLetters = value.matches(".*[a-zA-Z]+.*");
                        if(!hasLetters){
                            keynames.put(keyName, value);
                        }
                    }
                    ++j;
                }
                saveKeynames(keynames);
            }
            if (lines[i].toLowerCase().contains("%chardef") && lines[i].toLowerCase().contains("begin")) {
                int j = i + 1;
                // All chardef rows go in one transaction, committed when the end line or the last
                // line of the source is reached.
                this.database.beginTransaction();
                while(j < length - 1 && (!lines[j].toLowerCase().contains("%chardef") || !lines[j].toLowerCase().contains("end"))) {
                    // Unlike the keyname block, any line containing % or # is skipped here.
                    if(lines[j].contains("%") || lines[j].contains("#")) {
                        ++j;
                        continue;
                    }
                    List<String> parts = new ArrayList(Arrays.asList(lines[j].trim().split("[ *\\t]")));
                    parts.removeAll(Collections.singleton(null));
                    parts.removeAll(Collections.singleton(""));

                    if (parts.size() == 2) {
                        // Keys are stored lowercased and outputs as written; for example, the line
                        // AB X becomes input ab and output X. Lines with other than two fields are
                        // ignored.
                        String input = parts.get(0).toLowerCase();
                        String output = parts.get(1);
                        ContentValues values = new ContentValues();
                        values.put("input", input);
                        values.put("output", output);
                        this.database.insert("InputDB", null, values);
                    }

                    ++j;
                }

                this.database.setTransactionSuccessful();
                this.database.endTransaction();
                // Parsing stops after the first chardef block, so a keyname block placed after it
                // is never read.
                break;
            }
        }

    }

    @Override
    public void close() {
        if (this.database != null) {
            this.database.close();
        }

    }

    public void incrementUserCount(String input, String candidate) {
        // Reads the current usercount for the pair and writes it back plus one. With no matching
        // row the value stays 0 and the update changes nothing. A read error is only logged, and 0
        // is then written.
        Cursor cursor = this.database.rawQuery("select usercount from Candidate where input = ? and candidate = ?", new String[]{input, candidate});

        int userCount = 0;
        try {
            if (cursor.moveToFirst()) {
                userCount = cursor.getInt(cursor.getColumnIndex("usercount")) + 1;
            }
        } catch (Exception e) {
            Log.d("Candidate:UserCount++", e.toString());
        } finally {
            cursor.close();
        }

        // Only the computed int goes into the SQL text; input and candidate are bound as
        // arguments.
        String sql = "update Candidate set usercount=" + userCount + " where input = ? and candidate = ?";
        this.database.execSQL(sql, new String[]{input, candidate});
    }

    public void incrementInputCount(String input, String output) {
        // Same read-then-update increment as incrementUserCount, applied to InputDB.count.
        Cursor cursor = this.database.rawQuery("select count from InputDB where input = ? and output= ?", new String[]{input, output});

        int count = 0;
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("count")) + 1;
            }
        } catch (Exception e) {
            Log.d("InputDB:Count++", e.toString());
        } finally {
            cursor.close();
        }

        String sql = "update InputDB set count=" + count + " where input = ? and output = ?";
        this.database.execSQL(sql, new String[]{input, output});
    }

    public void clearTable(String table) {
        // Removes all rows; importCinTable calls it on InputDB before a new table is parsed.
        String sql = "delete from " + table;
        this.database.execSQL(sql);
    }

    public String[] findOutputs(String input, boolean inputQuery) {
        Log.d("Database", "findDB:" + input + " easyinput:" + inputQuery);


        Cursor cursor;
        // Exact match by default. With inputQuery set, any input beginning with the given text
        // matches, so ab also finds abc, and % or _ inside input act as LIKE wildcards.
        if (!inputQuery) {
            cursor = this.database.rawQuery("select output from InputDB where input = ? ", new String[]{input});
        } else {
              cursor = this.database.rawQuery("select output from InputDB where input like ? ", new String[]{input + "%"});
        }




        ArrayList outputs = new ArrayList();

        try {
            if (cursor.moveToFirst()) {
                do {
                    outputs.add(cursor.getString(cursor.getColumnIndex("output")));
                } while(cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return (String[])outputs.toArray(new String[0]);
    }

    public void findOutputsByFrequency(String query, ArrayList outputs) {
        // Appends at most 20 outputs, highest count first, to the caller's list without clearing
        // it.
        Cursor cursor = this.database.rawQuery("select output,count from InputDB where input = ? order by count desc limit 20", new String[]{query});

        try {
            if (cursor.moveToFirst()) {
                do {
                    String output = cursor.getString(cursor.getColumnIndex("output"));
                    outputs.add(output);
                    Log.d("DBHelper", "findDBWithFrequency:" + query + " " + output);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

    }

    public int getCandidateCount(String input, String candidate) {
        // Returns the count of the first matching row, or -1 when there is none; the ordering
        // decides which row wins if the pair appears more than once.
        Cursor cursor = this.database.rawQuery("select count from Candidate where input = ? and candidate = ? order by usercount desc, count desc", new String[]{input, candidate});

        try {
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("count")) : -1;
        } finally {
            cursor.close();
        }
    }

    public String[] findCandidates(String input) {
        // Candidates the user picked more often come first, and count breaks ties.
        Cursor cursor = this.database.rawQuery("select candidate from Candidate where input = ? order by usercount desc, count desc", new String[]{input});
        ArrayList candidates = new ArrayList();

        try {
            if (cursor.moveToFirst()) {
                do {
                    candidates.add(cursor.getString(cursor.getColumnIndex("candidate")));
                } while(cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return (String[])candidates.toArray(new String[0]);
    }

    public String[] findPhoneOutputs(String output) {
        // Finds each phone of the given output, then gathers all outputs sharing each phone, in
        // ascending count order per phone. The given output itself is included, and an output
        // sharing two of those phones appears twice.
        Cursor phoneCursor = this.database.rawQuery("select phone from Phone where output = ? order by count", new String[]{output});
        ArrayList outputs = new ArrayList();

        try {
            if (phoneCursor.moveToFirst()) {
                do {
                    // This inner cursor is closed after each phone, so at most two cursors are
                    // open at once.
                    Cursor outputCursor = this.database.rawQuery("select output from Phone where phone = ? order by count", new String[]{phoneCursor.getString(phoneCursor.getColumnIndex("phone"))});

                    try {
                        if (outputCursor.moveToFirst()) {
                            do {
                                outputs.add(outputCursor.getString(outputCursor.getColumnIndex("output")));
                            } while(outputCursor.moveToNext());
                        }
                    } finally {
                        outputCursor.close();
                    }
                } while(phoneCursor.moveToNext());
            }
        } finally {
            phoneCursor.close();
        }

        return (String[])outputs.toArray(new String[0]);
    }

    public void openDatabase() {
        this.database = this.getWritableDatabase();
    }

    public void importFrequencies(String assetName) {
        AssetManager assets = this.context.getAssets();

        try {
            InputStream stream = assets.open(assetName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF8"));
            // All updates share one transaction, committed only when the end of the stream is
            // reached.
            this.database.beginTransaction();

            while(true) {
                String line;
                if ((line = reader.readLine()) == null) {
                    this.database.setTransactionSuccessful();
                    this.database.endTransaction();
                    reader.close();
                    break;
                }

                line = line.trim();
                // Each line holds an output and a count separated by one space. For example, X 500
                // sets count 500 on every InputDB row whose output is X, whatever its input. A
                // line with two spaces between fields splits into three parts and is skipped.
                String[] parts = line.split(" ");
                if (parts.length == 2) {
                    String sql = "update InputDB set count= ? where output = ?";
                    this.database.execSQL(sql, new String[]{parts[1], parts[0]});
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void importCinTable(String fileName) {
        try {
            // A file of this name in the app's first external files directory takes precedence
            // over the bundled asset under cin/.
            String path = ContextCompat.getExternalFilesDirs(this.context,null)[0].getAbsolutePath()+"/"+ fileName;
            File file = new File(path);
            BufferedReader reader;
            if (file.exists() && file.isFile()) {
                Log.d("InternalStorage","Internal Storage CIN File Exist!");
                FileInputStream fileStream = new FileInputStream(path);
                // This reader uses the platform default charset, while the asset branch reads
                // UTF-8.
                reader = new BufferedReader(new InputStreamReader(fileStream));
            } else {
                InputStream assetStream = this.context.getAssets().open("cin/" + fileName);
                reader = new BufferedReader(new InputStreamReader(assetStream, "UTF8"));
            }

            ArrayList lines = new ArrayList();

            String line;
            while((line = reader.readLine()) != null) {
                lines.add(line);
            }

            reader.close();
            // An empty source leaves InputDB as it was; otherwise the table is emptied before the
            // lines are parsed.
            if (lines.size() > 0) {
                this.clearTable("InputDB");
                this.importCinLines((String[])lines.toArray(new String[lines.size()]));
            }

        } catch (IOException e) {
            // A missing asset or a read failure is only printed, and InputDB stays unchanged
            // because clearing happens after reading.
            e.printStackTrace();
        }
    }
}
