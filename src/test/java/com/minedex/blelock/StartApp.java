package com.minedex.blelock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start under Robolectric, its host here: the manifest's MainApplication is created
 * first, then MainActivity is launched as Android would, and the first screen's views are printed.
 * Run with {@code mvn -q test -Dtest=StartApp}; not a test, so it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted to the main looper, such as fragment transactions, so the printed tree
        // is the shown screen.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", first screen of " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * Skips hidden views together with their whole subtree, because it returns before recursing.
     * Prints only views that have an id or text, indented two spaces for each level.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + idName(view);
        String text = "";
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            text = " text=\"" + textView.getText() + "\"";
            if (textView.getHint() != null) {
                text += " hint=\"" + textView.getHint() + "\"";
            }
        }
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Ids with no resource entry, such as generated ones, make getResourceEntryName throw; the
     * number is printed instead.
     */
    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return Integer.toString(view.getId());
        }
    }
}
