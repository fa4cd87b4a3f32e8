/*
 * Launches the real app in Robolectric and captures its main screen. AppHost is started,
 * MainActivity is set up, and the launch's server load is awaited. The visible view tree is then
 * printed with ids, texts and selection state, and the decor view is drawn into a bitmap. The
 * NATIVE graphics mode is what lets that draw produce real pixels.
 */
package free.pro.proxys.vpn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import free.pro.proxys.vpn.config.ServerConfig;
import free.pro.proxys.vpn.main.MainActivity;

/**
 * The README's start command: runs the real App and launcher activity in Robolectric, with the
 * local backend up, waits for the server load, then prints what the screen holds and saves it to
 * target/main-screen.png. Not a test; surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        AppHost.start();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(); // starts the launch's server load
        // Waits up to 15 seconds; on timeout it fails with AssertionError before anything is
        // printed or saved.
        AppHost.waitFor(() -> !ServerConfig.getInstance().isServerLoading(), 15000);
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getString(R.string.app_name) + ": what the screen holds ===");
        dump(root, "");
        // setup has laid out the decor view, so its size is the screen size; a zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: target/main-screen.png ===");
    }

    private static void dump(View view, String indent) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Only positive ids are looked up by name; views without an id have a negative id and
        // print none.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String state = view.isSelected() ? " [selected]" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + state);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
