package com.zenmeren.commons.i18n;

import android.content.Context;

import com.zenmeren.commons.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Clase utilizada para internacionalización de textos del sistema.
 */
public class I18nUtils {

    /**
     * Retorna la traducción debida del idioma seleccionado del parámetro.
     *
     * @param resourceCode código del que queremos obtener su traducción
     */
    public static String getTranslatedResource(String resourceCode) {
        return BaseApplication.getCurrent().getTranslatedResource(resourceCode);
    }

    /**
     * Retorna la traducción debida del idioma seleccionado del parámetro.
     *
     * @param resourceCode código del que queremos obtener su traducción
     */
    public static String getTranslatedResource(int resourceCode) {
        return BaseApplication.getCurrent().getTranslatedResource(resourceCode);
    }

    /**
     * Retorna la traducción debida del idioma seleccionado del parámetro pero
     * cambiando los %@ del contenido de la traducción por %s para ser usado en un format
     *
     * @param resourceCode código del que queremos obtener su traducción
     */
    public static String getTranslatedResourceForFormat(String resourceCode) {
        // Turns "%@" placeholders into "%s" for String.format, e.g. "Hi %@" becomes "Hi %s".
        return BaseApplication.getCurrent().getTranslatedResource(resourceCode).replace("%@", "%s");
    }

    /**
     * Retorna la traducción debida del idioma seleccionado del parámetro pero
     * cambiando los %@ del contenido de la traducción por %s para ser usado en un format
     *
     * @param resourceCode código del que queremos obtener su traducción
     */
    public static String getTranslatedResourceForFormat(int resourceCode) {
        return BaseApplication.getCurrent().getTranslatedResource(resourceCode).replace("%@", "%s");
    }

    /**
     * Añade o agrega las traducciones existentes en el xml de traducciones al
     * hashTable de traducciones.
     */
    public static void addTranslations(Context con, InputStream translations, Hashtable<String, Hashtable<String, String>> languages) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // With no charset given, the reader decodes with the platform default.
            xpp.setInput(new InputStreamReader(translations));
            doAddTranslationsWithPullParser(languages, xpp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Añade o agrega las traducciones existentes en el xml de traducciones al
     * hashTable de traducciones.
     */
    public static void addTranslations(Context con, int xmlTranslationsResourceID, Hashtable<String, Hashtable<String, String>> languages) {
        try {
            XmlPullParser xpp = con.getResources().getXml(xmlTranslationsResourceID);
            doAddTranslationsWithPullParser(languages, xpp);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Reads resource-entry, then language-entry, then value. The code and language persist across
     * tags, so each value is stored under the most recent ones. Language maps are merged, and an
     * existing code is overwritten.
     */
    private static void doAddTranslationsWithPullParser(Hashtable<String, Hashtable<String, String>> languages, XmlPullParser xpp) throws XmlPullParserException, IOException {
        String resourceCode = null;
        String language = null;
        while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (xpp.getEventType() == XmlPullParser.START_TAG) {
                if (xpp.getName().equals("resource-entry")) {
                    // Only the first attribute is read, whatever its name.
                    resourceCode = xpp.getAttributeValue(0);
                }
                if (xpp.getName().equals("language-entry")) {
                    language = xpp.getAttributeValue(0);
                    if (!languages.containsKey(language)) {
                        languages.put(language, new Hashtable<String, String>());
                    }
                }
                if (xpp.getName().equals("value")) {
                    // Moves onto the value's content. An empty value yields END_TAG, and nothing
                    // is stored.
                    xpp.next();
                    if (xpp.getEventType() == XmlPullParser.TEXT) {
                        String value = xpp.getText();
                        // Hashtable rejects null keys and values. A value before any
                        // resource-entry or language-entry throws and ends the whole parse.
                        languages.get(language).put(resourceCode, value);
                    }
                }
            }
            xpp.next();
        }
    }

}
