/*
 * Lists the file names under the cin assets as rows of a SuggestionAdapter, which is handed this
 * activity so a chosen row can reach loadIme. loadIme opens its own ImeDatabase, imports the
 * chosen table and then frequency.txt, and closes the database before showing the toast.
 */
package com.zhihmeng.urkeyboard;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.ime.ImeDatabase;
import app.ime.SuggestionAdapter;

/**
 * Lists the bundled tables (assets/cin); a confirmed tap loads that table into the dictionary.
 */
public class ImeSelectorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ime_selector);
        ArrayList<String> tables = new ArrayList<>();
        try {
            // A failed listing is only printed, so the screen opens with no rows instead of
            // failing.
            tables.addAll(Arrays.asList(getAssets().list("cin")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        RecyclerView list = findViewById(R.id.tables);
        list.setAdapter(new SuggestionAdapter(this, tables, R.layout.table_row, this));
    }

    public void loadIme(String table) {
        ImeDatabase database = new ImeDatabase(this);
        database.openDatabase();
        database.importCinTable(table);
        // Whichever table is chosen, the same frequency.txt is imported right after it.
        database.importFrequencies("frequency.txt");
        database.close();
        Toast.makeText(this, table + " 載入完成", Toast.LENGTH_SHORT).show();
    }
}
