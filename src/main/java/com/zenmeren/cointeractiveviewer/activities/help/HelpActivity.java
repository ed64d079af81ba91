/*
 * Shows the library's help images as swipeable pages with a dot indicator, or a default image when
 * there are none. onCreate wires the ViewFlow, its adapter and the indicator, and reads the
 * library from the LibraryLoadInfo passed as an intent extra. onResume and onConfigurationChanged
 * then refill the pages for the current orientation through refreshData. While resumed, the
 * activity registers itself as the application's current activity and clears that on pause.
 */
package com.zenmeren.cointeractiveviewer.activities.help;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.activities.ActionBarBaseActivity;
import com.zenmeren.cointeractiveviewer.activities.help.adapter.HelpViewFlowAdapter;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.genericviewflow.CircleFlowIndicator;
import com.zenmeren.genericviewflow.ViewFlow;

public class HelpActivity extends ActionBarBaseActivity {

	/**
	 * Intent extra key under which the caller must place a parcelable LibraryLoadInfo; onCreate
	 * takes the cached library from it.
	 */
	public static final String EXTRA_LIBRARY_LOAD_INFO = "EXTRA_LIBRARY_LOAD_INFO";
		
	private ViewFlow m_vfHelp;
	private CircleFlowIndicator m_vfHelpIndicator;
	private ImageView m_ivDefaultImage;
	
	private Library m_Library;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		//Title
		setActionBarTitle(I18nUtils.getTranslatedResource(R.string.TR_AYUDA));
		setUpButton(true);
		
		m_vfHelp = (ViewFlow) findViewById(R.id.help_viewflow);
		HelpViewFlowAdapter adapter = new HelpViewFlowAdapter(HelpActivity.this);
		m_vfHelp.setAdapter(adapter);	
		
		m_vfHelpIndicator = (CircleFlowIndicator) findViewById(R.id.help_viewflow_indicator);
		m_vfHelp.setFlowIndicator(m_vfHelpIndicator);
		
		m_ivDefaultImage = (ImageView) findViewById(R.id.help_viewflow_default_image);
		
		LibraryLoadInfo libraryLoadInfo = getIntent().getParcelableExtra(EXTRA_LIBRARY_LOAD_INFO);
		// The library is stored here, before onResume, so refreshData can read it on the first
		// resume.
		m_Library = libraryLoadInfo.getCachedLibrary();
	}
		
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
				
		// Refills the pages for the new orientation, so the landscape and portrait image sets swap
		// without rebuilding the activity.
		refreshData(newConfig.orientation);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		COInteractiveViewerApplication.getInstance().setCurrentActivity(this);
		
		// Reading the orientation on resume fills the pages on first display without waiting for a
		// configuration change.
		int orientation = getResources().getConfiguration().orientation;
		
		refreshData(orientation);
	}
		
	@Override
	public void onPause() {
		super.onPause();
		COInteractiveViewerApplication.getInstance().setCurrentActivity(null);	
	}
	
	private void refreshData(int orientation) {
		HelpViewFlowAdapter adapter = (HelpViewFlowAdapter) m_vfHelp.getAdapter();
		
		// If the ViewFlow has no adapter, a new one is created here so populateAdapter is never
		// called on null.
		if (adapter == null) {
			adapter = new HelpViewFlowAdapter(HelpActivity.this);
			m_vfHelp.setAdapter(adapter);
		}
		
		adapter.populateAdapter(orientation, m_Library);
		adapter.notifyDataSetChanged();
		
		// With zero images, the default image shows and the dots are hidden. With one image, the
		// default image is removed and the dots stay hidden. With two or more, the dots show as
		// well.
		if (adapter.getCount() == 0) {
			m_ivDefaultImage.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the indicator's space in the layout.
			m_vfHelpIndicator.setVisibility(View.INVISIBLE);
		} else {
			m_ivDefaultImage.setVisibility(View.GONE);
			//Indicator only shown when there is more than one page
			if (adapter.getCount() > 1) {
				m_vfHelpIndicator.setVisibility(View.VISIBLE);
			} else {
				m_vfHelpIndicator.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public Library getCurrentLibrary() {
		return m_Library;
	}
}
