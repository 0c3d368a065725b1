/*
 * Keyboard built from an XML layout resource that also carries a settable KeyboardMode and a
 * public row count defaulting to 4.
 */
package app.ime;

import android.content.Context;
import android.inputmethodservice.Keyboard;

public class ModeKeyboard extends Keyboard {
    public KeyboardMode mode;
    public int rowCount = 4;

    public ModeKeyboard(Context context, int layoutTemplateResId){
        super(context, layoutTemplateResId);
    }

    public void setMode(KeyboardMode mode){
        this.mode = mode;
    }
}
