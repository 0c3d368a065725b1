/*
 * Named keyboard states; ModeKeyboard stores one in its public mode field.
 */
package app.ime;

public enum KeyboardMode {
    CHINESE,
    CHINESE_SHIFT,
    CHINESE_SHIFT_LOCK,
    SYMBOLS,
    SYMBOLS_SHIFT,
    ENGLISH,
    ENGLISH_SHIFT,
    ENGLISH_SHIFT_LOCK,
    EMOJI,
    CN,
    KAOMOJI,
    SYMBOLJI,
    NUMBERS,
    TRIAL_EXPIRED
}
