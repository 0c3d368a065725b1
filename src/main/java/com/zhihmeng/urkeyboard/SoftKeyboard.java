package com.zhihmeng.urkeyboard;

import android.content.SharedPreferences;
import android.icu.text.Transliterator;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;

import app.billing.Billing;
import app.ime.CandidateAdapter;
import app.ime.CandidateView;
import app.ime.Graph;
import app.ime.ImeDatabase;
import app.ime.KeyboardMode;
import app.ime.ModeKeyboard;
import app.ime.SuggestionState;
import app.ime.WordSetHolder;

/**
 * The input method. In CHINESE mode keys build the typed code and the candidate strip shows the
 * code, then its outputs; an empty strip shows the function keys.
 */
public class SoftKeyboard extends InputMethodService implements KeyboardView.OnKeyboardActionListener {
    private static final long TRIAL_PERIOD = 30L * 24 * 60 * 60 * 1000;

    private ImeDatabase database;
    private SharedPreferences prefs;
    private KeyboardView keyboardView;
    private View emoticonPanel;
    private RecyclerView categoryList;
    private RecyclerView itemList;
    private CandidateView candidateView;
    private EnumMap<KeyboardMode, ModeKeyboard> keyboards = new EnumMap<>(KeyboardMode.class);
    private KeyboardMode mode = KeyboardMode.CHINESE;
    private StringBuilder code = new StringBuilder();
    // What the strip shows, unconverted, so an index picks the right item.
    private ArrayList<String> candidates = new ArrayList<>();
    // The committed word whose associated words the strip shows, else null.
    private String associatedWith;
    private boolean simplifiedOutput;
    private boolean phraseMode;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.contains("FirstStart")) {
            prefs.edit().putLong("FirstStart", System.currentTimeMillis()).apply();
        }
        database = new ImeDatabase(this);
        database.openDatabase();
    }

    @Override
    public View onCreateInputView() {
        View input = getLayoutInflater().inflate(R.layout.input, null);
        keyboardView = input.findViewById(R.id.keyboard);
        keyboardView.setOnKeyboardActionListener(this);
        emoticonPanel = input.findViewById(R.id.emoticon_panel);
        categoryList = input.findViewById(R.id.categories);
        itemList = input.findViewById(R.id.items);
        addKeyboard(R.xml.qwerty, KeyboardMode.CHINESE);
        addKeyboard(R.xml.qwerty, KeyboardMode.ENGLISH);
        addKeyboard(R.xml.symbols, KeyboardMode.SYMBOLS);
        addKeyboard(R.xml.trial_expired, KeyboardMode.TRIAL_EXPIRED);
        return input;
    }

    private void addKeyboard(int layout, KeyboardMode mode) {
        ModeKeyboard keyboard = new ModeKeyboard(this, layout);
        keyboard.setMode(mode);
        keyboards.put(mode, keyboard);
    }

    @Override
    public View onCreateCandidatesView() {
        candidateView = new CandidateView(this);
        candidateView.setService(this);
        candidateView.setFunctionList(getResources().getStringArray(R.array.function_keys));
        return candidateView;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // The keynames of the table loaded last, saved by ImeDatabase as JSON.
        HashMap<String, String> keynames = new HashMap<>();
        try {
            JSONObject json = new JSONObject(prefs.getString("Keyname", "{}"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                keynames.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        candidateView.setKeynameHashMap(keynames);
        candidateView.setKeynameConversion(true);
        setCandidatesViewShown(true);
        code.setLength(0);
        showCandidates(new ArrayList<>());
        setMode(isTrialExpired() ? KeyboardMode.TRIAL_EXPIRED : KeyboardMode.CHINESE, 0);
    }

    private void showCandidates(ArrayList<String> list) {
        candidates = list;
        candidateView.setSuggestions(list, false, false);
    }

    /**
     * The typed code first, then its outputs, most used first. A code with no output of its own
     * is offered as a phrase of codes that have outputs.
     */
    private void updateCandidates() {
        ArrayList<String> list = new ArrayList<>();
        String typed = code.toString();
        if (typed.length() > 0) {
            list.add(typed);
            database.findOutputsByFrequency(typed, list);
            String phrase = list.size() == 1 ? findPhrase(typed) : null;
            if (phrase != null) {
                list.add(phrase);
            }
        }
        associatedWith = null;
        showCandidates(list);
    }

    /**
     * Splits the code into codes that have outputs; the split with the lowest weight gives the
     * phrase, the first output of each code joined. Null when no split covers the code.
     */
    private String findPhrase(String typed) {
        int n = typed.length();
        Graph graph = new Graph();
        for (int i = 0; i <= n; i++) {
            graph.addNode(i);
        }
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j <= n; j++) {
                String[] outputs = database.findOutputs(typed.substring(i, j), false);
                if (outputs.length > 0) {
                    graph.addEdge(i, j, new SuggestionState(i, j, 0, outputs));
                }
            }
        }
        ArrayList paths = new ArrayList();
        graph.collectPaths(paths, n);
        graph.computeWeights(paths);
        WordSetHolder best = null;
        for (Object path : paths) {
            if (best == null || ((WordSetHolder) path).getCount() < best.getCount()) {
                best = (WordSetHolder) path;
            }
        }
        if (best == null) {
            return null;
        }
        StringBuilder phrase = new StringBuilder();
        for (Object word : best.getWords()) {
            phrase.append(((SuggestionState) word).getItems()[0]);
        }
        return phrase.toString();
    }

    public void pickCandidate(int index) {
        String picked = candidates.get(index);
        if (code.length() > 0) {
            database.incrementInputCount(code.toString(), picked);
            // With phrase mode on, an output is not committed: the outputs of its sound are shown.
            String[] sameSound = phraseMode && index > 0 ? database.findPhoneOutputs(picked) : new String[0];
            if (sameSound.length > 0) {
                code.setLength(0);
                associatedWith = null;
                showCandidates(new ArrayList<>(Arrays.asList(sameSound)));
                return;
            }
        } else if (associatedWith != null) {
            database.incrementUserCount(associatedWith, picked);
        }
        commitCandidate(picked);
    }

    /**
     * Commits the text, in simplified characters while that output is on, and offers the words
     * that follow it.
     */
    public void commitCandidate(String text) {
        getCurrentInputConnection().commitText(simplifiedOutput ? Transliterator.getInstance("Hant-Hans").transliterate(text) : text, 1);
        code.setLength(0);
        associatedWith = text;
        showCandidates(new ArrayList<>(Arrays.asList(database.findCandidates(text))));
    }

    /**
     * Shows the keyboard tagged with the mode, or for an emoticon mode the panel of its
     * categories and the items of the given one. Leaves the strip alone.
     */
    public void setMode(KeyboardMode mode, int category) {
        int panel = mode == KeyboardMode.EMOJI ? R.array.emoji : mode == KeyboardMode.KAOMOJI ? R.array.kaomoji : mode == KeyboardMode.SYMBOLJI ? R.array.symbolji : 0;
        boolean modeChanged = mode != this.mode;
        this.mode = mode;
        keyboardView.setVisibility(panel == 0 ? View.VISIBLE : View.GONE);
        emoticonPanel.setVisibility(panel == 0 ? View.GONE : View.VISIBLE);
        if (panel == 0) {
            keyboardView.setKeyboard(keyboards.get(mode));
            return;
        }
        boolean night = prefs.getBoolean(getString(R.string.pf_key_darkmode), true);
        String[] rows = getResources().getStringArray(panel);
        // The category row keeps its adapter within a mode, so the adapter's highlight stays.
        if (modeChanged || categoryList.getAdapter() == null) {
            ArrayList<String> names = new ArrayList<>();
            for (String row : rows) {
                names.add(row.split(" ")[0]);
            }
            categoryList.setAdapter(new CandidateAdapter(this, names, night ? R.layout.emoticon_category_row_layout_night : R.layout.emoticon_category_row_layout, this));
        }
        ArrayList<String> items = new ArrayList<>(Arrays.asList(rows[category].split(" ")));
        items.remove(0);
        itemList.setAdapter(new CandidateAdapter(this, items, night ? R.layout.emoticon_content_row_layout_night : R.layout.emoticon_content_row_layout, this));
    }

    public KeyboardMode getMode() {
        return mode;
    }

    public boolean isSimplifiedOutput() {
        return simplifiedOutput;
    }

    public void setSimplifiedOutput(boolean simplifiedOutput) {
        this.simplifiedOutput = simplifiedOutput;
    }

    public void setPhraseMode(boolean phraseMode) {
        this.phraseMode = phraseMode;
    }

    /**
     * The trial runs TRIAL_PERIOD from the keyboard's first start, unless the app is purchased.
     */
    public boolean isTrialExpired() {
        return !isPurchased() && System.currentTimeMillis() - prefs.getLong("FirstStart", 0) > TRIAL_PERIOD;
    }

    public boolean isPurchased() {
        return Billing.isPurchased();
    }

    public void hideKeyboardAndReset() {
        code.setLength(0);
        requestHideSelf(0);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (primaryCode == Keyboard.KEYCODE_DELETE && code.length() > 0) {
            code.setLength(code.length() - 1);
            updateCandidates();
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            getCurrentInputConnection().deleteSurroundingText(1, 0);
        } else if (mode == KeyboardMode.CHINESE && primaryCode == ' ' && code.length() > 0) {
            pickCandidate(candidates.size() > 1 ? 1 : 0);
        } else if (mode == KeyboardMode.CHINESE && primaryCode != ' ') {
            code.append((char) primaryCode);
            updateCandidates();
        } else if (mode != KeyboardMode.TRIAL_EXPIRED) {
            getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
