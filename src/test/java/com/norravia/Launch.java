package com.norravia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norravia.haopifu.AppConfig;
import com.norravia.haopifu.R;
import com.norravia.welcome.SplashActivity;
import com.norravia.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * README command 2: starts the app in Robolectric from its launcher activity against the backend
 * at AppConfig.API_HOST, follows it to the main screen, prints the texts shown and writes a PNG of
 * each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        System.out.println("backend: " + AppConfig.API_HOST);
        UiHost host = new UiHost();
        host.start(SplashActivity.class);
        show(host, "splash");
        host.advance(3000);
        if (host.current() instanceof WelcomeActivity) {
            // The first start shows the guide: as a user, go to its last page and tap its button.
            host.linger(500);
            show(host, "welcome");
            ViewPager pager = host.find(R.id.vp_welcome);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            host.settle();
            host.click(R.id.iv_wel_end);
        }
        host.linger(1500);
        show(host, "main");
    }

    private static void show(UiHost host, String name) throws Exception {
        Activity activity = host.current();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + host.texts());
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   wrote " + file.getPath());
    }
}
