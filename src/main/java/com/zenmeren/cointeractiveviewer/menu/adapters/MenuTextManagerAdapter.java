/*
 * Builds the text entries of the app's menus as translated labels, chosen by a menu-type string
 * and by settings of the library and, where given, the catalog. The four constructors differ only
 * in the starting object: the library, catalog or page is stored and the library is reached
 * through it. The disable and enable flags are read only while the list is built, so they must be
 * set before populateAdapter(menuType), which rebuilds the entries. getView then shows each label
 * in the library's secondary tint colour.
 */
package com.zenmeren.cointeractiveviewer.menu.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplicationCache;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogIndexPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalog;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogIndexType;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.utils.COIUIUtils;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

public class MenuTextManagerAdapter extends BaseAdapter {

    private Activity m_Context;

    /**
     * Holds only the labels that were built, with no code stored beside them.
     */
    private ArrayList<String> m_alMenuItems = new ArrayList<String>();
    private Library library;
    private InteractiveCatalog interactiveCatalog;
    private CatalogIndexPage catalogIndexPage;
    private CatalogPage catalogPage;
    private boolean disableLogin;
    private boolean disableLogout;
    private boolean disableChangeLanguage;
    private boolean enableQRInMenu;

    /**
     * Leaves the catalog fields null, which fits the language and kiosk menus because they read
     * only the library.
     */
    public MenuTextManagerAdapter(Activity c, Library library) {
        super();

        m_Context = c;
        this.library = library;

    }

    public MenuTextManagerAdapter(Activity c, InteractiveCatalog interactiveCatalog) {
        super();

        m_Context = c;
        this.interactiveCatalog = interactiveCatalog;
        this.library = interactiveCatalog.getLibraryCatalog().getLibrary();

    }

    public MenuTextManagerAdapter(Activity c, CatalogPage catalogPage) {
        super();

        m_Context = c;
        this.catalogPage = catalogPage;
        this.interactiveCatalog = catalogPage.getCatalog();
        this.library = interactiveCatalog.getLibraryCatalog().getLibrary();

    }

    /**
     * The index page stored here decides whether the viewer menu offers to mark or unmark a page.
     */
    public MenuTextManagerAdapter(Activity c, CatalogIndexPage catalogIndexPage) {
        super();

        m_Context = c;
        this.catalogIndexPage = catalogIndexPage;
        this.interactiveCatalog = catalogIndexPage.getCatalog();
        this.library = interactiveCatalog.getLibraryCatalog().getLibrary();

    }


    public boolean isDisableLogin() {
        return disableLogin;
    }

    public void setDisableLogin(boolean disableLogin) {
        this.disableLogin = disableLogin;
    }

    public boolean isDisableLogout() {
        return disableLogout;
    }

    public void setDisableLogout(boolean disableLogout) {
        this.disableLogout = disableLogout;
    }

    public boolean isDisableChangeLanguage() {
        return disableChangeLanguage;
    }

    public void setDisableChangeLanguage(boolean disableChangeLanguage) {
        this.disableChangeLanguage = disableChangeLanguage;
    }

    public boolean isEnableQRInMenu() {
        return enableQRInMenu;
    }

    public void setEnableQRInMenu(boolean enableQRInMenu) {
        this.enableQRInMenu = enableQRInMenu;
    }

