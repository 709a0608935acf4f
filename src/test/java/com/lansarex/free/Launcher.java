/*
 * Runs the app from the splash screen into the menu under Robolectric with native graphics, then
 * draws every tab to a PNG file and prints what each tab shows. The splash is built and set up
 * first. Once it is finishing, the intent it started is reused to build MenuActivity, so the menu
 * gets the same extras the splash passed. For each tab the main looper is idled repeatedly before
 * the decor view is drawn, and printTexts then walks that same view tree.
 */
package com.lansarex.free;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lansarex.free.activity.MenuActivity;
import com.lansarex.free.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part of the app's start: the stand-in server runs, SplashActivity starts through
 * the manifest's TrainerApplication, the splash passes to MenuActivity, and each tab is written
 * to target/tab-N.png while the texts it shows are printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTest {

    @Test
    public void start() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getNextStartedActivity is read only after the splash is finishing, which is when it has
        // handed over to the menu.
        waitFor(() -> splash.isFinishing());
        Intent menuIntent = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash passed to " + menuIntent.getComponent().getShortClassName());
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup();
        TabHost tabHost = menu.get().findViewById(android.R.id.tabhost);
        for (int tab = 0; tab < tabHost.getTabWidget().getTabCount(); tab++) {
            tabHost.setCurrentTab(tab);
            // Twenty-five rounds of idling with 20 ms sleeps give the tab about 500 ms for posted
            // work and background results to reach the main thread before it is drawn.
            for (int i = 0; i < 25; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            View root = menu.get().getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, so the view must already be
            // measured; createBitmap throws on a zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Each tab writes its own file under target, which must already exist or
            // FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/tab-" + tab + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Tab " + tabHost.getCurrentTabTag() + " (target/tab-" + tab + ".png):");
            printTexts(root);
        }
    }

    /**
     * Walks the tree depth first, printing one line per non-empty TextView with line breaks turned
     * into " / ", plus the URL of any shown WebView.
     */
    private static void printTexts(View view) {
        // The host's web view loads no page and takes no room: its address is printed.
        if (view instanceof WebView && view.isShown()) {
            System.out.println("  page " + ((WebView) view).getUrl());
        }
        // A view that is not VISIBLE or has no on-screen rectangle is skipped with its whole
        // subtree, so the content of hidden tabs is not printed.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
