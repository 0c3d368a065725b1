/*
 * Exercises ImeDatabase under Robolectric: the Candidate and Phone rows bundled at creation, the
 * order that imported frequencies give outputs, and how an imported .cin table fills the saved
 * keynames and the outputs, from a bundled asset or from a file in the external files dir.
 */
package app.ime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImeDatabaseTest {
    private Context context;
    private ImeDatabase database;

    /**
     * Each test opens its own ImeDatabase on the application context before it runs.
     */
    @Before
    public void open() {
        context = RuntimeEnvironment.getApplication();
        database = new ImeDatabase(context);
        database.openDatabase();
    }

    // A table file in the external files dir takes the place of the bundled one.
    private void writeTable(String name, String text) throws Exception {
        // Only the first external files dir is written.
        FileWriter writer = new FileWriter(new File(ContextCompat.getExternalFilesDirs(context, null)[0], name));
        writer.write(text);
        writer.close();
    }

    @Test
    public void bundledRowsAreLoadedOnCreation() {
        assertArrayEquals(new String[]{"好", "們"}, database.findCandidates("你"));
        // Phone outputs come back in the asserted order, with 你 itself last.
        assertArrayEquals(new String[]{"擬", "妳", "你"}, database.findPhoneOutputs("你"));
    }

    @Test
    public void frequenciesOrderTheOutputs() {
        database.importCinTable("cangjie.cin");
        database.importFrequencies("frequency.txt");
        ArrayList outputs = new ArrayList();
        database.findOutputsByFrequency("a", outputs);
        assertEquals(Arrays.asList("日", "曰"), outputs);
    }

    @Test
    public void onlyTwoTokenLinesAreImportedAndAnEmptyTableKeepsInputDB() throws Exception {
        // Of the keyname lines only a's reaches the saved JSON, and of the chardef lines only a's
        // gives an output; b's three-token line adds none.
        writeTable("mine.cin", "%keyname begin\na 甲\nb 乙 丙\nc C\n%keyname end\n%chardef begin\na 甲\nb 乙 丙\n%chardef end\n");
        database.importCinTable("mine.cin");
        assertEquals("{\"a\":\"甲\"}", PreferenceManager.getDefaultSharedPreferences(context).getString("Keyname", null));
        assertArrayEquals(new String[]{"甲"}, database.findOutputs("a", false));
        assertEquals(0, database.findOutputs("b", false).length);

        // An empty file imports nothing, and the outputs of the previous import stay.
        writeTable("mine.cin", "");
        database.importCinTable("mine.cin");
        assertArrayEquals(new String[]{"甲"}, database.findOutputs("a", false));
    }
}
