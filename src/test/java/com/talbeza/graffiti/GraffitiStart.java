package com.talbeza.graffiti;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.text.InputType;
import android.view.View;

import adserver.AdServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The start: does Android's part under Robolectric. It starts the launcher GraffitiActivity,
 * runs the input method with its pad in a window (the ad server stand-in answering), and writes
 * target/menu.png and target/pad.png. Run it with: mvn -B test -Dtest=GraffitiStart
 */
@RunWith(GraffitiTestRunner.class)
public class GraffitiStart {
    @Test
    public void start() throws Exception {
        AdServer.start();
        GraffitiActivity menu = Robolectric.buildActivity(GraffitiActivity.class).setup().get();
        write(menu.getWindow().getDecorView(), "target/menu.png");

        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        assertNotNull("no pad", host.pad);
        host.awaitBanner();
        write(host.pad, "target/pad.png");
        AdServer.stop();
    }

    private static void write(View view, String file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            ImeHost.picture(view).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
