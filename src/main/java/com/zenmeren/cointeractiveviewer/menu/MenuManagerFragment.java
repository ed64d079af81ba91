/*
 * Shows one of several list menus in a dialog fragment, chosen by a list id string held in the
 * arguments: subscriptions, the catalog's page index, the options of one viewer page, or a text
 * menu for any other id. The newInstance factories store the id and page number in the arguments,
 * while the library and catalog come in through constructors. onCreate reads the arguments.
 * onResume either closes the dialog, when no library is held, or calls loadData to build or refill
 * the adapter and apply the library's theme colors. A handled click passes the choice to the
 * listener for that list type and dismisses the dialog, and the listeners and flags set through
 * the setters take effect on the next resume.
 */
package com.zenmeren.cointeractiveviewer.menu;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.activities.subscriptions.ISubscriptionsFragmentListener;
import com.zenmeren.cointeractiveviewer.menu.adapters.MenuPageIndexManagerAdapter;
import com.zenmeren.cointeractiveviewer.menu.adapters.MenuSuscriptionManagerAdapter;
import com.zenmeren.cointeractiveviewer.menu.adapters.MenuTextManagerAdapter;
import com.zenmeren.cointeractiveviewer.menu.listeners.IOnListItemSelected;
import com.zenmeren.cointeractiveviewer.menu.listeners.IPageChangeListener;
import com.zenmeren.cointeractiveviewer.menu.listeners.ISubscriptionClickListener;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogIndexPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalog;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogIndexType;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibrarySubscription;
import com.zenmeren.cointeractiveviewer.utils.COIUIUtils;
import com.zenmeren.commons.i18n.I18nUtils;

public class MenuManagerFragment extends DialogFragment {

	/**
	 * Argument keys; the list id stored under MENU_TYPE_ID selects the branch in both loadData and
	 * the row click handler.
	 */
	private static final String MENU_TYPE_ID = "MENU_TYPE_ID";
	private static final String MENU_PAGE_INDEX = "MENU_PAGE_INDEX";
	
	private String mListId;
	/**
	 * Stays -1 when no page number was given, as with the library-only factory.
	 */
	private int currentPage = -1;
	private ListView m_lvList;
	private ViewGroup m_vgRoot;
	private TextView m_txtHeader;
	private ViewGroup m_txtHeaderContainer;
	private IOnListItemSelected listener;
	private IPageChangeListener pageListener;
	private ISubscriptionsFragmentListener subscriptionListener;
	/**
	 * Null when the fragment was built from a Library alone; the viewer branch of loadData
	 * dereferences it, and the index adapter is built from it, so those ids need the catalog
	 * factories.
	 */
	private InteractiveCatalog m_InteractiveCatalog;
	private Library m_Library;
	
	/**
	 * Copied into the text adapter on each loadData, and only for ids other than subscriptions,
	 * index and viewer.
	 */
	private boolean disableLogin;
	private boolean disableLogout;
	private boolean disableChangeLanguage;
	private boolean enableQRInMenu;
	
	/**
	 * Takes the library from the catalog, so both model fields are set.
	 */
	public MenuManagerFragment(InteractiveCatalog interactiveCatalog) {
		m_InteractiveCatalog = interactiveCatalog;
		m_Library = interactiveCatalog.getLibraryCatalog().getLibrary();
	}
	
	/**
	 * Leaves the catalog null, so this fragment suits only menus that need the library alone.
	 */
	public MenuManagerFragment(Library library) {
		m_Library = library;
	}

	/**
	 * Used by the framework when it re-creates the fragment. The library and catalog are not
	 * kept in the arguments, so such an instance closes itself on resume.
	 */
	public MenuManagerFragment() {
	}
	/**
	 * No MENU_PAGE_INDEX is stored, so currentPage falls back to -1 in onCreate.
	 */
	public static MenuManagerFragment newInstance(String listID, Library library) {
		MenuManagerFragment fragment = new MenuManagerFragment(library);
		Bundle args = new Bundle();
		args.putString(MENU_TYPE_ID, listID);
		fragment.setArguments(args);
		return fragment;
	}	
	
