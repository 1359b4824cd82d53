/*
 * Drives the Graffiti service through ImeHost and checks what strokes on its pad produce. It
 * covers letters and digits typed on either side of the split, editing keys sent to the EditText,
 * and the shift, caps lock, punctuation and extended modes with their icons. It also covers auto
 * caps, Japanese kana modes and button layouts, the hardware keyboard case, the EULA gate, the
 * help dialog and the ad banner. Preferences go to the default SharedPreferences, and a new host
 * is built after a change so the service reads it. Results come from the EditText's text and from
 * pixels of the drawn pad.
 */
package com.talbeza.graffiti;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;

import adserver.AdServer;

import com.talbeza.netad.AdManager;
import com.talbeza.netad.NetAdRestClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The input method's jobs, from the service as Android runs it, with strokes on its pad. */
@RunWith(GraffitiTestRunner.class)
public class GraffitiImeTest {
    /**
     * Plain text with no flags, so no auto caps applies to the first letter.
     */
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;
    /**
     * Opaque ARGB colours compared with pad pixels: BLACK where nothing is drawn, WHITE where a
     * mode icon is lit.
     */
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;
    /** x of a stroke left of the split (letters) and right of it (digits) on the 320 pixel pad */
    private static final float LEFT = 120;
    private static final float RIGHT = 260;

    /** A stroke from (x, 40) moving 30 pixels in each direction of dirs (U, D, L, R); "" is a tap. */
    private static float[] path(String dirs, float x) {
        // Each direction letter moves two 15 pixel steps, so path("D", 120) gives (120,40),
        // (120,55), (120,70) and a repeated (120,70).
        float y = 40;
        // Upward strokes start at y 120 instead, so a single U ends at y 90 inside the pad rather
        // than at y 10.
        if (dirs.startsWith("U")) {
            y = 120;
        }
        List<Float> xy = new ArrayList<>(Arrays.asList(x, y));
        for (char d : dirs.toCharArray()) {
            for (int step = 0; step < 2; step++) {
                // Letters other than U, D, L and R move nothing, but a point is still added for
                // them.
                x += (d == 'R') ? 15 : (d == 'L') ? -15 : 0;
                y += (d == 'D') ? 15 : (d == 'U') ? -15 : 0;
                xy.add(x);
                xy.add(y);
            }
        }
        // The end point is added once more because ImeHost.stroke sends its last pair as
        // ACTION_UP; the moves keep every step, and "" becomes a down and an up at the same place.
        xy.add(x);
        xy.add(y);
        float[] points = new float[xy.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = xy.get(i);
        }
        return points;
    }

