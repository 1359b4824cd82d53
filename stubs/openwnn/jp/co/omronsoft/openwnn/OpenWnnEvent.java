/*
 * Stand-in for the OpenWnn input-method framework, which no registry serves: an event that the
 * input view manager sends to its OpenWnn service. Written from its callers.
 */
package jp.co.omronsoft.openwnn;

import android.view.KeyEvent;

public class OpenWnnEvent {
    /** A character (chars[0]) */
    public static final int INPUT_CHAR = 0xF0000006;
    /** A key (keyEvent) */
    public static final int INPUT_KEY = 0xF000000E;
    /** Change the input mode (mode) */
    public static final int CHANGE_MODE = 0xF000000F;
    /** Commit the composing text */
    public static final int COMMIT_COMPOSING_TEXT = 0xF0000010;

    public int code;
    public int mode;
    public char[] chars;
    public KeyEvent keyEvent;

    public OpenWnnEvent(int code) {
        this.code = code;
    }

    public OpenWnnEvent(int code, int mode) {
        this.code = code;
        this.mode = mode;
    }

    public OpenWnnEvent(int code, char c) {
        this.code = code;
        this.chars = new char[] {c};
    }

    public OpenWnnEvent(int code, KeyEvent ev) {
        this.code = code;
        this.keyEvent = ev;
    }
}
