/*
 * Stateless static helpers that fold a few StringBuilder appends, an error-level Log call, a
 * visibility change or four list adds into single calls.
 */
package app.tv.ui;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

/* Small StringBuilder and logging helpers shared by the tasks */
public class LogHelper {

    public static StringBuilder startBuilder(String text) {
        return new StringBuilder(text);
    }

    public static void logCall(StringBuilder builder, String text, String tag) {
        builder.append(text);
        // Logs the builder's whole content, including anything appended before this call, not just
        // text.
        Log.e(tag, builder.toString());
    }

    public static String appendAndLog(StringBuilder builder, String first, String second, String third, String tag) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        // The returned string is also the whole builder content: a builder holding "a", given "b",
        // "c" and "d", logs and returns "abcd".
        String text = builder.toString();
        Log.e(tag, text);
        return text;
    }

    public static void appendResourceString(Activity activity, int resId, StringBuilder builder, String text) {
        builder.append(activity.getResources().getString(resId));
        builder.append(text);
    }

    /**
     * Sets the view's visibility as a side effect and returns a new empty raw list.
     */
    public static ArrayList createList(View view, int visibility) {
        view.setVisibility(visibility);
        return new ArrayList();
    }

    public static void addItems(ArrayList list, String first, String second, String third, String fourth) {
        list.add(first);
        list.add(second);
        list.add(third);
        list.add(fourth);
    }
}
