package com.talbeza.graffiti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Does the system's part for the input method: starts Graffiti as a service, binds it to an
 * EditText in an activity, and lays out its pad in that activity's window.
 */
final class ImeHost {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
    final EditText editText = new EditText(activity);
    final Graffiti ime = Robolectric.buildService(Graffiti.class).create().get();
    final View pad;

    ImeHost(int inputType) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        editText.setInputType(inputType);
        layout.addView(editText);
        activity.setContentView(layout);
        editText.requestFocus();
        EditorInfo ei = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(editText.onCreateInputConnection(ei), ei);
        pad = ime.onCreateInputView();
        ime.onStartInputView(ei, false);
        if (pad != null) {
            layout.addView(pad);
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A stroke through the points x0, y0, x1, y1, ...: down at the first, up at the last. */
    void stroke(float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = (i == 0) ? MotionEvent.ACTION_DOWN
                    : (i == xy.length - 2) ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
        idle();
    }

    /** Touches the pad and answers the EULA dialog that it shows. */
    void answerEula(int button) {
        stroke(100, 50, 100, 50);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    void agreeEula() {
        answerEula(DialogInterface.BUTTON_POSITIVE);
    }

    /** Lets the main looper run the ad request's reply, for up to five seconds, until a banner shows. */
    void awaitBanner() throws InterruptedException {
        for (int i = 0; i < 100 && picture().getPixel(60, 130) == 0xFF000000; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    String text() {
        return editText.getText().toString();
    }

    Bitmap picture() {
        return picture(pad);
    }

    static Bitmap picture(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The views of the given type in the tree under view, in drawing order. */
    static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