    private static void setPreference(String key, Object value) {
        android.content.SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Booleans are stored as booleans and anything else is cast to String; commit writes
        // synchronously, so a service built afterwards reads the new value.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }

    /**
     * The agreeing tap types nothing, as the tests that compare the whole text show.
     */
    private static ImeHost agreedHost(int inputType) {
        ImeHost host = new ImeHost(inputType);
        host.agreeEula();
        return host;
    }

    private static void tap(ImeHost host, float x, float y) {
        host.stroke(x, y, x, y);
    }

    @Test
    public void strokeLeftOfSplitTypesLetterAndRightOfItDigit() {
        ImeHost host = agreedHost(TEXT);
        // On the letter side, D types i and LDRU types o; the same strokes right of the split type
        // 1 and 0.
        host.stroke(path("D", LEFT));
        host.stroke(path("LDRU", LEFT));
        host.stroke(path("D", RIGHT));
        host.stroke(path("LDRU", RIGHT));
        assertEquals("io10", host.text());
    }

    @Test
    public void editingStrokesReachTheEditorAsKeys() {
        ImeHost host = agreedHost(TEXT);
        List<Integer> keys = new ArrayList<>();
        // Records the key code of each ACTION_DOWN reaching the editor; returning false lets the
        // EditText still handle the key.
        host.editText.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                keys.add(keyCode);
            }
            return false;
        });
        host.stroke(path("D", LEFT));
        host.stroke(path("D", LEFT));
        // The two D strokes typed ii, and L sends DEL, leaving i.
        host.stroke(path("L", LEFT));
        assertEquals("i", host.text());
        // DL sends ENTER.
        host.stroke(path("DL", LEFT));
        // RU selects the extended mode for the following stroke, in which L sends DPAD_LEFT and
        // moves the cursor from 1 to 0.
        host.stroke(path("RU", LEFT));
        host.stroke(path("L", LEFT));
        assertEquals(0, host.editText.getSelectionStart());
        // Each pair is RU then R, D or U, sending DPAD_RIGHT, TAB and MENU in turn.
        for (String dirs : new String[] {"R", "D", "U"}) {
            host.stroke(path("RU", LEFT));
            host.stroke(path(dirs, LEFT));
        }
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_LEFT,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_MENU), keys);
    }

    @Test
    public void modesChangeTheNextStrokesAndThePadShowsTheirIcon() {
        ImeHost host = agreedHost(TEXT);
        // One U sets shift for the next letter only.
        host.stroke(path("U", LEFT));
        assertEquals(WHITE, host.picture().getPixel(20, 24));        // shift arrow
        host.stroke(path("D", LEFT));
        assertEquals(BLACK, host.picture().getPixel(20, 20));        // shift used up
        // Two U strokes in a row set caps lock.
        host.stroke(path("U", LEFT));
        host.stroke(path("U", LEFT));
        assertEquals(WHITE, host.picture().getPixel(20, 20));        // caps lock arrow...
        assertEquals(BLACK, host.picture().getPixel(20, 24));        // ...with its bar apart
        host.stroke(path("D", LEFT));
        host.stroke(path("LDR", LEFT));
        host.stroke(path("U", LEFT));
        host.stroke(path("D", LEFT));
        // A tap selects punctuation mode, in which a second tap types a full stop.
        host.stroke(path("", LEFT));
        assertEquals(WHITE, host.picture().getPixel(20, 20));        // punctuation circle
        host.stroke(path("", LEFT));
        assertEquals("IICi.", host.text());

        host.stroke(path("RU", LEFT));
        assertEquals(WHITE, host.picture().getPixel(20, 20));        // extended slash
        ((GraffitiView) host.pad).resetMode();
        assertEquals(BLACK, host.picture().getPixel(20, 20));
        host.stroke(path("D", LEFT));
        assertEquals("IICi.i", host.text());
    }

    @Test
    public void autoCapsCapitalisesWhereTheEditorAsks() {
        // The editor asks for sentence caps, so only the first letter is capitalised: D, D types
        // Ii.
        int sentences = TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        ImeHost host = agreedHost(sentences);
        host.stroke(path("D", LEFT));
        host.stroke(path("D", LEFT));
        assertEquals("Ii", host.text());

        setPreference("auto_caps", false);
        // A new host reads auto_caps as off; the EULA agreed for the first host still holds, so no
        // tap is needed.
        host = new ImeHost(sentences);
        host.stroke(path("D", LEFT));
        assertEquals("i", host.text());
    }

    @Test
    public void nihongoCyclesKanaModesAndHenkanCommits() {
        setPreference("japanese_input", true);
        ImeHost host = agreedHost(TEXT);
        // Keeps the picture of the mode button area, 56 by 40 pixels at (5, 60), to compare after
        // each round.
        Bitmap alphabet = Bitmap.createBitmap(host.picture(), 5, 60, 56, 40);
        // Each Nihongo tap steps the mode through hiragana, full-width katakana, half-width
        // katakana and back to the alphabet; only in that last round does the button picture match
        // the one kept. RD then LDRU spells to, and Henkan commits it as と, ト, ﾄ, then as to
        // followed by a space in the alphabet mode.
        for (int mode = 0; mode < 4; mode++) {
            tap(host, 30, 80);                                      // Nihongo
            host.stroke(path("RD", LEFT));
            host.stroke(path("LDRU", LEFT));
            tap(host, 30, 36);                                      // Henkan
            assertEquals(mode == 3, alphabet.sameAs(Bitmap.createBitmap(host.picture(), 5, 60, 56, 40)));
        }
        assertEquals("とトﾄto ", host.text());
    }

    @Test
    public void japaneseButtonsFollowTheLayoutSetting() {
        setPreference("japanese_input", true);
        setPreference("japanese_input_layout", "right");
        ImeHost host = agreedHost(TEXT);
        // With the right layout the buttons are drawn near x 280, and the left column at x 30
        // stays black.
        assertNotEquals(BLACK, host.picture().getPixel(280, 36));
        assertEquals(BLACK, host.picture().getPixel(30, 36));
        // Henkan, now on the right, types a space in the alphabet mode, and a D at x 180 types the
        // digit 1.
        tap(host, 280, 36);
        host.stroke(path("D", 180));                                // the split moved left with the buttons
        assertEquals(" 1", host.text());

        setPreference("japanese_input_layout", "upper");            // any other value is the right layout too
        host = new ImeHost(TEXT);
        assertNotEquals(BLACK, host.picture().getPixel(280, 36));
    }

    @Test
    public void controlCharactersAreNotTyped() {
        ImeHost host = agreedHost(TEXT);
        // Reads the keyboard from the service's field by reflection, so that onKey can be called
        // directly.
        GraffitiFakeKeyboard keyboard = ReflectionHelpers.getField(host.ime, "mInputViewManager");
        // Of the five chars only a and b reach the editor: '\r', 0x85 and 0xA0 are dropped.
        keyboard.onKey(new char[] {'a', '\r', 0x85, 0xA0, 'b'});
        assertEquals("ab", host.text());
    }

    @Test
    public void hardKeyboardHidesThePadAndTheStatusIconShowsTheMode() {
        // Reports an open hardware keyboard to the resources before the host asks for its input
        // view.
        Configuration open = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        open.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        RuntimeEnvironment.getApplication().getResources().updateConfiguration(open, null);
        ImeHost host = new ImeHost(TEXT);
        // With the keyboard open, onCreateInputView gives no pad, and the status icon is set to
        // the half-width alphabet mode.
        assertNull(host.pad);
        assertEquals(R.drawable.immodeic_half_alphabet, (int) ReflectionHelpers.getField(host.ime, "mStatusIcon"));

        // With hide_keyboard off, a pad is made even though the keyboard is still open.
        setPreference("hide_keyboard", false);
        assertNotNull(new ImeHost(TEXT).pad);
    }

    @Test
    public void eulaGatesThePad() {
        // After declining, the pad types nothing and the stored answer is false; agreeing later
        // changes both.
        ImeHost host = new ImeHost(TEXT);
        host.answerEula(DialogInterface.BUTTON_NEGATIVE);
        host.stroke(path("D", LEFT));
        assertEquals("", host.text());
        assertFalse(new GraffitiEula(host.activity).get());

        host.agreeEula();
        host.stroke(path("D", LEFT));
        assertEquals("i", host.text());
        assertTrue(new GraffitiEula(host.activity).get());
    }

    /**
     * Gives the resource id that the help picture's drawable was made from.
     */
    private static int helpPicture(HelpView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void helpOpensFromItsButtonOrAStrokeAboveThePadAndCyclesSixPictures() {
        setPreference("japanese_input", true);
        ImeHost host = agreedHost(TEXT);
        // The Help button, in the left column of the Japanese buttons.
        tap(host, 30, 124);                                          // Help
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        HelpView help = ImeHost.views(dialog.getWindow().getDecorView(), HelpView.class).get(0);
        int[] shown = new int[7];
        // Each down and up pair on the help view moves to the next picture; there are six, so the
        // seventh read is the first again.
        for (int i = 0; i < shown.length; i++) {
            shown[i] = helpPicture(help);
            help.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
            help.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        }
        assertArrayEquals(new int[] {R.drawable.help11205, R.drawable.help11206, R.drawable.help11207,
                R.drawable.help11208, R.drawable.help11209, R.drawable.help11210, R.drawable.help11205}, shown);
        dialog.dismiss();

        // A stroke from inside the pad up to y -20, above it, opens a new help dialog and types
        // nothing.
        host.stroke(120, 40, 120, 10, 120, -20);
        AlertDialog above = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, above);
        assertTrue(above.isShowing());
        assertFalse(ImeHost.views(above.getWindow().getDecorView(), HelpView.class).isEmpty());
        assertEquals("", host.text());
    }

    @Test
    public void visiblePadShowsTheAdBannerUntilTheFirstTouch() throws Exception {
        // The server answers the ad requests made during the test and is stopped in finally.
        AdServer.start();
        try {
            ImeHost host = new ImeHost(TEXT);
            // A new host with no EULA tap yet shows the banner once the reply arrives; (60, 130)
            // lies inside the banner.
            host.awaitBanner();
            assertEquals(0xFFC8641E, host.picture().getPixel(60, 130));   // the stand-in's banner
            // The EULA touch and one tap take the banner away, leaving that pixel black.
            host.agreeEula();
            host.stroke(path("", LEFT));
            assertEquals(BLACK, host.picture().getPixel(60, 130));
            // The client asks again on its own connection manager: the image fetch let go of it.
            ReflectionHelpers.<NetAdRestClient>getField(host.pad, "mNetAdRestClient").run();
            ImeHost.idle();
            assertEquals(0xFFC8641E, host.picture().getPixel(60, 130));

            // With an application token the server does not know, no banner is drawn even after a
            // second's wait.
            AdManager.setApplicationToken("unknown-application");
            host = new ImeHost(TEXT);
            Thread.sleep(1000);
            ImeHost.idle();
            assertEquals(BLACK, host.picture().getPixel(60, 130));
        } finally {
            // The static token is cleared even when an assertion fails, so later tests start
            // without it.
            AdManager.setApplicationToken(null);
            AdServer.stop();
        }
    }
}
