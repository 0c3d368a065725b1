/*
 * Drives SoftKeyboard end to end through Start with cangjie.cin loaded, tapping keys by label and
 * strip items by their text, then checks the strip and the editor's text.
 */
package com.zhihmeng.urkeyboard;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.ime.ImeDatabase;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    private Start typed(String... taps) throws Exception {
        Start ime = new Start().open("cangjie.cin");
        for (String tap : taps) {
            ime.tap(tap);
        }
        return ime;
    }

    @Test
    public void typedCodeShowsItsOutputsAndATapCommitsAndCountsOne() throws Exception {
        Start ime = typed("o", "n", "f");
        // The strip shows the code through the saved keynames, then its one output.
        assertEquals(Arrays.asList("人弓火", "你"), ime.strip());
        ime.tap("你");
        assertEquals("你", ime.text());
        // The count for onf and 你 rises by one, to 9, after the single pick.
        assertEquals(9, DatabaseUtils.longForQuery(new ImeDatabase(ime.keyboard).getReadableDatabase(),
                "select count from InputDB where input = ? and output = ?", new String[]{"onf", "你"}));
    }

    @Test
    public void dragThroughTheTopEdgePicksTheOutputUnderTheFingerOnce() throws Exception {
        Start ime = typed("o", "n", "f");
        // One pixel past item 1's left offset, so the touches land on 你.
        float x = ime.offsets()[1] + 1;
        ime.strip.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 2, 0));
        ime.strip.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 0, 0));
        assertEquals("你", ime.text());
        // Moving further up and lifting must not commit the item a second time.
        ime.strip.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, -1, 0));
        ime.strip.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, -1, 0));
        assertEquals("你", ime.text());
    }

    @Test
    public void spacePicksTheFirstOutputAndDeleteShortensTheCode() throws Exception {
        // Space picks 日 at index 1 for code a; then on followed by ⌫ leaves code o, whose strip is
        // its keyname and its output.
        Start ime = typed("a", "space", "o", "n", "⌫");
        assertEquals("日", ime.text());
        assertEquals(Arrays.asList("人", "人"), ime.strip());
        // The first ⌫ empties the code; the second, with no code left, deletes the committed 日
        // from the editor.
        ime.tap("⌫");
        ime.tap("⌫");
        assertEquals("", ime.text());
    }

    @Test
    public void englishAndSymbolKeysCommitTheirCharacter() throws Exception {
        assertEquals("q1", typed("英", "q", "符", "1").text());
    }

    @Test
    public void pasteCommitsPlainTextOnly() throws Exception {
        // With an empty clipboard 貼 commits nothing.
        Start ime = typed("貼");
        assertEquals("", ime.text());
        ime.tap("clip=測試");
        ime.tap("貼");
        assertEquals("測試", ime.text());
    }

    @Test
    public void codeWithoutOutputIsOfferedAsAPhrase() throws Exception {
        // onfvnd has no output, so after the code the strip offers the phrase joined from the
        // first outputs of its split.
        Start ime = typed("o", "n", "f", "v", "n", "d");
        assertEquals("你好", ime.strip().get(1));
        ime.tap("你好");
        assertEquals("你好", ime.text());
    }

    @Test
    public void associatedWordsFollowACommitAndPicksRaiseThem() throws Exception {
        Start ime = typed("o", "n", "f", "你");
        assertEquals(Arrays.asList("好", "們"), ime.strip());
        // Picking 們 with no code counts it for 你, so the next commit of 你 lists 們 first.
        ime.tap("們");
        assertEquals("你們", ime.text());
        for (String tap : new String[]{"o", "n", "f", "你"}) {
            ime.tap(tap);
        }
        assertEquals(Arrays.asList("們", "好"), ime.strip());
    }

    @Test
    public void simplifiedOutputCommitsSimplifiedCharacters() throws Exception {
        assertEquals("们", typed("簡", "o", "a", "n", "們").text());
    }

    @Test
    public void sameSoundShowsTheOutputsOfItsSound() throws Exception {
        // In phrase mode picking 你 commits nothing and shows the outputs sharing its sound; 妳 is
        // then picked with no code, so it commits.
        Start ime = typed("同", "o", "n", "f", "你");
        assertEquals(Arrays.asList("擬", "妳", "你"), ime.strip());
        assertEquals("", ime.text());
        ime.tap("妳");
        assertEquals("妳", ime.text());
    }
}
