/*
 * Runs under a minimal BaseApplication subclass whose init also loads translations from the app's
 * translations XML resource. The test reads one translation through its string resource, then adds
 * entries from an in-memory XML and switches to Spanish. It then checks the lookup order: a value
 * in the current language, then the English value, then the code itself when no entry exists.
 */
package com.zenmeren.commons;

import static org.junit.Assert.assertEquals;

import com.SelbeNex.app.R;
import com.zenmeren.commons.i18n.I18nUtils;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplicationTest.TestApplication.class)
public class BaseApplicationTest {

    /**
     * Supplies only what BaseApplication needs to start; version and session main activity come
     * back null, and the test never reads them.
     */
    public static class TestApplication extends BaseApplication {
        @Override
        public void init() {
            super.init();
            // Runs after super.init, so translations are loaded from the resource getXMLResourceId
            // names as part of application start.
            initTranslations();
        }

        @Override
        protected int getXMLResourceId() {
            return R.xml.translations;
        }

        @Override
        public String getApplicationVersion() {
            return null;
        }

        @Override
        public Class getSessionMainActivityClass() {
            return null;
        }
    }

    @Test
    public void appTranslationsLoadAndFallBackFromCurrentLanguageToEnglishToCode() throws Exception {
        BaseApplication.getCurrent().setCurrentLanguage("en");
        // The app's translations XML is loaded at start; the string resource holds the code.
        assertEquals("OK", I18nUtils.getTranslatedResource(R.string.TR_OK));

        String xml = "<translations>"
                + "<resource-entry code='TR_A'><language-entry lang='es'><value>Hola</value></language-entry>"
                + "<language-entry lang='en'><value>Hello</value></language-entry></resource-entry>"
                + "<resource-entry code='TR_B'><language-entry lang='en'><value>Bye</value></language-entry></resource-entry>"
                + "</translations>";
        // The added entries join those already loaded; TR_B has only an English value and TR_C has
        // no entry at all.
        BaseApplication.getCurrent().addTranslationsFromInputStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        BaseApplication.getCurrent().setCurrentLanguage("es");

        assertEquals("Hola", I18nUtils.getTranslatedResource("TR_A"));
        assertEquals("Bye", I18nUtils.getTranslatedResource("TR_B"));
        // A code with no entry in any language comes back unchanged.
        assertEquals("TR_C", I18nUtils.getTranslatedResource("TR_C"));
    }

}
