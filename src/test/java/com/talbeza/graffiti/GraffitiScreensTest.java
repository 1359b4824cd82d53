/*
 * Starts each screen with Robolectric as Android would, and checks what it shows and what it
 * starts. It covers the menu with its EULA dialog and the screens behind its rows, settings that
 * reach the keyboard, the about and licence texts, built-in help pages chosen by row position, and
 * video help with its network check and JavaScript bridge. Toasts are reset before each case whose
 * latest toast is read, so an earlier toast cannot match. Views are found through ImeHost.views in
 * drawing order, so the list indexes below follow that order.
 */
package com.talbeza.graffiti;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens, each started as Android starts it, with the resources and assets that ship. */
@RunWith(GraffitiTestRunner.class)
public class GraffitiScreensTest {
    /**
     * The application the activities run in; its preferences and strings are the ones the screens
     * use.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Searches from the content view, so the window decor is left out of the list.
     */
    private static <T extends View> List<T> views(Activity activity, Class<T> type) {
        return ImeHost.views(activity.findViewById(android.R.id.content), type);
    }

    @Test
    public void menuShowsTheEulaUntilAgreedAndLeadsToEveryScreen() {
        // setup takes the menu through create, start and resume, and that shows the EULA dialog.
        ActivityController<GraffitiActivity> controller = Robolectric.buildActivity(GraffitiActivity.class).setup();
        GraffitiActivity menu = controller.get();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(eula.isShowing());
        // Agreeing stores the answer; a pause and resume afterwards shows no new dialog, since the
        // latest dialog is still the same one.
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ImeHost.idle();
        assertTrue(new GraffitiEula(app).get());
        controller.pause().resume();
        assertSame(eula, ShadowAlertDialog.getLatestAlertDialog());

        // One entry per menu row; null marks the help category title, which starts nothing.
        String[] screens = {"GraffitiSettingsActivity", null, "GraffitiBuildinHelpActivity",
                "GraffitiBuildinHelpActivity", "GraffitiBuildinHelpActivity", "GraffitiBuildinHelpActivity",
                "GraffitiVideoHelpActivity", "GraffitiAboutUsActivity", "GraffitiLicenseActivity"};
        ListView list = menu.getListView();
        assertEquals(screens.length, list.getAdapter().getCount());
        for (int row = 0; row < screens.length; row++) {
            shadowOf(list).performItemClick(row);
            // getNextStartedActivity also removes the intent it returns, so each row sees only
            // what its own click started.
            Intent started = shadowOf(menu).getNextStartedActivity();
            if (screens[row] == null) {
                assertNull(started);                                 // the help category's title
                continue;
            }
            assertEquals("com.talbeza.graffiti." + screens[row], started.getComponent().getClassName());
            // The four built-in help rows pass their row less one, so rows 2 to 5 ask for pages 1
            // to 4.
            if (row >= 2 && row <= 5) {
                assertEquals(row - 1, started.getIntExtra(GraffitiBuildinHelpActivity.KEY_ROW_POSITION, -1));
            }
        }
    }

    @Test
    public void disagreeingWithTheEulaClosesTheMenu() {
        GraffitiActivity menu = Robolectric.buildActivity(GraffitiActivity.class).setup().get();
        // Declining finishes the menu and stores false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ImeHost.idle();
        assertTrue(menu.isFinishing());
        assertFalse(new GraffitiEula(app).get());
    }

    @Test
    public void settingsChosenReachTheKeyboard() {
        GraffitiSettingsActivity settings = Robolectric.buildActivity(GraffitiSettingsActivity.class).setup().get();
        ListView list = settings.getListView();
        // Four preferences; clicking row 2 turns japanese_input on.
        assertEquals(4, list.getAdapter().getCount());
        shadowOf(list).performItemClick(2);                          // japanese_input
        shadowOf(list).performItemClick(3);                          // japanese_input_layout
        Dialog layouts = ShadowDialog.getLatestDialog();
        // Row 3 opened the layout list; idling lets it show before item 1 is picked, a layout
        // other than left.
        ImeHost.idle();
        shadowOf(((AlertDialog) layouts).getListView()).performItemClick(1);
        ImeHost.idle();

        // A fresh keyboard reading the default preferences sees both choices.
        GraffitiFakeKeyboard keyboard = new GraffitiFakeKeyboard();
        keyboard.setPreferences(PreferenceManager.getDefaultSharedPreferences(app));
        assertTrue(keyboard.isJapaneseInput());
        assertFalse(keyboard.isJapaneseLeftlayout());
    }

