/*
 * Stand-in for the OpenWnn input-method framework, which no registry serves: the input method
 * service that an InputViewManager runs in. Written from its callers. In the direct mode a
 * character is committed as it comes; in a kana mode the romaji typed so far is shown as
 * composing text converted by android.icu.text.Transliterator, and a space commits it.
 */
package jp.co.omronsoft.openwnn;

import android.content.Context;
import android.content.SharedPreferences;
import android.icu.text.Transliterator;
import android.inputmethodservice.InputMethodService;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class OpenWnn extends InputMethodService {
    /** Input mode: characters are committed as they come */
    private static final int MODE_DIRECT = 2;
    /** Input mode: hiragana */
    private static final int MODE_HIRAGANA = 0;
    /** Input mode: full-width katakana */
    private static final int MODE_KATAKANA = 101;
    /** Input mode: half-width katakana */
    private static final int MODE_HALF_KATAKANA = 102;

    /** The input view manager that the subclass gives */
    protected InputViewManager mInputViewManager = null;

    private int mMode = MODE_DIRECT;
    private final StringBuilder mComposing = new StringBuilder();

    public OpenWnn() {
        super();
    }

    public OpenWnn(Context context) {
        this();
        attachBaseContext(context);
    }

    @Override
    public View onCreateInputView() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        mInputViewManager.setPreferences(pref);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return mInputViewManager.initView(this, dm.widthPixels, dm.heightPixels);
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
        mInputViewManager.setPreferences(PreferenceManager.getDefaultSharedPreferences(this), attribute);
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        mInputViewManager.closing();
    }

    /**
     * Carries out an event on the current input connection.
     * @return true if the event was handled
     */
    public boolean onEvent(OpenWnnEvent ev) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return false;
        }
        switch (ev.code) {
        case OpenWnnEvent.CHANGE_MODE:
            commitComposingText(ic);
            mMode = ev.mode;
            return true;
        case OpenWnnEvent.COMMIT_COMPOSING_TEXT:
            commitComposingText(ic);
            return true;
        case OpenWnnEvent.INPUT_KEY:
            commitComposingText(ic);
            ic.sendKeyEvent(ev.keyEvent);
            ic.sendKeyEvent(KeyEvent.changeAction(ev.keyEvent, KeyEvent.ACTION_UP));
            return true;
        case OpenWnnEvent.INPUT_CHAR:
            char c = ev.chars[0];
            if (mMode == MODE_DIRECT || (c == ' ' && mComposing.length() == 0)) {
                ic.commitText(String.valueOf(c), 1);
            } else if (c == ' ') {
                commitComposingText(ic);
            } else {
                mComposing.append(c);
                ic.setComposingText(toKana(mComposing.toString()), 1);
            }
            return true;
        default:
            return false;
        }
    }

    private void commitComposingText(InputConnection ic) {
        if (mComposing.length() > 0) {
            ic.commitText(toKana(mComposing.toString()), 1);
            mComposing.setLength(0);
        }
    }

    private String toKana(String romaji) {
        String id;
        switch (mMode) {
        case MODE_HIRAGANA:
            id = "Latin-Hiragana";
            break;
        case MODE_KATAKANA:
            id = "Latin-Katakana";
            break;
        case MODE_HALF_KATAKANA:
            id = "Latin-Katakana; Fullwidth-Halfwidth";
            break;
        default:
            return romaji;
        }
        return Transliterator.getInstance(id).transliterate(romaji);
    }
}
