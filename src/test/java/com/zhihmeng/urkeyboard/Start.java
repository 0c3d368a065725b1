package com.zhihmeng.urkeyboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.ime.CandidateView;

/**
 * The program's start under Robolectric, which stands in for Android here; the tests tap through
 * it too. It loads the table named by -Dtable through ImeSelectorActivity's dialog, starts
 * SoftKeyboard with an editor attached, then taps each of -Dtaps (split on spaces): a key by its
 * label, an item of the candidate strip or of the emoticon panel by its text; "clip=TEXT" puts
 * TEXT on the clipboard first. After each tap it prints the strip, the panel and the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    SoftKeyboard keyboard;
    EditText editor;
    View input;
    CandidateView strip;

    public static void main(String[] args) {
        JUnitCore.main(Start.class.getName());
    }

    @Test
    public void run() throws Exception {
        open(System.getProperty("table"));
        for (String what : System.getProperty("taps").split(" ")) {
            tap(what);
            System.out.println(what + " -> strip " + strip() + " panel " + rows(R.id.categories) + rows(R.id.items)
                    + " editor \"" + editor.getText() + "\"");
        }
    }

    /** Loads the table, if one is named, as a user does on the table screen; then starts the keyboard as the host does. */
    Start open(String table) throws Exception {
        if (table != null) {
            ImeSelectorActivity activity = Robolectric.buildActivity(ImeSelectorActivity.class).setup().get();
            RecyclerView tables = activity.findViewById(R.id.tables);
            for (int i = 0; i < tables.getAdapter().getItemCount(); i++) {
                View row = row(tables, i);
                if (((TextView) row.findViewById(R.id.name)).getText().equals(table)) {
                    row.performClick();
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
            }
        }
        keyboard = Robolectric.setupService(SoftKeyboard.class);
        editor = new EditText(keyboard);
        EditorInfo info = new EditorInfo();
        keyboard.onCreateInputMethodInterface().startInput(editor.onCreateInputConnection(info), info);
        // The host has been asked to show the keyboard; its window itself can't be shown here.
        Field requested = InputMethodService.class.getDeclaredField("mShowInputRequested");
        requested.setAccessible(true);
        requested.set(keyboard, true);
        input = keyboard.onCreateInputView();
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(input);
        strip = (CandidateView) keyboard.onCreateCandidatesView();
        keyboard.onStartInputView(info, false);
        return this;
    }

    static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    void tap(String what) throws Exception {
        if (what.startsWith("clip=")) {
            ((ClipboardManager) keyboard.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, what.substring(5)));
            return;
        }
        KeyboardView keys = input.findViewById(R.id.keyboard);
        for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
            if (keys.getVisibility() == View.VISIBLE && what.equals(key.label)) {
                keys.setPreviewEnabled(false);
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    keys.onTouchEvent(MotionEvent.obtain(0, 0, action, key.x + key.width / 2f, key.y + key.height / 2f, 0));
                }
                return;
            }
        }
        int index = strip().indexOf(what);
        if (index >= 0) {
            strip.selectAtX(offsets()[index] + 1);
            return;
        }
        for (int id : new int[]{R.id.categories, R.id.items}) {
            index = rows(id).indexOf(what);
            if (index >= 0) {
                row(input.findViewById(id), index).performClick();
                return;
            }
        }
        throw new IllegalArgumentException("nothing to tap: " + what);
    }

    /** The strip's items as it shows them. */
    List<String> strip() throws Exception {
        return (List<String>) field("suggestions");
    }

    int[] offsets() throws Exception {
        return (int[]) field("itemOffsets");
    }

    private Object field(String name) throws Exception {
        Field field = CandidateView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(strip);
    }

    /** The items of a list of the emoticon panel, while it shows. */
    List<String> rows(int id) {
        RecyclerView list = input.findViewById(id);
        List<String> texts = new ArrayList<>();
        for (int i = 0; input.findViewById(R.id.emoticon_panel).getVisibility() == View.VISIBLE && i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(R.id.content)).getText().toString());
        }
        return texts;
    }

    String text() {
        return editor.getText().toString();
    }
}