    @Test
    public void aboutShowsVersionTextsLinkAndLogo() {
        Activity about = Robolectric.buildActivity(GraffitiAboutUsActivity.class).setup().get();
        // In drawing order, text 1 holds the version, text 2 the description and text 4 a link
        // span.
        List<TextView> texts = views(about, TextView.class);
        assertEquals("Version 1.0", texts.get(1).getText().toString());
        assertTrue(texts.get(2).getText().toString().startsWith("Graffiti for Android"));
        URLSpan[] links = ((Spanned) texts.get(4).getText()).getSpans(0, texts.get(4).length(), URLSpan.class);
        assertEquals("http://www.example.com/", links[0].getURL());
        ImageView logo = views(about, ImageView.class).get(0);
        assertEquals(R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void licenseShowsTheOpenWnnNotice() {
        Activity license = Robolectric.buildActivity(GraffitiLicenseActivity.class).setup().get();
        // The first text view holds the licence notice.
        assertTrue(views(license, TextView.class).get(0).getText().toString().contains("OpenWnn"));
    }

    private static Activity help(Intent intent) {
        // Builds the help screen with the given intent, so its extras reach the activity from its
        // start.
        return Robolectric.buildActivity(GraffitiBuildinHelpActivity.class, intent).setup().get();
    }

    @Test
    public void builtInHelpShowsThePageOfItsRowPosition() {
        // One row per position from 1 to 4, holding title, text and picture ids; for example,
        // position 3 uses pages[2], the check page with help_02.
        int[][] pages = {
            {R.string.graffiti_help_title_enable, R.string.graffiti_help_text_enable, R.drawable.help_00},
            {R.string.graffiti_help_title_switch, R.string.graffiti_help_text_switch, R.drawable.help_01},
            {R.string.graffiti_help_title_check, R.string.graffiti_help_text_check, R.drawable.help_02},
            {R.string.graffiti_help_title_japanese_input, R.string.graffiti_help_text_japanese_input, R.drawable.help_03},
        };
        for (int position = 1; position <= 4; position++) {
            Activity page = help(new Intent(app, GraffitiBuildinHelpActivity.class)
                    .putExtra(GraffitiBuildinHelpActivity.KEY_ROW_POSITION, position));
            int[] expected = pages[position - 1];
            assertEquals(app.getString(expected[0]), ((TextView) page.findViewById(R.id.TextViewTitle)).getText().toString());
            assertEquals(app.getString(expected[1]), ((TextView) page.findViewById(R.id.TextViewText)).getText().toString());
            ImageView picture = (ImageView) page.findViewById(R.id.ImageView);
            assertEquals(expected[2], shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void builtInHelpWithoutAPageShowsNoDataAndCloses() {
        Intent none = new Intent(app, GraffitiBuildinHelpActivity.class);
        // No extra, 0 and 5 all fall outside 1 to 4, and each one shows the no data toast and
        // finishes.
        for (Intent intent : new Intent[] {none, new Intent(none).putExtra(GraffitiBuildinHelpActivity.KEY_ROW_POSITION, 0),
                new Intent(none).putExtra(GraffitiBuildinHelpActivity.KEY_ROW_POSITION, 5)}) {
            ShadowToast.reset();
            assertTrue(help(intent).isFinishing());
            assertEquals(app.getString(R.string.graffiti_buildin_help_no_data), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void videoHelpWithoutNetworkShowsToastAndCloses() {
        // With no active network, the video help shows a toast and finishes during setup.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity video = Robolectric.buildActivity(GraffitiVideoHelpActivity.class).setup().get();
        assertTrue(video.isFinishing());
        assertEquals(app.getString(R.string.graffiti_help_dialog_network_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoHelpLoadsItsPageWhichReportsBackThroughOnLoad() throws Exception {
        // Runs once for each onLoad result the page can report.
        for (String result : new String[] {"successful", "no data"}) {
            ShadowToast.reset();
            Activity video = Robolectric.buildActivity(GraffitiVideoHelpActivity.class).setup().get();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            WebView page = views(video, WebView.class).get(0);
            assertEquals("file:///android_asset/youtube.html", shadowOf(page).getLastLoadedUrl());
            // The object registered as graffiti is separate from the activity; onLoad must carry
            // @JavascriptInterface for page scripts to reach it.
            Object bridge = shadowOf(page).getJavascriptInterface("graffiti");
            assertFalse(bridge instanceof Activity);   // the page reaches onLoad alone
            Method onLoad = bridge.getClass().getMethod("onLoad", String.class);
            assertNotNull(onLoad.getAnnotation(JavascriptInterface.class));
            // Calling onLoad as the page would closes the progress dialog; "no data" adds a toast,
            // and "successful" shows none.
            onLoad.invoke(bridge, result);
            assertFalse(progress.isShowing());
            assertEquals(result.equals("no data") ? app.getString(R.string.graffiti_help_dialog_no_data) : null,
                    ShadowToast.getTextOfLatestToast());
        }
    }
}
