package com.zenmeren.cointeractiveviewer.activities.downloads;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.activities.ActionBarBaseActivity;
import com.zenmeren.cointeractiveviewer.activities.downloads.adapter.DownloadsListAdapter;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.cointeractiveviewer.utils.LibraryOpenUtils;
import com.zenmeren.commons.i18n.I18nUtils;

/**
 * Activity y lógica que recoge la funcionalidad de mostrar la lista de catálogos descargados.
 */
public class DownloadsListActivity extends ActionBarBaseActivity implements IDownloadDeleteListener {

	/**
	 * The intent must carry a LibraryLoadInfo under this key; onCreate reads its cached library
	 * without a null check.
	 */
	public static final String EXTRA_LIBRARY_LOAD_INFO = "EXTRA_LIBRARY_LOAD_INFO";
	public static final int REQUEST_CODE_OPEN_DOWNLOAD_CATALOG_LIST = 2020;

	private ViewGroup m_vgRoot;
	private GridView m_gvDescargas;
	private Library m_Library;

	/******************* CICLO DE VIDA DE LA ACTIVIDAD ***************************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Asociamos el recurso de layout a la actividad
		setContentView(R.layout.activity_project_list);

		// Inicializamos el GridView
		m_gvDescargas = (GridView) findViewById(R.id.project_list_gridview);
		m_gvDescargas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/*
			 * (non-Javadoc)
			 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Solo si tenemos implementado el adaptador lanzamos la vista de catálogo.
				ListAdapter adapter = m_gvDescargas.getAdapter();
				// Clicks before the first refreshData have no adapter and are ignored.
				if (adapter != null) {
					LibraryCatalog catalogoActual = (LibraryCatalog) adapter
							.getItem(position);
					if (catalogoActual != null)
						LibraryOpenUtils.openCatalog(DownloadsListActivity.this, catalogoActual,
								false, null);
				}

			}
		});

		// Recuperamos el contenedor raíz
		m_vgRoot = (ViewGroup) findViewById(R.id.project_list_root);

		setUpButton(true);

		LibraryLoadInfo libraryLoadInfo = getIntent().getParcelableExtra(
				EXTRA_LIBRARY_LOAD_INFO);
		m_Library = libraryLoadInfo.getCachedLibrary();

		// Configuramos los colores del action bar
		configureActionBarAppearance();
		setActionBarTitle(I18nUtils.getTranslatedResource(R.string.TR_DESCARGAS));

	}

	@Override
	public void onResume() {
		super.onResume();

		COInteractiveViewerApplication.getInstance().setCurrentActivity(this);
		// This runs on every resume so catalogs changed elsewhere show when the user returns.
		refreshData();

		// Actualizamos el color de fondo
		m_vgRoot.setBackgroundColor(getThemeListCatalogsBackgroundColor());

		// Reportamos el screen que va a ser mostrado
		COInteractiveViewerApplication
				.getInstance()
				.getCoiTracker()
				.getTrackerManager()
				.trackScreen("DOWNLOADED_PUBLICATIONS");

	}

	@Override
	public void onPause() {
		super.onPause();

		// This is cleared on pause so the application never points at a paused activity.
		COInteractiveViewerApplication.getInstance().setCurrentActivity(null);

	}

	/******************* INFO DE LIBRARY *****************************************************************************/

	/**
	 * Vuelve a leer los datos del adaptador.
	 */
	private void refreshData() {
		DownloadsListAdapter adapter = (DownloadsListAdapter) m_gvDescargas.getAdapter();

		// Si no hay adaptador cargamos con uno por defecto
		if (adapter == null) {
			// The adapter is created once, on the first resume; later calls only repopulate it.
			adapter = new DownloadsListAdapter(this, m_Library);
			m_gvDescargas.setAdapter(adapter);

			adapter.setListener(this);
		}

		// Llamamos al método de populate del adaptador
		adapter.populateAdapter();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDownloadDeleted(LibraryCatalog libraryCatalog) {

		// The catalog is archived before the refresh so the repopulated list leaves it out.
		libraryCatalog.archive();

		refreshData();

	}

	@Override
	public Library getCurrentLibrary() {

		return m_Library;

	}

	/******************************* ACTIVITY RESULT *******************************************/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Other request and result codes are ignored here and the activity stays open.
		if (requestCode == 1030) {

			// Cerramos toda la jerarquía.
			if (resultCode == 1028) {
				// The same result code and intent are passed up unchanged so each parent activity
				// can close as well.
				setResult(resultCode, intent);
				finish();
			}
		}

	}

}