	public static MenuManagerFragment newInstance(String listID, int currentPageNumber, InteractiveCatalog interactiveCatalog) {
		MenuManagerFragment fragment = new MenuManagerFragment(interactiveCatalog);
		Bundle args = new Bundle();
		args.putString(MENU_TYPE_ID, listID);
		args.putInt(MENU_PAGE_INDEX, currentPageNumber);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Shortcut for the page index menu, with its list id fixed to "MENU_TYPE_INDEX".
	 */
	public static MenuManagerFragment newInstance(int currentPageNumber, InteractiveCatalog interactiveCatalog) {
		MenuManagerFragment fragment = new MenuManagerFragment(interactiveCatalog);
		Bundle args = new Bundle();
		args.putString(MENU_TYPE_ID, "MENU_TYPE_INDEX");
		args.putInt(MENU_PAGE_INDEX, currentPageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public IOnListItemSelected getListener() {
		return listener;
	}

	public void setListener(IOnListItemSelected listener) {
		this.listener = listener;
	}
	
	public IPageChangeListener getPageListener() {
		return pageListener;
	}

	public void setPageListener(IPageChangeListener pageListener) {
		this.pageListener = pageListener;
	}
	
	public ISubscriptionsFragmentListener getSubscriptionListener() {
		return subscriptionListener;
	}

	public void setSubscriptionListener(ISubscriptionsFragmentListener subscriptionListener) {
		this.subscriptionListener = subscriptionListener;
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
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mListId = getArguments().getString(MENU_TYPE_ID);
			// The -1 default covers argument bundles written without a page number.
			currentPage = getArguments().getInt(MENU_PAGE_INDEX, -1);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_menu_manager, container, false);
		m_vgRoot = (ViewGroup)rootView.findViewById(R.id.menu_manager_root);
		m_txtHeaderContainer = (ViewGroup)rootView.findViewById(R.id.menu_manager_header_container);
		m_txtHeader = (TextView)rootView.findViewById(R.id.menu_manager_header);		
		m_lvList = (ListView)rootView.findViewById(R.id.menu_manager_listview);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Index rows are CatalogIndexPage items, and the page listener is told only when
				// the chosen page differs from the current one. For example, with currentPage 4,
				// the row for page 4 just closes the dialog, while the row for page 7 first calls
				// onPageChangedFromIndex.
				if ("MENU_TYPE_INDEX".equals(mListId)) {
					MenuPageIndexManagerAdapter adapter = (MenuPageIndexManagerAdapter)m_lvList.getAdapter();					
					if (adapter != null) {
						CatalogIndexPage page = (CatalogIndexPage)adapter.getItem(position);
						if (page != null) {
							if (currentPage != page.getNumPage() && pageListener != null) {
								pageListener.onPageChangedFromIndex(page);
							}
						}
						dismiss();	
					}
				} else if (!"MENU_TYPE_SUBSCRIPTIONS".equals(mListId)) {
					MenuTextManagerAdapter adapter = (MenuTextManagerAdapter)m_lvList.getAdapter();
					
					if (adapter != null) {					
						String key = (String)adapter.getItem(position);
						
						if (listener != null) {
							// The list id goes with the key so one listener can serve several
							// menus.
							listener.onListItemSelected(mListId, key);
						}	
						dismiss();	
					}	
				}					
			}			
		});
		// Removes the dialog's title bar; requestFeature has to run before the window's content is
		// set, which is why it runs here in onCreateView.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (m_Library == null) {
			// Returning right after dismiss keeps loadData from reading a null library.
			dismiss();
			return;
		}
		loadData();
	}
	
	/**
	 * Reuses any adapter already on the list, so a later resume only refills it. The casts rely on
	 * mListId matching the adapter type, which holds because the id is fixed in onCreate.
	 */
	private void loadData() {
		if ("MENU_TYPE_SUBSCRIPTIONS".equals(mListId)) {
			m_txtHeader.setText(getTitleForHeader(mListId));
			MenuSuscriptionManagerAdapter adapter = (MenuSuscriptionManagerAdapter)m_lvList.getAdapter();
			// The click listener is attached only when the adapter is first created; it forwards
			// the chosen subscription and closes the dialog.
			if (adapter == null) {
				adapter = new MenuSuscriptionManagerAdapter(getActivity(), m_Library);
				m_lvList.setAdapter(adapter);
				adapter.setListener(new ISubscriptionClickListener() {
					@Override
					public void onSubscriptionMenuClickListener(LibrarySubscription item) {		
						// subscriptionListener must be set before a subscription is tapped, as it
						// is called without a check.
						subscriptionListener.librarySubscriptionSelected(item);
						MenuManagerFragment.this.dismiss();
					}
				});
			}
			// Dividers use the toolbar tint color at half alpha, 0.5f.
			m_lvList.setDivider(new ColorDrawable(COIUIUtils.colorWithAlpha(m_Library.getThemeToolbarTintColor(), 0.5f)));
			adapter.populateAdapter();
			adapter.notifyDataSetChanged();
		} else if ("MENU_TYPE_INDEX".equals(mListId)) {			
			m_txtHeader.setText(getTitleForHeader(mListId));
			MenuPageIndexManagerAdapter adapter = (MenuPageIndexManagerAdapter)m_lvList.getAdapter();
			if (adapter == null) {
				adapter = new MenuPageIndexManagerAdapter(getActivity(), m_InteractiveCatalog);
				m_lvList.setAdapter(adapter);
				// The current page is handed over only when the adapter is created, and it is -1
				// when the factory gave none.
				adapter.setCurrentPage(currentPage);

			}			
			m_lvList.setDivider(new ColorDrawable(COIUIUtils.colorWithAlpha(m_Library.getThemeToolbarTintColor(), 0.5f)));
			adapter.populateAdapter();
			adapter.notifyDataSetChanged();			
		} else if ("MENU_TYPE_VIEWER".equals(mListId)) {
			// The viewer and default menus show no header, unlike the subscription and index
			// lists.
			m_txtHeaderContainer.setVisibility(View.GONE);
			MenuTextManagerAdapter adapter = (MenuTextManagerAdapter)m_lvList.getAdapter();
			if (adapter == null) {
				// The catalog's index type decides which model the options are built from: the
				// page itself for CATALOG_PAGE, an index page otherwise.
				if (m_InteractiveCatalog.getIndexType().equals(InteractiveCatalogIndexType.CATALOG_PAGE)) {
					adapter = new MenuTextManagerAdapter(getActivity(), m_InteractiveCatalog.getPage(currentPage));
				} else if (m_InteractiveCatalog.getIndexType().equals(InteractiveCatalogIndexType.CUSTOM_PAGES)) {
					// A custom index lists only some pages, each at its own position in the index
					Integer indexPosition = m_InteractiveCatalog.getIndexPagesHash().get(currentPage);
					// getIndexPagesHash maps a page number to its index position. For example, if
					// page 12 maps to 3, the adapter gets getIndexPage(3), while a page with no
					// entry falls back to getPage(12).
					adapter = indexPosition != null ? new MenuTextManagerAdapter(getActivity(), m_InteractiveCatalog.getIndexPage(indexPosition)) : new MenuTextManagerAdapter(getActivity(), m_InteractiveCatalog.getPage(currentPage));
				} else {
					// For the remaining index types, currentPage is used directly as an index
					// position.
					adapter = new MenuTextManagerAdapter(getActivity(), m_InteractiveCatalog.getIndexPage(currentPage));
				}
				m_lvList.setAdapter(adapter);
			}
			adapter.populateAdapter(mListId);
			adapter.notifyDataSetChanged();
			m_lvList.setDivider(new ColorDrawable(COIUIUtils.colorWithAlpha(m_Library.getThemeToolbarTintSecondaryColor(), 0.5f)));
		} else {
			m_txtHeaderContainer.setVisibility(View.GONE);
			MenuTextManagerAdapter adapter = (MenuTextManagerAdapter)m_lvList.getAdapter();
			if (adapter == null) {
				adapter = new MenuTextManagerAdapter(getActivity(), m_Library);
				m_lvList.setAdapter(adapter);
			}
			// The flags are copied on every resume, so setter changes made before a resume show up
			// in the refilled list.
			adapter.setDisableLogin(disableLogin);
			adapter.setDisableLogout(disableLogout);
			adapter.setDisableChangeLanguage(disableChangeLanguage);
			adapter.setEnableQRInMenu(enableQRInMenu);
			adapter.populateAdapter(mListId);

			adapter.notifyDataSetChanged();
			m_lvList.setDivider(new ColorDrawable(COIUIUtils.colorWithAlpha(m_Library.getThemeToolbarTintSecondaryColor(), 0.5f)));
		}		
		// Shared by all branches: the divider height comes from a dimension resource, and the
		// header and background colors come from the library theme.
		m_lvList.setDividerHeight(getActivity().getResources().getDimensionPixelSize(R.dimen.listdivider_height));
		// The header is colored even in branches that hid its container.
		m_txtHeader.setTextColor(m_Library.getThemeToolbarTintColor());
		m_vgRoot.setBackgroundColor(m_Library.getThemeToolbarBackgroundColor());
	}
	
	/**
	 * Returns the translated header title for a list id, or an empty string for ids with no title;
	 * loadData calls it only for the subscription and index lists, whose header stays visible.
	 */
	private String getTitleForHeader(String aListId) {
		return aListId.equals("MENU_TYPE_QUIOSCO") ? I18nUtils.getTranslatedResource(R.string.TR_KIOSKO) :
			aListId.equals("MENU_TYPE_IDIOMAS") ? I18nUtils.getTranslatedResource(R.string.TR_IDIOMAS) :
				aListId.equals("MENU_TYPE_SUBSCRIPTIONS") ? I18nUtils.getTranslatedResource(R.string.TR_SUSCRIPCIONES) :
					aListId.equals("MENU_TYPE_INDEX") ? I18nUtils.getTranslatedResource(R.string.TR_SELECCIONE_LA_PAGINA_A_LA_QUE_DESEA_IR) : "";
	}
}
