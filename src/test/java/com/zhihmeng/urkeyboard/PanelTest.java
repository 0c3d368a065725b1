/*
 * Checks the emoticon panels, the dark and day looks and the trial through Start under
 * Robolectric: panel lists are read from their bound rows, and the shown keyboard's mode from the
 * ModeKeyboard that the KeyboardView holds.
 */
package com.zhihmeng.urkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.KeyboardView;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.ime.CandidateView;
import app.ime.KeyboardMode;
import app.ime.ModeKeyboard;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    private Context context = RuntimeEnvironment.getApplication();

    /**
     * Assumes a plain color background; any other drawable fails the cast.
     */
    private int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private KeyboardMode mode(Start ime) {
        return ((ModeKeyboard) ((KeyboardView) ime.input.findViewById(R.id.keyboard)).getKeyboard()).mode;
    }

    @Test
    public void emoticonPanelsShowCategoriesAndCommitItems() throws Exception {
        // No table is loaded; the panels and mode keys need none.
        Start ime = new Start().open(null);
        ime.tap("繪");
        // 繪 opens the emoji panel: categories are the first word of each row, items the rest of
        // the first row.
        assertEquals(Arrays.asList("表情", "動物", "食物"), ime.rows(R.id.categories));
        assertEquals(Arrays.asList("😀", "😂", "😍", "😭"), ime.rows(R.id.items));
        ime.tap("動物");
        assertEquals(Arrays.asList("🐶", "🐱", "🐼"), ime.rows(R.id.items));
        ime.tap("🐱");
        assertEquals("🐱", ime.text());
        // 顏 is a different mode, so setMode builds a new category adapter.
        ime.tap("顏");
        assertEquals(Arrays.asList("開心", "難過"), ime.rows(R.id.categories));
    }

    @Test
    public void darkModePreferencePicksTheLook() throws Exception {
        // Dark is the default while the preference is unset.
        assertEquals(context.getColor(R.color.candidate_background_night), background(new CandidateView(context)));
        Start ime = new Start().open(null);
        ime.tap("繪");
        assertEquals(context.getColor(R.color.candidate_background_night), background(Start.row(ime.input.findViewById(R.id.categories), 0)));

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.pf_key_darkmode), false).commit();
        assertEquals(context.getColor(R.color.candidate_background), background(new CandidateView(context)));
        // Going through 中 makes 繪 a mode change again, so setMode rebuilds the category rows with
        // the day layout instead of keeping the night adapter.
        ime.tap("中");
        ime.tap("繪");
        RecyclerView categories = ime.input.findViewById(R.id.categories);
        assertEquals(context.getColor(R.color.key_background), background(Start.row(categories, 0)));

        // The settings screen offers the same preference key as a switch.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(settings.findPreference(context.getString(R.string.pf_key_darkmode)) instanceof SwitchPreference);
    }

    @Test
    public void trialStartTypes() throws Exception {
        // A fresh FirstStart puts the keyboard in CHINESE mode; code ab offers 明, which a tap
        // commits.
        Start ime = new Start().open("cangjie.cin");
        assertEquals(KeyboardMode.CHINESE, mode(ime));
        ime.tap("a");
        ime.tap("b");
        ime.tap("明");
        assertEquals("明", ime.text());
    }

    @Test
    public void expiredTrialShowsOnlyTheTrialKeyboard() throws Exception {
        long days31 = 31L * 24 * 60 * 60 * 1000;
        // 31 days is past the 30-day TRIAL_PERIOD; SoftKeyboard.onCreate keeps a FirstStart that
        // is already set.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("FirstStart", System.currentTimeMillis() - days31).commit();
        Start ime = new Start().open("cangjie.cin");
        assertEquals(KeyboardMode.TRIAL_EXPIRED, mode(ime));
        ime.tap("中");
        assertEquals(KeyboardMode.TRIAL_EXPIRED, mode(ime));
        // onKey commits nothing while the mode is TRIAL_EXPIRED.
        ime.tap("試用期已過，請購買完整版");
        assertEquals("", ime.text());
    }
}
