/*
 * Android application base class that publishes itself through a static INSTANCE and holds
 * app-wide state. onCreate sets INSTANCE before calling init, so code in init can already use
 * getCurrent. Translations live in one table keyed first by language and then by code;
 * initTranslations and addTranslationsFromInputStream fill it, and getTranslatedResource reads it,
 * falling back from the chosen language to English and then to the code itself. applicationStarted
 * and applicationStopped toggle a foreground flag.
 */
package com.zenmeren.commons;

import android.app.Application;

import com.zenmeren.commons.i18n.I18nUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Base of the application object. It keeps the running instance, the app's translations (language
 * to code to text) with the current language, and whether a session of the app is in foreground.
 */
public abstract class BaseApplication extends Application {

    private static final String FALLBACK_LANGUAGE = "en";

    /**
     * Null until onCreate runs; getCurrent returns it as it is.
     */
    protected static BaseApplication INSTANCE;

    /**
     * Hashtable rejects null keys, which is why getTranslation checks language and code before
     * each get.
     */
    private Hashtable<String, Hashtable<String, String>> translations = new Hashtable<String, Hashtable<String, String>>();
    /**
     * Null means the device language is used, so setCurrentLanguage(null) returns to it.
     */
    private String currentLanguage;
    private boolean applicationInForeground;

    public static BaseApplication getCurrent() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        init();
    }

    /**
     * Hook run from onCreate once INSTANCE is set. Subclasses call super.init().
     */
    public void init() {
    }

    /**
     * Loads the translations XML the subclass names with getXMLResourceId.
     */
    protected void initTranslations() {
        // onCreate does not call this, so the table stays empty until a subclass calls it.
        I18nUtils.addTranslations(this, getXMLResourceId(), translations);
    }

    /**
     * @return id of the XML resource holding the app's translations
     */
    protected abstract int getXMLResourceId();

    /**
     * Adds translations from a translations XML stream; codes already present are overwritten. The
     * stream is closed here.
     */
    public void addTranslationsFromInputStream(InputStream inputStream) {
        try {
            I18nUtils.addTranslations(this, inputStream, translations);
        } finally {
            try {
                // Closed in finally so the stream is released even if reading the translations
                // throws; a failure to close is only logged.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setCurrentLanguage(String language) {
        this.currentLanguage = language;
    }

    /**
     * Text of the code in the current language (the device language until one is set), else in
     * English, else the code itself.
     */
    public String getTranslatedResource(String code) {
        // Example: with no language set, a device in "es" and a code missing from the es table,
        // the en table is tried next, and if it also lacks the code, the code string itself is
        // returned.
        String language = (currentLanguage != null) ? currentLanguage : getCurrentDeviceLanguage();
        String translation = getTranslation(language, code);
        if (translation == null) {
            translation = getTranslation(FALLBACK_LANGUAGE, code);
        }
        return (translation != null) ? translation : code;
    }

    /**
     * The string resource's value is the translation code.
     */
    public String getTranslatedResource(int resourceId) {
        // getString throws for an unknown resource id.
        return getTranslatedResource(getString(resourceId));
    }

    private String getTranslation(String language, String code) {
        Hashtable<String, String> languageTranslations = (language != null) ? translations.get(language) : null;
        return (languageTranslations != null && code != null) ? languageTranslations.get(code) : null;
    }

    /**
     * @return the device language as a two-letter code, e.g. "es"
     */
    public static String getCurrentDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * @return the device language if it is one of validLanguages, else defaultLanguage
     */
    public static String getCurrentDeviceLanguageFromValidLanguages(String defaultLanguage, List<String> validLanguages) {
        String deviceLanguage = getCurrentDeviceLanguage();
        // Exact match on the two-letter code, so a list holding "es-ES" never matches a device in
        // "es".
        return validLanguages.contains(deviceLanguage) ? deviceLanguage : defaultLanguage;
    }

    /**
     * Called when a session of the app starts (one of its screens comes to the front).
     */
    public void applicationStarted() {
        this.applicationInForeground = true;
    }

    /**
     * Called when the session stops (no screen of the app is in front any more).
     */
    public void applicationStopped() {
        this.applicationInForeground = false;
    }

    public boolean isApplicationInForeground() {
        return applicationInForeground;
    }

    /**
     * @return the version name of the app
     */
    public abstract String getApplicationVersion();

    /**
     * @return the activity a session of the app is built around
     */
    public abstract Class getSessionMainActivityClass();

}
