/*
 * Lets the user search the text of the current interactive catalog and open a matching page. Each
 * edit of the search field runs a full-text query on one of two SQLite databases, one per
 * orientation. Each hit becomes a result holding its index page and a short excerpt around the
 * term, and the list goes to a list adapter created on first use. The host activity, taken as the
 * listener in onAttach, supplies the catalog and opens the tapped page. A send action also logs
 * the search term, once per distinct text.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog.search;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeren.cointeractiveviewer.BaseCOIFragment;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.activities.catalog.search.adapter.CatalogSearchListAdapter;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.CatalogIndexPage;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalog;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogIndexType;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogNavigationType;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalogSearchResult;
import com.zenmeren.cointeractiveviewer.utils.COIUIUtils;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.SlugFroyo;
import com.zenmeren.commons.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CatalogSearchFragment extends BaseCOIFragment {

	/**
	 * Set in onAttach from the host activity; it supplies the catalog to search and opens the
	 * chosen page.
	 */
	private ICatalogSearchFragmentListener catalogSearchFragmentListener;
	private ListView listView;
	private EditText editText;
	private TextView noResultsTextView;
	/**
	 * Null until the first search; replaced on each call to updateResults and shown again by
	 * onResume.
	 */
	private List<InteractiveCatalogSearchResult> currentResults;
	private Handler handler = new Handler();
	/**
	 * Last term sent to analytics, so pressing send again with the same text logs nothing new.
	 */
	private String lastSearchedText;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_catalog_search, container, false);
		editText = (EditText) view.findViewById(R.id.catalog_search_edittext);
		final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The keyboard follows focus: it is shown when the field gains focus and hidden
				// when it loses it.
				if (hasFocus) {
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				} else {
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}
			}
		});
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reruns the search with the whole field text.
				updateResults(s.toString());
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// The send key reruns the search and logs the term; returning false leaves the
				// event unconsumed, so the default editor action still runs.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					updateResults(editText.getText().toString());
					sendAnalytics();
					handled = false;
				}
				return handled;
			}
		});
		noResultsTextView = (TextView) view.findViewById(R.id.catalog_search_no_results_textview);
		noResultsTextView.setText(I18nUtils.getTranslatedResource(R.string.TR_NO_SEARCH_RESULTS));
		noResultsTextView.setVisibility(View.GONE);
		listView = (ListView) view.findViewById(R.id.catalog_search_listview);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Read from the adapter, so the position indexes the list last passed to
				// refreshData.
				InteractiveCatalogSearchResult searchResult = (InteractiveCatalogSearchResult) listView.getAdapter().getItem(position);
				catalogSearchFragmentListener.openCatalogPageFromSearch(searchResult.getCatalogIndexPage());

			}
		});
		return view;
	}
	
	/**
	 * Rebuilds the results from scratch; with no catalog from the listener the list view is not
	 * refreshed, and any exception is printed and swallowed.
	 */
	protected void updateResults(String s) {
		try {
			currentResults = new ArrayList<InteractiveCatalogSearchResult>();
			InteractiveCatalog interactiveCatalog = catalogSearchFragmentListener.getInteractiveCatalog();
			if(interactiveCatalog != null) {
				// A term shorter than the catalog's minimum leaves the list empty and hides the
				// no-results text; with a minimum of 3, typing "ab" clears the list.
				if(s.length() >= interactiveCatalog.getMinSearchLength()) {
					// The vertical database is used for MAGAZINE_2x1_ADAPTABLE catalogs or when
					// the current orientation is not landscape for this catalog; otherwise the
					// horizontal one is used.
					if(interactiveCatalog.getNavigationType().equals(InteractiveCatalogNavigationType.MAGAZINE_2x1_ADAPTABLE) || 
							!COIUIUtils.isCurrentOrientationForInteractiveCatalogLandscape(getActivity(), interactiveCatalog)) {
						filterResultsWithDatabase(s,interactiveCatalog, interactiveCatalog.getVerticalTextSearchDatabase());

					} else {
						filterResultsWithDatabase(s,interactiveCatalog, interactiveCatalog.getHorizontalTextSearchDatabase());
					}
					noResultsTextView.setVisibility(currentResults.size() == 0 ? View.VISIBLE : View.GONE);
				} else {
					noResultsTextView.setVisibility(View.GONE);
				}
				refreshData(currentResults);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void filterResultsWithDatabase(String searchText, InteractiveCatalog interactiveCatalog,SQLiteDatabase db) {
		// The term is lowercased, wrapped in asterisks and passed through sqlEscapeString, which
		// quotes it and doubles any single quote, so "chair" becomes '*chair*' in the query.
		String newText = DatabaseUtils.sqlEscapeString("*"+searchText.toLowerCase()+"*");
		// Title and page-text matches are merged by UNION, which drops rows whose three columns
		// are identical, then sorted by page number.
		String query = String.format("SELECT pagenumber,pagetext,pageoriginaltext FROM page_search WHERE page_search.pagetitle MATCH %s " +
				" UNION " +
				"SELECT pagenumber,pagetext,pageoriginaltext FROM page_search WHERE page_search.pagetext MATCH %s " +
				" ORDER BY pagenumber ASC",newText,newText);
		currentResults.clear();

		Cursor cursor = null;
		try {
            cursor = db.rawQuery(query, null);
            while (cursor.moveToNext()) {
                int pagenumber = cursor.getInt(0);
                InteractiveCatalogSearchResult searchResult = new InteractiveCatalogSearchResult();
                // A custom index holds the entries of some pages only, each at its own position
                Integer indexPosition = InteractiveCatalogIndexType.CUSTOM_PAGES.equals(interactiveCatalog.getIndexType()) ? interactiveCatalog.getIndexPagesHash().get(pagenumber) : Integer.valueOf(pagenumber);
                // A page with no entry in a custom index is skipped and never appears as a result.
                if (indexPosition == null) continue;
                CatalogIndexPage catalogIndexPage = interactiveCatalog.getIndexPage(indexPosition);
                searchResult.setCatalogIndexPage(catalogIndexPage);
                searchResult.setSearchedText(searchText);
                String pageSlugText = cursor.getString(1);
                String pageOriginalText = cursor.getString(2);
                // Column 1 is the searchable slug text and column 2 the text shown to the user;
                // the excerpt keeps up to 30 characters on either side of the term.
                String excerpt = getSummarizedTextWithSnippetSize(searchText,pageSlugText,pageOriginalText,30);
                searchResult.setExcerptText(excerpt);
                currentResults.add(searchResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement the listener.
		catalogSearchFragmentListener = (ICatalogSearchFragmentListener) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the kept results again; a null list, as before any search, shows as empty because
		// the adapter counts null as zero rows.
		refreshData(currentResults);
	}
	
	
	public void refreshData(List<InteractiveCatalogSearchResult> searchResults) {
		// The adapter is created on first use and then reused, with only its result list swapped.
		CatalogSearchListAdapter listAdapter = (CatalogSearchListAdapter) listView.getAdapter();
		if(listAdapter == null) {
			listAdapter = getListForCurrentCatalog();
			listAdapter.setSearchResults(searchResults);
			listView.setAdapter(listAdapter);
		} else {
			listAdapter.setSearchResults(searchResults);
		}
		listAdapter.notifyDataSetChanged();
		listAdapter.notifyDataSetInvalidated();
	}

	private CatalogSearchListAdapter getListForCurrentCatalog() {
		return new CatalogSearchListAdapter(getActivity());
	}

	public void focusSearch() {
		editText.requestFocus();
		
	}



	public String getSearchText() {
		return editText.getText().toString();
	}
	
	/**
	 * Logs only a non-empty term that differs from the previous one, labelled catalog title,
	 * slash, term, for example "Spring/sofa".
	 */
	public void sendAnalytics() {
		String text = editText.getText().toString();
		if(!StringUtils.isEmpty(text) && !text.equals(lastSearchedText)) {
			lastSearchedText = text;
			String currentCatalogName = catalogSearchFragmentListener.getInteractiveCatalog().getTitle();
			String label = String.format("%s/%s", currentCatalogName,text);
			COInteractiveViewerApplication.getInstance().getCoiTracker().getTrackerManager().trackEvent("VIEWER", "SEARCH_WORD", label);
		}
	}
	
	private String getSummarizedTextWithSnippetSize(String searchTerm, String inputSlug, String inputOriginalText,int snippetSize) {
		String searchTermSanitized = SlugFroyo.unaccentify(searchTerm).toLowerCase();
		String inputSanitized = SlugFroyo.unaccentify(inputSlug).toLowerCase();
		
		// The pattern is a lazy prefix of up to snippetSize characters, the quoted term, then a
		// greedy suffix of up to snippetSize. Because find tries start positions from left to
		// right, a term at offset 50 with size 30 matches from offset 20 to 30 characters past the
		// term's end.
		String regExp = new StringBuilder()
		.append(String.format(".{0,%d}?",snippetSize)) // Dont be greedy
		.append(Pattern.quote(searchTermSanitized))
		.append(String.format(".{0,%d}",snippetSize)).toString();
		Pattern p = Pattern.compile(regExp, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(inputSanitized);
		List<String> matches = new ArrayList<String>();
		while (m.find()) { // Find every match and append to list
			// Offsets found in the sanitized slug are cut from the original text, with the end
			// clamped to that text's length.
			int endIndex = Math.min(inputOriginalText.length(),m.end());
			String result = inputOriginalText.substring(m.start(),endIndex);
		    matches.add(result);
		}
		// Only the first match is used; with none, the whole original text is returned.
		return matches.size() > 0 ? matches.get(0) : inputOriginalText;
	}

}
