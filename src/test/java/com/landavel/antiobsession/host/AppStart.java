/*
 * Boots the app the way a device would: the lock board is attached first, the manifest's launcher
 * activity is launched, the services it started are run, and the class name of the screen shown
 * and its screenshot path are printed.
 */
package com.landavel.antiobsession.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start command (README): boots the app as Android does and writes the screen to a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        // The board goes in before launch, so it is already listed and its attach broadcast
        // delivered when the app starts.
        Host.attachBoard();
        Activity shown = Host.launch();
        Host.runServices();
        System.out.println("Screen shown: " + shown.getClass().getSimpleName() + " -> "
                + Host.screenshot(shown, "start").getAbsolutePath());
    }
}
