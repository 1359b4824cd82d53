/*
 * Stand-in for the OpenWnn input-method framework, which no registry serves: the input view
 * manager that an OpenWnn service hands its view, settings and state to. Written from its callers.
 */
package jp.co.omronsoft.openwnn;

import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;

public interface InputViewManager {
    View initView(OpenWnn parent, int width, int height);

    View getCurrentView();

    void onUpdateState(OpenWnn parent);

    void setPreferences(SharedPreferences pref);

    void setPreferences(SharedPreferences pref, EditorInfo editor);

    void closing();
}
