/*
 * Lets code that changes the language call refreshLanguage on each implementer without knowing its
 * type.
 */
package com.zenmeren.commons.i18n;

/**
 * Implemented by screens whose texts must be set again when the current language may have changed.
 */
public interface ILocaleUpdatable {

    public void refreshLanguage();

}
