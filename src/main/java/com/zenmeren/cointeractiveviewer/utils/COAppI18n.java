/*
 * Chooses the app's interface language from a fixed set of three codes and stores it on the
 * application singleton. configureLanguage matches the device language against that set and falls
 * back to "en". configureLanguageForLibrary prefers the library's own language, then the device
 * locale, then "en". Only after the language is set does it load extra translations from the
 * library's file, when the library has a path.
 */
package com.zenmeren.cointeractiveviewer.utils;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.model.library.Library;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class COAppI18n {

	/**
	 * A new list is built on each call, so a caller that changes it does not affect later calls;
	 * the order is es, en, zh.
	 */
	public static List<String> getTranslatedLanguages(){
		List<String> languageCodes = new ArrayList<String>();
		languageCodes.add("es");
		languageCodes.add("en");
		languageCodes.add("zh");
		return languageCodes;
	}

    public static void configureLanguage(){
        String defaultLanguageWhenNotSupportedLanguage = "en";
        String currentLanguage = COInteractiveViewerApplication.getCurrentDeviceLanguageFromValidLanguages(defaultLanguageWhenNotSupportedLanguage, getTranslatedLanguages());
        COInteractiveViewerApplication.getInstance().setCurrentLanguage( currentLanguage );
    }

    public static void configureLanguageForLibrary(Library library){
        String defaultLanguageWhenNotSupportedLanguage = "en";
        String deviceCurrentLanguage = Locale.getDefault().getLanguage();
        String currentLanguage;
        String libraryLanguage = library.getCurrentLanguage();
        // The first supported code wins: library language, then device language, then English.
        // Example: library "fr" and device "zh" gives "zh".
        if( getTranslatedLanguages().contains(libraryLanguage) ){
            currentLanguage = libraryLanguage;
            COInteractiveViewerApplication.getInstance().setCurrentLanguage(currentLanguage);
        }else if( getTranslatedLanguages().contains(deviceCurrentLanguage) ){
            currentLanguage = deviceCurrentLanguage;
            COInteractiveViewerApplication.getInstance().setCurrentLanguage(currentLanguage);
        }else{
            currentLanguage = defaultLanguageWhenNotSupportedLanguage;
            COInteractiveViewerApplication.getInstance().setCurrentLanguage(currentLanguage);
        }
        // The language is set before this point, so a missing translations file only prints the
        // stack trace and keeps the language chosen above.
        if ( library.getTranslationsPath() != null ) {
            try {
            	COInteractiveViewerApplication.getInstance().addTranslationsFromInputStream(new FileInputStream(new File(library.getTranslationsPath())));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

}
