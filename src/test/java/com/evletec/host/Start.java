/*
 * Starts the app as a user would and records what appears: the host's providers and sample rows
 * are installed, MainActivity is opened and the services it started are run. It then waits for the
 * sync to set "db_date", prints the title and every visible text, and renders the screen to
 * target/start.png at 1080 by 1920 pixels.
 */
package com.evletec.host;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evletec.dialer_lite.MainActivity;
import com.evletec.dialer_lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the host's part, then the app as a user starts it. Prints the title and
 * the texts on screen and writes a screenshot to target/start.png. The test command skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        PhoneHost.installWithSample();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Services must run after the activity's setup, since the activity starts them.
        runStartedServices();

        System.out.println("Title: " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView());

        View root = activity.getWindow().getDecorView();
        // The decor view must be measured and laid out before it is drawn, or it has no size to
        // render.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * Android runs the services an app starts; here the host does: LogService syncs the
     * providers into the app's store on its own thread, and the screen refreshes when it is done.
     */
    @SuppressWarnings("unchecked")
    private static void runStartedServices() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent;
        // Each service the app started is taken from the queue; a service started while the loop
        // runs is taken in a later round.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // startCommand delivers the intent after create(), as Android does.
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_setting), Context.MODE_PRIVATE);
        // Waits at most 100 rounds of 100 ms, about ten seconds, for a non-zero "db_date", running
        // the main looper each round; if it never comes, the run carries on.
        for (int i = 0; i < 100 && prefs.getLong("db_date", 0) == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // Runs the screen refresh posted after the last check.
        ShadowLooper.idleMainLooper();
    }

    private static void printTexts(View view) {
        // A view that is gone or invisible is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Children are visited depth first in their order, so texts print in layout order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
