/*
 * Launches the app the way Android does under Robolectric, against its own stub backend, and
 * checks that the home activity shows its four entry buttons. It then prints every text in the
 * window and draws the decor view into an ARGB_8888 bitmap saved as PNG. The NATIVE graphics mode
 * lets that drawing produce real pixels.
 */
package com.ixlatra.o2o.teacher;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixlatra.o2o_teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.StubBackend;

/**
 * Starts the app as Android does and shows its home screen. Also the README's start command:
 * it prints the screen's texts and writes a picture of it to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest
{
    @Test
    public void startsOnTheHomeScreen() throws Exception
    {
        StubBackend backend = TestSupport.startBackend();
        try
        {
            Activity activity = TestSupport.launch();
            assertTrue(activity instanceof MainActivity);
            // Each of the four home buttons must actually be on screen, not merely present in the
            // layout.
            for (int id : new int[] {R.id.personal_center, R.id.my_course_calendar, R.id.schedule_course, R.id.my_wallet})
                assertTrue(activity.findViewById(id).isShown());

            View screen = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<String>();
            TestSupport.collectTexts(screen, texts);
            System.out.println("Home screen texts: " + texts);
            // The bitmap is sized to the decor view, so the picture covers the whole window rather
            // than only the content area.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/home.png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Home screen picture: " + file.getAbsolutePath());
        }
        finally
        {
            // Runs even when an assertion above fails, so no backend is left running.
            backend.stop();
        }
    }
}
