/*
 * Checks under Robolectric that choosing a table on the selector screen waits for a confirmation
 * dialog. Each test builds the activity and taps a row through tapTable, which returns the dialog.
 * It then presses a button and idles the main looper, and reads lookups back through outputs on a
 * newly opened ImeDatabase. Confirming should load lookups and save the Keyname preference;
 * cancelling should leave both empty.
 */
package com.zhihmeng.urkeyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.ime.ImeDatabase;

@RunWith(RobolectricTestRunner.class)
public class TableScreenTest {

    private AlertDialog tapTable(ImeSelectorActivity activity, int position) {
        RecyclerView tables = activity.findViewById(R.id.tables);
        Start.row(tables, position).performClick();
        // The latest dialog is the one this tap just opened; the cast expects an androidx
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String[] outputs(ImeSelectorActivity activity, String code) {
        ImeDatabase database = new ImeDatabase(activity);
        database.openDatabase();
        return database.findOutputs(code, false);
    }

    @Test
    public void confirmedTapLoadsTheTable() throws Exception {
        ImeSelectorActivity activity = Robolectric.buildActivity(ImeSelectorActivity.class).setup().get();
        RecyclerView tables = activity.findViewById(R.id.tables);
        assertEquals(2, tables.getAdapter().getItemCount());
        // Row 0 is the table loaded below, whose prompt names cangjie.cin; row 1 is zhuyin.cin.
        assertEquals("zhuyin.cin", ((TextView) Start.row(tables, 1).findViewById(R.id.name)).getText().toString());

        AlertDialog dialog = tapTable(activity, 0);
        assertEquals("確定載入cangjie.cin？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-looper tasks so work posted by the button finishes before the database
        // and preferences are read.
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[]{"你"}, outputs(activity, "onf"));
        String keynames = PreferenceManager.getDefaultSharedPreferences(activity).getString("Keyname", null);
        // Keyname is saved as a JSON object mapping each key to its name, here "o" to "人".
        assertEquals("人", new JSONObject(keynames).getString("o"));
    }

    @Test
    public void cancelLoadsNothing() {
        ImeSelectorActivity activity = Robolectric.buildActivity(ImeSelectorActivity.class).setup().get();
        tapTable(activity, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // An unloaded table yields an empty array for the code, not null.
        assertEquals(0, outputs(activity, "onf").length);
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("Keyname", null));
    }
}
