/*
 * Backs a menu list of a catalog's index pages, one row per page with title, description, bookmark
 * marker and thumbnail. populateAdapter must run first: it copies the catalog's index pages and
 * the library's toolbar colours into fields, and until then the list is empty and both colours are
 * 0. getView reads currentPage on each call and paints the row whose page number matches it with
 * the two colours swapped. A new setCurrentPage value therefore shows only on rows built after the
 * change.
 */
package com.zenmeren.cointeractiveviewer.menu.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogIndexPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalog;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogNavigationType;
import com.zenmeren.cointeractiveviewer.utils.COIUIUtils;
import com.zenmeren.commons.utils.StringUtils;

import java.util.ArrayList;

public class MenuPageIndexManagerAdapter extends BaseAdapter {

    /**
     * Used both to get the layout inflater and for the landscape check that picks the thumbnail.
     */
    private Activity m_Context;
    private InteractiveCatalog m_InteractiveCatalog;
    /**
     * Snapshot of the catalog's index pages; later changes to the catalog show only after
     * populateAdapter runs again.
     */
    private ArrayList<CatalogIndexPage> m_alPages = new ArrayList<CatalogIndexPage>();
    /**
     * Text colour for normal rows and background colour for the highlighted row.
     */
    private int menuTitleColor;
    /**
     * Background colour for normal rows and text colour for the highlighted row.
     */
    private int menuBgColor;
    /**
     * Compared with CatalogIndexPage.getNumPage() in getView, so it holds a page number rather
     * than a list position.
     */
    private int currentPage = 0;

    public MenuPageIndexManagerAdapter(Activity c, InteractiveCatalog interactiveCatalog) {
        super();
        m_Context = c;
        m_InteractiveCatalog = interactiveCatalog;
    }

    public void populateAdapter() {
        // Clearing first lets the method be called again without duplicating pages.
        m_alPages.clear();
        m_alPages.addAll(m_InteractiveCatalog.getIndexPages());
        menuTitleColor = m_InteractiveCatalog.getLibraryCatalog().getLibrary().getThemeToolbarTintColor();
        menuBgColor = m_InteractiveCatalog.getLibraryCatalog().getLibrary().getThemeToolbarBackgroundColor();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public int getCount() {
        return m_alPages.size();
    }

    @Override
    public Object getItem(int position) {
        return m_alPages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the page's hashCode. BaseAdapter reports ids as unstable by default, so two
        // pages with the same hash are not told apart by id.
        return m_alPages.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuPageIndexViewHolder holder;
        // A recycled row is reused only if its tag is this adapter's holder; any other view is
        // replaced by a fresh inflation.
        if (convertView != null && convertView.getTag() instanceof MenuPageIndexViewHolder) {
            holder = (MenuPageIndexViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout's root parameters are not resolved against
            // the list.
            convertView = inflater.inflate(R.layout.item_menu_page_index, null);
            holder = new MenuPageIndexViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.menu_page_index_title);
            holder.description = (TextView) convertView.findViewById(R.id.menu_page_index_description);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.menu_page_index_image);
            holder.bookMark = (ImageView) convertView.findViewById(R.id.menu_page_index_bookmark);
            convertView.setTag(holder);
        }

        CatalogIndexPage catalogPage = (CatalogIndexPage) getItem(position);
        // A null entry in the list leaves a recycled row showing its previous content.
        if (catalogPage != null) {
            holder.title.setText(StringUtils.getStringNullSafe(catalogPage.getTitle()));
            holder.description.setText(StringUtils.getStringNullSafe(catalogPage.getPageDescription()));
            holder.bookMark.setVisibility(catalogPage.isBookmarked() ? View.VISIBLE : View.GONE);

            // Catalogs with the MAGAZINE_2x1_ADAPTABLE navigation type always take the vertical
            // image. Other catalogs take the horizontal image only when the helper reports
            // landscape for this page.
            if (!m_InteractiveCatalog.getNavigationType().equals(InteractiveCatalogNavigationType.MAGAZINE_2x1_ADAPTABLE) && COIUIUtils.isCurrentOrientationForCatalogIndexPageLandscape(m_Context, catalogPage)) {
                if (catalogPage.getHorizontalIndexImageContainer() != null)
                    catalogPage.getHorizontalIndexImageContainer().drawImageScaledForImageView(holder.thumbnail, true);
                else
                    holder.thumbnail.setImageResource(R.drawable.default_image_index);

            } else {
                if (catalogPage.getVerticalIndexImageContainer() != null)
                    catalogPage.getVerticalIndexImageContainer().drawImageScaledForImageView(holder.thumbnail, true);
                else
                    holder.thumbnail.setImageResource(R.drawable.default_image_index);

            }

            // For example, with a white tint and a black toolbar background, the current page gets
            // black text on white and every other row gets white text on black.
            if (getCurrentPage() == catalogPage.getNumPage()) {
                holder.title.setTextColor(menuBgColor);
                holder.description.setTextColor(menuBgColor);
                convertView.setBackgroundColor(menuTitleColor);
            } else {
                holder.title.setTextColor(menuTitleColor);
                holder.description.setTextColor(menuTitleColor);
                convertView.setBackgroundColor(menuBgColor);
            }

        }
        return convertView;
    }

    /**
     * Caches the four child views so recycled rows skip findViewById.
     */
    private static class MenuPageIndexViewHolder {
        public TextView title;
        public TextView description;
        public ImageView thumbnail;
        public ImageView bookMark;
    }
}
