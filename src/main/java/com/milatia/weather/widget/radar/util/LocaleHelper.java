/*
 * Picks the app's language from a stored tag or from the device default, and returns a Context
 * whose resources use that language. setLanguage stores the tag before applying it, and
 * applyStoredLanguage reads it back. Applying a language also replaces the JVM default Locale, so
 * later Locale.getDefault calls, including the fallback in getStoredLanguage, see the last applied
 * language.
 */
package com.milatia.weather.widget.radar.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.utility.SharedPreference;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Shared-preference key under which the selected language tag is stored.
     */
    public static String languageKey = "com.sample.weather.widget.radarLANGUAGE_SELECTED";

    public static Context applyStoredLanguage(Context context) {
        String lang = getStoredLanguage(context);
        return createLocaleContext(context, lang);
    }

    public static Context setLanguage(Context context, String lang) {
        saveLanguage(context, lang);
        return createLocaleContext(context, lang);
    }

    public static String getStoredLanguage(Context context) {
        // With nothing stored, the default is built from the current default locale as
        // language-country, for example en-US, or just the language, such as en, when the country
        // is empty.
        return SharedPreference.getString(context, languageKey,
                Locale.getDefault().getLanguage() +
                        (TextUtils.isEmpty(Locale.getDefault().getCountry()) ? "" : "-" + Locale.getDefault().getCountry()));

    }

    @SuppressLint("ApplySharedPref")
    private static void saveLanguage(Context context, String lang) {
        SharedPreference.setString(context, languageKey, lang);
    }

    private static Context createLocaleContext(Context context, String lang) {
        Locale locale;
        // auto takes the system configuration's locale, not the locale of the app's own resources.
        if (lang.equals("auto")) {
            // Use default locale
            locale = Resources.getSystem().getConfiguration().locale;
        } else if (lang.equals("zh-rCN") || lang.equals("zh")) {
            // Chinese variants map to fixed locales
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (lang.equals("zh-rTW")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else {
            // Other tags are split on hyphens: pt-BR gives language pt and country BR, fr gives
            // language fr, and any parts after the second are ignored.
            String[] langParts = lang.split("-");
            if (langParts.length > 1) {
                locale = new Locale(langParts[0], langParts[1]);
            } else {
                locale = new Locale(langParts[0]);
            }
        }

        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());

        // From API 17 on, the new configuration lives in a new Context that callers must use.
        // Before API 17, the shared Resources are updated in place and the same context is
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return context;
    }

    public static Locale getCurrentLocale(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        // From API 24 on, the first locale in the configuration's list is taken.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? configuration.getLocales().get(0) : configuration.locale;
    }
}