    /**
     * Returns a new list each call. An unknown menu type yields an empty list, and a null one
     * throws because equals is called on it.
     */
    public ArrayList<String> getMenuItemsForMenuType(String menuType) {
        ArrayList<String> list = new ArrayList<String>();

        if (menuType.equals("MENU_TYPE_IDIOMAS")) {
            // IDIOMAS
            ArrayList<String> languages = new ArrayList<String>();
            // Each code becomes a Locale named in its own language and capitalised, so "es" gives
            // "Español" and "en" gives "English".
            for (String language : library.getLanguageCodes()) {
                Locale locale = new Locale(language);
                languages.add(ucfirst(locale.getDisplayName(locale)));
            }
            list.addAll(languages);
        } else if (menuType.equals("MENU_TYPE_QUIOSCO")) {
            // DESCARGAS
            if (library.getLibraryLoadInfo().getDownloadedCatalogsAndValid().size() > 0)
                list.add(I18nUtils.getTranslatedResource(R.string.TR_DESCARGAS));

            // VER SUSCRIPCIONES
            if (library.isShowSubscriptionsButton() && library.getAllSubscriptions().size() > 0)
                list.add(I18nUtils.getTranslatedResource(R.string.TR_SUSCRIPCIONES));

            // RESTORE GOOGLE PLAY PURCHASES
            if (library.getGooglePlayLicenseKey() != null)
                list.add(I18nUtils.getTranslatedResource(R.string.TR_RESTORE_PURCHASES));

            // CDS LOGIN
            String userName = COInteractiveViewerApplicationCache.getInstance().getCurrentUsernameForLibraryId(library.getLibraryLoadInfo().getLibraryId());
            // Login and logout depend on whether a user name is cached, so with CDS on and neither
            // disabled exactly one of them appears.
            if (!disableLogin && library.getLibraryLoadInfo().useCDS() && userName == null)
                list.add(I18nUtils.getTranslatedResource(R.string.TR_LOGIN));

            // CDS LOGOUT
            if (!disableLogout && library.getLibraryLoadInfo().useCDS() && userName != null)
                list.add(I18nUtils.getTranslatedResource(R.string.TR_LOGOUT));

            // BUSCAR
            if (library.isShowSearchButton())
                list.add(I18nUtils.getTranslatedResource(R.string.TR_BUSCAR));

            // IDIOMAS
            if (!disableChangeLanguage && library.getLanguageCodes().size() >= 2 && library.isShowChangeLanguageButton()) {
                list.add(I18nUtils.getTranslatedResource(R.string.TR_IDIOMAS));
            }
            //QR
            if(enableQRInMenu){
                list.add(I18nUtils.getTranslatedResource(R.string.TR_SCAN_QR));
            }

            // AYUDA
            if (COIUIUtils.isCurrentOrientationForLibraryLandscape(m_Context, library)) {
                if (library.getHorizontalInfoImageContainers().size() > 0)
                    list.add(I18nUtils.getTranslatedResource(R.string.TR_AYUDA));
            } else {
                if (library.getVerticalInfoImageContainers().size() > 0)
                    list.add(I18nUtils.getTranslatedResource(R.string.TR_AYUDA));
            }

            // WEB
            if (library.getAppUrl() != null) list.add(I18nUtils.getTranslatedResource(R.string.TR_WEB));

        } else if (menuType.equals("MENU_TYPE_VIEWER")) {
            // BUSCAR
            if (interactiveCatalog != null && interactiveCatalog.getLibraryCatalog().isEnableTextSearch())
                list.add(I18nUtils.getTranslatedResource(R.string.TR_BUSCAR));

            // COMPARTIR
            if (interactiveCatalog.getLibraryCatalog().getLibrary().isShowShareButton())
                list.add(I18nUtils.getTranslatedResource(R.string.TR_COMPARTIR));

            // MARCAR PAGINA
            if (interactiveCatalog.getLibraryCatalog().getLibrary().isShowBookmarksButton()) {
                // With an index page, the label reflects its bookmark state. Without one, a plain
                // mark entry is offered unless the catalog's index type is CATALOG_PAGE.
                if (catalogIndexPage != null) {
                    if (catalogIndexPage.isBookmarked()) {
                        list.add(I18nUtils.getTranslatedResource(R.string.TR_DESMARCAR_PAGINA));
                    } else {
                        list.add(I18nUtils.getTranslatedResource(R.string.TR_MARCAR_PAGINA));
                    }
                } else if (!interactiveCatalog.getIndexType().equals(InteractiveCatalogIndexType.CATALOG_PAGE)) {
                    list.add(I18nUtils.getTranslatedResource(R.string.TR_MARCAR_PAGINA));
                }
            }
        }
        return list;
    }

    public void populateAdapter(String menuType) {

        // Clears before adding, so switching menu type replaces the entries rather than appending.
        m_alMenuItems.clear();
        ArrayList<String> list = getMenuItemsForMenuType(menuType);
        m_alMenuItems.addAll(list);
    }


    @Override
    public int getCount() {
        return m_alMenuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return m_alMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are label hash codes, so two identical labels share an id.
        return m_alMenuItems.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListManagerViewHolder holder;
        if (convertView != null && convertView.getTag() instanceof ListManagerViewHolder) {
            holder = (ListManagerViewHolder) convertView.getTag();
        } else {

            LayoutInflater inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_menu_text, null);
            holder = new ListManagerViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.menu_item_text_title);
            // The colour is set only when the row is inflated; recycled rows keep it.
            holder.title.setTextColor(library.getThemeToolbarTintSecondaryColor());
            convertView.setTag(holder);
        }

        String text = (String) getItem(position);
        // A null or empty label skips setText on this row.
        if (!StringUtils.isEmpty(text))
            holder.title.setText(StringUtils.getStringNullSafe(m_alMenuItems.get(position)));

        return convertView;
    }

    /**
     * Upper-cases only the first character and keeps the rest as is; an empty input throws
     * StringIndexOutOfBoundsException from charAt(0).
     */
    private static String ucfirst(String input) {
        return Character.toUpperCase(input.charAt(0)) + input.substring(1);
    }

    /**
     * Caches the title view so recycled rows skip findViewById.
     */
    private static class ListManagerViewHolder {
        public TextView title;
    }

}
