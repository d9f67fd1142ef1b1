/*
 * Checks that the test runtime starts the app's own application class and that the launcher
 * activity opens on its login layout when nobody is logged in. It then draws the launcher's whole
 * window into a PNG file. The class runs in Robolectric's native graphics mode, so drawing the
 * decor view produces real pixels. The file path comes from the start.png system property and
 * defaults to target/start.png.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.application.SnagmasterApplication;

/** The program's start: the application and the launcher, whose first screen asks a new user to log in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherShowsLoginForANewUser() throws Exception {
        // Robolectric builds the application class named in the manifest, so this fails if the
        // manifest names another class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof SnagmasterApplication);
        MainActivityRefactored main = Robolectric.buildActivity(MainActivityRefactored.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_layout).getVisibility());

        // README's start command keeps this picture of the first screen.
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size, which setup() has already laid out; a zero width
        // or height would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The parent directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        File png = new File(System.getProperty("start.png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A non-empty file shows that compress wrote the image; the quality value 100 has no
        // effect on lossless PNG.
        assertTrue(png.length() > 0);
    }
}
