/*
 * Makes a Locale from the code the JVM default and writes it into a copy of the context's resource
 * configuration, so later resource lookups through that context use it.
 */
package app.tv.ui;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/* Sets the app's language (th or en) */
public class LocaleHelper {

    public static void setLocale(Context context, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
