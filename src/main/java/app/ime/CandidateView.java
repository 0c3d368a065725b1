/*
 * Horizontal strip of candidate strings for the input method, drawn as side-by-side cells whose
 * widths come from measured text. draw does both painting and layout: called with a null canvas
 * from setSuggestions and selectAtX, it only fills itemOffsets, itemWidths and contentWidth, and
 * hit-tests touchX to set selectedIndex. Touches go through the GestureDetector for dragging and
 * through onTouchEvent for taps, which end in selectAtX and then either a pick on the SoftKeyboard
 * or handleFunctionKey. An empty suggestion list switches to function mode, where the function key
 * labels become the cells. setService and setFunctionList must be called before suggestions or
 * taps arrive, since those paths use keyboard and functionKeys.
 */
package app.ime;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zhihmeng.urkeyboard.R;
import com.zhihmeng.urkeyboard.SoftKeyboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CandidateView extends View {

    /**
     * Marks touchX as holding no pending press.
     */
    private static final int OUT_OF_BOUNDS = -1;
    /**
     * Shared empty list that clearSuggestions installs, so draw sees zero items rather than null.
     */
    private static final ArrayList emptyList = new ArrayList();
    private Rect padding;
    private GestureDetector gestureDetector;
    private ArrayList suggestions;
    private SoftKeyboard keyboard = null;
    private Context context;
    /**
     * Index of the cell last hit by touchX in draw; -1 after clearSuggestions, and not reset when
     * a later hit test misses.
     */
    private int selectedIndex;
    /**
     * View-relative x of a press still to be hit-tested; draw adds getScrollX to compare it with
     * content offsets.
     */
    private int touchX = OUT_OF_BOUNDS;
    private Drawable highlight;
    private Paint paint;
    private boolean showExtra;
    /**
     * True while the finger is down or dragging; draw skips the hit test while it is set, so a
     * drag never selects.
     */
    private boolean scrolling;
    /**
     * Scroll x that animateScroll steps toward; onScroll and setSuggestions set it equal to the
     * current scroll so no animation runs.
     */
    private int scrollTarget;
    /**
     * Filled by draw; the size 50 matches the cap in getSuggestionsSize, so the loop index stays
     * in range.
     */
    private int[] itemWidths = new int[50]; // items number set to 50
    private int[] itemOffsets = new int[50];
    private int verticalPadding;
	/**
	 * Total width of all cells from the last draw, reset to 0 at its start; used as the scroll
	 * range and as the right-hand limit in onScroll.
	 */
	private int contentWidth;
	private String[] functionKeys;
	/**
	 * Cell highlighted in function mode; set by a hit in draw or by handleFunctionKey.
	 */
	private int functionIndex;
	private boolean functionMode = false;
	private boolean pending = false;
	/**
	 * Maps single-character strings to replacement text for the first suggestion when
	 * convertKeyNames is on.
	 */
	private HashMap keyNameMap = new HashMap();
    private boolean convertKeyNames = false;
	private float downX;
	private float downY;
    private int otherColor;
	private int recommendedColor;
	private int normalColor;

	/**
	 * Euclidean distance between two points, converted to dp so the tap threshold in onTouchEvent
	 * does not depend on screen density; for example 30 px at density 2 gives 15 dp.
	 */
	private float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return toDp((float)Math.sqrt(x * x + y * y));
    }


    /**
     * Position of str in functionKeys, or 0 when it is absent, so an unknown label highlights the
     * first cell.
     */
    private int indexOfFunctionKey(String str) {
        for (int i=0;i < functionKeys.length;i++) {
            if (functionKeys[i].equals(str))
                return i;
        }
        return 0;
    }

    private float toDp(float pixel) {
        return pixel / context.getResources().getDisplayMetrics().density;
    }


    /**
     * Clears the pending press and redraws; the next draw then has nothing to hit-test, so a press
     * highlight shows for a single frame.
     */
    private void resetPress() {
        touchX=OUT_OF_BOUNDS;
        invalidate();
    }

    /**
     * Moves the scroll position 20 px toward scrollTarget per call and snaps to it when the step
     * would pass it; from 0 to 50 it goes 20, 40, then 50. draw calls this while the two differ
     * and invalidate triggers the next draw, so the steps repeat frame by frame.
     */
    private void animateScroll() {
        int currentX=getScrollX();
        int newX=(scrollTarget > currentX)?(currentX+20):(currentX-20);
        boolean reached=(scrollTarget > currentX)?(newX >= scrollTarget):(newX <= scrollTarget);
        if (reached) {
            newX=scrollTarget;
            requestLayout(); // to initial the scrolling detection when scroll ends
        }
        scrollTo(newX, getScrollY());
        invalidate();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return contentWidth;
    }

    public CandidateView(Context c) {
        super(c);
        context=c;
        highlight=androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), android.R.drawable.list_selector_background, null);
        // Forces the pressed and focused states so the list selector always paints as a press
        // highlight.
        highlight.setState(new int[]{
                android.R.attr.state_enabled,
                android.R.attr.state_focused,
                android.R.attr.state_window_focused,
                android.R.attr.state_pressed
        });

        Resources res=context.getResources();

        // Dark mode follows the preference
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int mode;
        // Dark mode defaults to on when the preference has never been set; mode only chooses which
        // colour set the switch below loads.
        if (prefs.getBoolean(getResources().getString(R.string.pf_key_darkmode), true)) {
            mode = Configuration.UI_MODE_NIGHT_YES;
        } else {
            mode = Configuration.UI_MODE_NIGHT_NO;
        }
        switch (mode) {
            case Configuration.UI_MODE_NIGHT_NO:
                setBackgroundColor(androidx.core.content.res.ResourcesCompat.getColor(res, R.color.candidate_background, null));
                normalColor = androidx.core.content.res.ResourcesCompat.getColor(res, R.color.candidate_normal, null);
                recommendedColor = androidx.core.content.res.ResourcesCompat.getColor(res, R.color.candidate_recommended, null);
                otherColor = androidx.core.content.res.ResourcesCompat.getColor(res, R.color.candidate_other, null);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                setBackgroundColor(androidx.core.content.res.ResourcesCompat.getColor(res, R.color.candidate_background_night, null));
                normalColor = androidx.core.content.res.ResourcesCompat.getColor(res, R.color.candidate_normal_night, null);
                recommendedColor = androidx.core.content.res.ResourcesCompat.getColor(res, R.color.candidate_recommended_night, null);
                otherColor = androidx.core.content.res.ResourcesCompat.getColor(res, R.color.candidate_other_night, null);
                break;
        }
        verticalPadding=res.getDimensionPixelSize(R.dimen.candidate_vertical_padding);

        paint=new Paint();
        paint.setColor(normalColor);
        paint.setAntiAlias(true);
        paint.setTextSize(res.getDimensionPixelSize(R.dimen.candidate_font_height));
        paint.setStrokeWidth(0);

        // Dragging scrolls the strip directly: distanceX is the finger movement since the previous
        // event, the result is clamped at 0 on the left, and a step that would show past
        // contentWidth is undone. scrollTarget gets the same value so draw does not animate back.
        gestureDetector=new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrolling=true;
                int sx=(int)(getScrollX()+distanceX);
                if (sx < 0) sx=0;
                if ((getWidth()+sx) > contentWidth)
                    sx=(int)(sx-distanceX);
                scrollTo(scrollTarget=sx, getScrollY());
                invalidate();
                return true;
            }
        });
        setHorizontalFadingEdgeEnabled(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Empties the strip and drops any pending press and selection; setSuggestions calls this
     * before installing a new list.
     */
    public void clearSuggestions() {
        suggestions=emptyList;
        touchX=OUT_OF_BOUNDS;
        selectedIndex=-1;
        invalidate();
    }


    @Override
    public void draw(Canvas canvas) {
        // canvas is null when called from setSuggestions or selectAtX to compute layout and the
        // hit test without painting; super.draw needs a real canvas.
        if (canvas != null) {
            super.draw(canvas);
        }
        contentWidth = 0;
        if (suggestions == null) return;
        // Background padding is read once and cached; its top is where highlights and separators
        // start.
        if (padding == null) {
            padding = new Rect(0, 0, 0, 0);
            if (getBackground() != null) {
                getBackground().getPadding(padding);
            }
        }
        int x = 0;
        int count = getSuggestionsSize();
        int height = getHeight();
        Rect bgPadding = this.padding;
        int selectedX = this.touchX;
        int scrollX = getScrollX();
        boolean scrollingLoc = this.scrolling;
        // Baseline that centres the text vertically; ascent is negative, so with height 100, text
        // size 40 and ascent -37 the baseline is 30 + 37 = 67.
        int y=(int)(((height - paint.getTextSize())/2.0f)-paint.ascent());
        for (int i = 0; i < count; i++) {
            String strPhrase = (String) suggestions.get(i);
            // Each cell is the text width plus 120 px, 60 on each side, matching the x + 60 text
            // origin below.
            int wordWidth = (int)paint.measureText(strPhrase)+120;
            itemOffsets[i]=x;
            itemWidths[i]=wordWidth;

            paint.setColor(normalColor);
            // Hit test in content coordinates: touchX 30 with scroll 200 selects the cell whose
            // range from its offset up to offset plus width holds 230.
            if (selectedX != OUT_OF_BOUNDS && (selectedX+scrollX) >= x
                    && (selectedX+scrollX) < (x+wordWidth) && !scrollingLoc) {
                if (canvas != null) {
                    // With a canvas the press is consumed here, so the highlight is painted for
                    // this frame only; a null-canvas pass leaves touchX in place.
                    resetPress();
                    canvas.translate(x, 0);
                    highlight.setBounds(0, bgPadding.top, wordWidth, height);
                    highlight.draw(canvas);
                    canvas.translate(-x, 0);
                }
                selectedIndex=i;
                if (functionMode) functionIndex=i;
            }
			// In function mode the chosen function cell is highlighted on every painted frame, not
			// only on a press.
			if (functionMode && functionIndex==i && canvas!=null) {
				resetPress();
                canvas.translate(x, 0);
                highlight.setBounds(0, bgPadding.top, wordWidth, height);
                highlight.draw(canvas);
                canvas.translate(-x, 0);
			}
            if (canvas != null) {
            	canvas.drawText(strPhrase,x + 60, y,paint);
                canvas.drawLine(x+wordWidth+0.5f,bgPadding.top,x+wordWidth+0.5f,(height+1),paint);
            }
            x += wordWidth;
        }
        contentWidth = x;
        if (scrollTarget != getScrollX()) animateScroll();
    }

    public void setKeynameConversion(boolean convertKeyNames) {
		this.convertKeyNames = convertKeyNames;
	}

    public boolean getIsFunctionMode() {
		return this.functionMode;
	}

    public int getSuggestionsSize() {
        // Capped at 50 because itemOffsets and itemWidths hold 50 entries; a null list gives 0.
        return suggestions != null ? (suggestions.size() > 50 ? 50 : suggestions.size()) : 0; // candidate view shows maximum 50
    }

    /**
     * Installs a new list and lays it out at once with draw(null), so offsets and contentWidth are
     * ready before the next frame. A null list is ignored and the current one kept. An empty list
     * switches to function mode with a copy of functionKeys, and when the keyboard outputs
     * simplified text the "簡" key is applied so it becomes the highlighted cell.
     */
    public void setSuggestions(ArrayList list, boolean completions, boolean typedWordValid) {

		if (list == null) return;
        clearSuggestions();
        if (list.size() == 0) {
            functionMode=true;
            suggestions=new ArrayList(Arrays.asList(functionKeys));
            if (keyboard.isSimplifiedOutput()) {
				handleFunctionKey("簡");
            }
        }
        else {
            functionMode=false;
            suggestions=new ArrayList(list);
            if (convertKeyNames) {
                // Each character of the first entry is replaced by its keyNameMap value when one
                // exists; "ab" with only "a" mapped to "X" becomes "Xb".
                String first = (String) suggestions.get(0);
                StringBuilder sb = new StringBuilder();
                for(int i=0;i<first.length();++i) {
                	String key = Character.toString(first.charAt(i));
                	String value = (String) keyNameMap.get(key);
                	if( null != value ) {
                        sb.append(value);
					} else {
                        sb.append(key);
					}
				}
                suggestions.set(0, sb.toString());
            }
        }
        showExtra=typedWordValid;
        // A new list always starts scrolled to the left edge with no animation pending.
        scrollTo(0, 0);
        scrollTarget=0;
        draw(null);
        invalidate();
        requestLayout();
    }

    /**
     * Records the key's cell as functionIndex, then acts through the keyboard: an expired trial
     * overrides every key with the trial-expired mode, the mode keys set simplified output and
     * phrase mode before switching mode, "▼" hides the keyboard, and "貼" commits clipboard text. A
     * label matching none of these only moves the highlight.
     */
    public void handleFunctionKey(String str) {
        functionIndex=indexOfFunctionKey(str);
		if (keyboard.isTrialExpired() || (keyboard.isTrialExpired() && !keyboard.isPurchased())) {
        	keyboard.setMode(KeyboardMode.TRIAL_EXPIRED, 0);
		}
        else if (str.equals("中")) {
			keyboard.setSimplifiedOutput(false);
			keyboard.setPhraseMode(false);
			keyboard.setMode(KeyboardMode.CHINESE, 0);
		}
        else if (str.equals("英")) {
			keyboard.setMode(KeyboardMode.ENGLISH, 0);
		}
        else if (str.equals("符")) {
    		keyboard.setMode(KeyboardMode.SYMBOLS, 0);
    	}
        else if (str.equals("簡")) {
			keyboard.setSimplifiedOutput(true);
			keyboard.setPhraseMode(false);
			keyboard.setMode(KeyboardMode.CHINESE, 0);
    	}
        else if (str.equals("繪")) {
			keyboard.setSimplifiedOutput(false);
			keyboard.setPhraseMode(false);
			keyboard.setMode(KeyboardMode.EMOJI, 0);
        }
        else if (str.equals("顏")) {
			keyboard.setSimplifiedOutput(false);
			keyboard.setPhraseMode(false);
			keyboard.setMode(KeyboardMode.KAOMOJI, 0);
        }
        else if (str.equals("標")) {
			keyboard.setSimplifiedOutput(false);
			keyboard.setPhraseMode(false);
			keyboard.setMode(KeyboardMode.SYMBOLJI, 0);
        }
        else if (str.equals("同")) {
			keyboard.setSimplifiedOutput(false);
			keyboard.setPhraseMode(true);
			keyboard.setMode(KeyboardMode.CHINESE, 0);
        }
        else if (str.equals("▼")) {
    		keyboard.hideKeyboardAndReset();
    	}
        else if (str.equals("貼")) {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

			if( ! (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {
				// Do nothing for empty clipboard
				return;
			}

			// Only the text of the clip's first item is committed.
			ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
			String entry = item.getText().toString();
			keyboard.commitCandidate(entry);
    	}
    }

    /**
     * Turns a tap at view x into an action: draw(null) runs the hit test, updating selectedIndex
     * and, in function mode, functionIndex, then the function key or candidate index is passed on.
     * With no hit in candidate mode selectedIndex keeps its previous value.
     */
    public void selectAtX(float x) {
        touchX = (int) x;
        draw(null);
        if (functionMode) {
            if (functionIndex <= functionKeys.length)
                handleFunctionKey(functionKeys[functionIndex]);
        } else if (selectedIndex >= 0) {
			keyboard.pickCandidate(selectedIndex);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int w, int h) {
        Rect padding = new Rect();
        highlight.getPadding(padding);
        int wi = resolveSize(50, w);
        int desiredHeight = (int)paint.getTextSize()+verticalPadding+padding.top+padding.bottom;
        int hi = resolveSize(desiredHeight, h);
        setMeasuredDimension(wi,hi);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // MOVE events consumed by onScroll during a drag stop here; other events fall through to
        // the switch.
        if (gestureDetector.onTouchEvent(me)) {
            return true;
        }
        int action = me.getAction();
        int px = (int)me.getX();
        int py = (int)me.getY();
        // Every unconsumed event updates the pending press position, but draw only hit-tests it
        // once scrolling is cleared.
        touchX = px;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The press point is kept for the tap distance check on release; setting scrolling
                // holds off the hit test while the finger is down.
                downX = me.getX();
                downY = me.getY();
                scrolling = true;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that leaves through the top edge selects the item under the finger, once.
                // scrolling is cleared first so the hit test in draw applies.
                if (py <= 0 && scrolling) {
                    scrolling = false;
                    selectAtX(px);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Release within 15 dp of the press counts as a tap, unless a drag through the top
                // edge already selected. scrolling is cleared first so the hit test in draw applies.
                if (scrolling && distance(downX, downY, me.getX(), me.getY()) < 15) {
					scrolling = false;
					selectAtX(px);
					requestLayout();
                }
                break;
        }
        return true;
    }

    /**
     * Must be set before suggestions or taps arrive, since setSuggestions, handleFunctionKey and
     * selectAtX call into it.
     */
    public void setService(SoftKeyboard listener) {
        keyboard = listener;
    }

    public void setFunctionList(String[] list) {
        // Keeps a copy, so later changes to the caller's array do not alter the cells.
        functionKeys=Arrays.copyOf(list, list.length);
    }

    /**
     * Stores the caller's map itself, so later changes to it apply to the next conversion.
     */
    public void setKeynameHashMap(HashMap<String, String> keyNameMap) { this.keyNameMap=keyNameMap; }
}
