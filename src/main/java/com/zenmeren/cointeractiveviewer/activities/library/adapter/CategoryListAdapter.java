package com.zenmeren.cointeractiveviewer.activities.library.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.activities.library.ILibraryCatalogListListener;
import com.zenmeren.cointeractiveviewer.model.ImageContainer;
import com.zenmeren.cointeractiveviewer.model.library.CatalogType;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalogStatus;
import com.zenmeren.cointeractiveviewer.payment.SubscriptionProduct;
import com.zenmeren.cointeractiveviewer.utils.COIUIUtils;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.SizeUtils;
import com.zenmeren.commons.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class CategoryListAdapter extends BaseAdapter
{

	private Context m_context;
	private Library m_Library;
	private ArrayList<LibraryCatalog> m_alCategory = new ArrayList<LibraryCatalog>();
	private ILibraryCatalogListListener listener;
	/**
	 * Maps a catalog id to the holders bound to it. A holder is not taken out of its old list when
	 * it is rebound, so entries can be stale. getViewHoldersForCatalog filters them by the
	 * holder's current catalog. Every read and write locks on this map, and any new access must do
	 * the same.
	 */
	protected HashMap<String, ArrayList<CategoryHolder>> libraryCatalogViewHolderHash = new HashMap<String, ArrayList<CategoryHolder>>();

	public CategoryListAdapter(Context context, Library library, ArrayList<LibraryCatalog> libraryCatalogs)
	{
		super();
		m_context = context;
		m_Library = library;
		// The catalogs are copied into the adapter's own list. Later changes to the caller's list
		// are not seen until setCatalogs is called.
		m_alCategory.addAll(libraryCatalogs);

	}

	public void populateAdapter()
	{

	}

	public void setCatalogs(ArrayList<LibraryCatalog> indexCatalogs)
	{
		// This replaces the contents only; the list view is not told, so the caller must call
		// notifyDataSetChanged afterwards.
		m_alCategory.clear();
		m_alCategory.addAll(indexCatalogs);
	}

	public void setListener(ILibraryCatalogListListener listener)
	{
		this.listener = listener;
	}

	@Override
	public int getCount()
	{
		return m_alCategory.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Out-of-range positions return null instead of throwing. getItemId and getView both
		// handle that null.
		if (position >= 0 && position < m_alCategory.size())
		{
			return m_alCategory.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		LibraryCatalog item = (LibraryCatalog) getItem(position);
		// Ids come from the hash of the catalog id, so two different catalog ids can give the same
		// row id. A missing item gives 0.
		return item != null ? item.getCatalogId().hashCode() : 0;
	}

	public void clearViewHolders(CategoryHolder libraryCatalogViewHolder)
	{
		// Removes the holder from every catalog's list, because the holder does not track every id
		// it was registered under. Lists left empty stay in the map.
		synchronized (libraryCatalogViewHolderHash)
		{
			for (ArrayList<CategoryHolder> catalogViewHolders : libraryCatalogViewHolderHash.values())
			{
				catalogViewHolders.remove(libraryCatalogViewHolder);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		CategoryHolder holder;

		// Only a view tagged with a CategoryHolder is reused; anything else is inflated fresh.
		if (convertView != null && convertView.getTag() instanceof CategoryHolder)
		{
			holder = (CategoryHolder) convertView.getTag();
		}
		else
		{
			LayoutInflater inflater = (LayoutInflater) m_context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.item_category, null);
			holder = new CategoryHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.category_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.category_item_title);
			holder.descripcion = (TextView) convertView.findViewById(R.id.category_item_description);
			holder.size = (TextView) convertView.findViewById(R.id.category_item_size);
			holder.progressTextView = (TextView) convertView.findViewById(R.id.category_item_progress_text);
			holder.archiveButton = (TextView) convertView.findViewById(R.id.category_item_archive_button);
			holder.showButton = (TextView) convertView.findViewById(R.id.category_item_show_button);
			holder.buyButton = (TextView) convertView.findViewById(R.id.category_item_buy_button);
			holder.downloadButton = (TextView) convertView.findViewById(R.id.category_item_download_button);
			holder.updateButton = (TextView) convertView.findViewById(R.id.category_item_update_button);
			holder.pauseButton = (TextView) convertView.findViewById(R.id.category_item_pause_button);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.category_item_progress);

			// Theme colors and button styling depend only on the library, which is fixed for this
			// adapter. They are therefore applied once per inflated row rather than on every bind.
			holder.name.setTextColor(m_Library.getThemeCatalogTitleColor());
			holder.descripcion.setTextColor(m_Library.getThemeCatalogDescriptionColor());
			holder.progressTextView.setTextColor(m_Library.getThemeCatalogDescriptionColor());
			holder.size.setTextColor(m_Library.getThemeCatalogDescriptionColor());

			configureActionButton(holder.archiveButton);
			configureActionButton(holder.showButton);
			configureActionButton(holder.buyButton);
			configureActionButton(holder.downloadButton);
			configureActionButton(holder.updateButton);
			configureActionButton(holder.pauseButton);

			// Editamos la imagen el progressDrawable
			LayerDrawable downloadProgressDrawable = (android.graphics.drawable.LayerDrawable) m_context
					.getResources().getDrawable(R.drawable.download_progress);

			GradientDrawable downloadProgressDrawableBackground = (android.graphics.drawable.GradientDrawable) m_context
					.getResources().getDrawable(R.drawable.download_progress_background);
			// The track uses the button color at half opacity, while the fill below uses the same
			// color at full opacity.
			downloadProgressDrawableBackground.setColor(COIUIUtils.colorWithAlpha(
					m_Library.getThemeCatalogButtonColor(), 0.5f));
			downloadProgressDrawable.setDrawableByLayerId(android.R.id.background,
					downloadProgressDrawableBackground);

			GradientDrawable downloadProgressDrawableSecondary = (android.graphics.drawable.GradientDrawable) m_context
					.getResources().getDrawable(R.drawable.download_progress_background);

			downloadProgressDrawableSecondary.setColor(m_Library.getThemeCatalogButtonColor());
			// Clips horizontally from the left, so the visible width of the fill follows the bar's
			// level.
			ClipDrawable clipDrawable = new ClipDrawable(downloadProgressDrawableSecondary, Gravity.LEFT,
					ClipDrawable.HORIZONTAL);

			// The same clip drawable serves as both the progress layer and the secondary progress
			// layer.
			downloadProgressDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, clipDrawable);
			downloadProgressDrawable.setDrawableByLayerId(android.R.id.progress, clipDrawable);

			// aplicamos el progressDrawable
			holder.progressBar.setProgressDrawable(downloadProgressDrawable);
			// A max of 100 matches the whole-number percentages computed by the two progress
			// methods.
			holder.progressBar.setMax(100);
			holder.progressBar.setProgress(0);

			// Listeners are attached only once, when the row is inflated. They read
			// holder.libraryCatalog at click time, so they follow whatever catalog the recycled
			// row is bound to later.
			configureViewWithHolder(holder);
			convertView.setTag(holder);
		}

		LibraryCatalog catalogItem = (LibraryCatalog) this.getItem(position);
		// With a null item, the recycled row keeps showing whatever it was last bound to.
		if (catalogItem != null)
		{

			holder.name.setText(StringUtils.getStringNullSafe(catalogItem.getTitle()));
			holder.descripcion.setText(StringUtils.getStringNullSafe(catalogItem.getSubtitle()));
			if (catalogItem.getSize() != null)
			{
				holder.size.setText(SizeUtils.sizeToString(catalogItem.getSize()));
			}
			else
			{
				holder.size.setText("");
			}

			ImageContainer libraryCatalogImageContainer;

			if (COIUIUtils
					.isCurrentOrientationForLibraryLandscape(m_context, catalogItem.getLibrary()))
			{
				libraryCatalogImageContainer = catalogItem.getHorizontalImageContainer();
			}
			else
			{
				libraryCatalogImageContainer = catalogItem.getVerticalImageContainer();
			}

			// This is a reference comparison: the image is redrawn only when the row switches to a
			// different container, for example a new catalog or a change of orientation. Setting
			// the last container here means the draw in refreshViewHolderWithLibraryCatalog is
			// skipped for this bind, so this placeholder version is the one shown.
			if (libraryCatalogImageContainer != holder.libraryCatalogLastImageContainer)
			{
				libraryCatalogImageContainer.drawImageScaledForImageViewWithPlaceholder(holder.image,
					true, m_Library.getLibraryImageContainer());
				holder.libraryCatalogLastImageContainer = libraryCatalogImageContainer;

			}

			refreshViewHolderWithLibraryCatalog(holder, catalogItem);

		}
		return convertView;
	}

	/**
	 * Metodo que configura los botones.
	 * 
	 * @param textView
	 *            El TextView del botón
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void configureActionButton(TextView textView)
	{

		GradientDrawable borderButtonDrawable = (android.graphics.drawable.GradientDrawable) m_context
				.getResources().getDrawable(R.drawable.bg_border_button);

		// Gives a one-pixel border in the button color over the list background color.
		borderButtonDrawable.setStroke(1, m_Library.getThemeCatalogButtonColor());
		borderButtonDrawable.setColor(m_Library.getThemeListCatalogsBackgroundColor());

		textView.setTextColor(m_Library.getThemeCatalogButtonColor());

		// setBackground exists only from API 16 (Jelly Bean); older versions need
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			textView.setBackground(borderButtonDrawable);
		}
		else
		{
			textView.setBackgroundDrawable(borderButtonDrawable);
		}

	}

	/**
	 * Metodo que configura la vista.
	 * 
	 * @param libraryCatalogViewHolder
	 *            El CategoryHolder
	 */
	public void configureViewWithHolder(final CategoryHolder libraryCatalogViewHolder)
	{

		// Poner en modo inicial sin value añadidos
		libraryCatalogViewHolder.size.setText("");
		libraryCatalogViewHolder.name.setText("");
		libraryCatalogViewHolder.progressTextView.setText("");

		// Ocultamos el progressTextView
		libraryCatalogViewHolder.progressTextView.setVisibility(View.GONE);

		// Ocultamos el progressBar hasta que decidamos que se debe mostrar o no
		libraryCatalogViewHolder.progressBar.setVisibility(View.GONE);

		// Se incluyen listener para los diferentes botones y la imagen
		libraryCatalogViewHolder.image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// setListener must have been called before the user can tap a row, because there
				// is no null check here.
				CategoryListAdapter.this.listener.openLibraryCatalogFromList(libraryCatalogViewHolder.libraryCatalog);
			}
		});

		// This is checked when the holder is created, so changing the setting later affects only
		// newly inflated rows.
		if (COInteractiveViewerApplication.getInstance().isEnableConsumePurchases())
		{
			libraryCatalogViewHolder.image.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					CategoryListAdapter.this.listener.showAdditionalOptions(libraryCatalogViewHolder.libraryCatalog);
					return true;
				}
			});
		}

		libraryCatalogViewHolder.archiveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CategoryListAdapter.this.listener.archiveLibraryCatalog(libraryCatalogViewHolder.libraryCatalog);
			}
		});
		libraryCatalogViewHolder.showButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CategoryListAdapter.this.listener.openLibraryCatalogFromList(libraryCatalogViewHolder.libraryCatalog);
			}
		});
		libraryCatalogViewHolder.buyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CategoryListAdapter.this.listener.buyLibraryCatalog(libraryCatalogViewHolder.libraryCatalog);
			}
		});
		libraryCatalogViewHolder.downloadButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CategoryListAdapter.this.listener.downloadLibraryCatalog(libraryCatalogViewHolder.libraryCatalog);
			}
		});
		libraryCatalogViewHolder.updateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CategoryListAdapter.this.listener.updateLibraryCatalog(libraryCatalogViewHolder.libraryCatalog);
			}
		});

		libraryCatalogViewHolder.pauseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CategoryListAdapter.this.listener.cancelDownloadLibraryCatalog(libraryCatalogViewHolder.libraryCatalog);
			}
		});

	}

	/**
	 * Metodo que refresca el CategoryHolder con el objeto LibraryCatalog.
	 * 
	 * @param libraryCatalogViewHolder
	 *            CategoryHolder
	 * @param libraryCatalog
	 *            LibraryCatalog
	 */
	public void refreshViewHolderWithLibraryCatalog(CategoryHolder libraryCatalogViewHolder,
			LibraryCatalog libraryCatalog)
	{
		synchronized (libraryCatalogViewHolderHash)
		{
			// A holder is appended on every bind. It also stays in any earlier catalog's list
			// until clearViewHolders removes it.
			if (libraryCatalogViewHolderHash.containsKey(libraryCatalog.getCatalogId()))
			{
				libraryCatalogViewHolderHash.get(libraryCatalog.getCatalogId()).add(libraryCatalogViewHolder);
			}
			else
			{
				ArrayList<CategoryHolder> arrayListViewHolders = new ArrayList<CategoryHolder>();
				arrayListViewHolders.add(libraryCatalogViewHolder);
				libraryCatalogViewHolderHash.put(libraryCatalog.getCatalogId(), arrayListViewHolders);
			}
			// This must be assigned before setTranslations runs, because that method reads the
			// holder's catalog type.
			libraryCatalogViewHolder.libraryCatalog = libraryCatalog;
		}

		// Estado del catalogo, define que botones se pintan
		LibraryCatalogStatus catalogStatus = libraryCatalog.getStatus();

		// Dibujamos la imagen del catalogo para la orientacion correspondiente
		ImageContainer libraryCatalogImageContainer;

		if (COIUIUtils.isCurrentOrientationForLibraryLandscape(m_context, libraryCatalog.getLibrary()))
		{
			libraryCatalogImageContainer = libraryCatalog.getHorizontalImageContainer();
		}
		else
		{
			libraryCatalogImageContainer = libraryCatalog.getVerticalImageContainer();
		}

		// When this method is called directly rather than through getView, the image is drawn
		// without the library placeholder.
		if (libraryCatalogImageContainer != libraryCatalogViewHolder.libraryCatalogLastImageContainer)
		{
			libraryCatalogImageContainer.drawImageScaledForImageView(libraryCatalogViewHolder.image,
				true);
			libraryCatalogViewHolder.libraryCatalogLastImageContainer = libraryCatalogImageContainer;
		}

		if (libraryCatalog.getCatalogType().equals(CatalogType.FOLDER)
				|| libraryCatalog.getCatalogType().equals(CatalogType.INTELLIGENT_FOLDER))
		{
			libraryCatalogViewHolder.archiveButton.setVisibility(View.GONE);
			libraryCatalogViewHolder.showButton.setVisibility(View.VISIBLE);
			libraryCatalogViewHolder.downloadButton.setVisibility(View.GONE);
			libraryCatalogViewHolder.pauseButton.setVisibility(View.GONE);
			// Las carpetas no muestran tamaño
			libraryCatalogViewHolder.size.setText(" ");
			// INVISIBLE rather than GONE keeps the space the size view takes in the layout.
			libraryCatalogViewHolder.size.setVisibility(View.INVISIBLE);

			libraryCatalogViewHolder.updateButton.setVisibility(View.GONE);
			libraryCatalogViewHolder.buyButton.setVisibility(View.GONE);
			libraryCatalogViewHolder.progressBar.setVisibility(View.GONE);
			libraryCatalogViewHolder.progressTextView.setVisibility(View.GONE);
		}
		else if (libraryCatalog.getCatalogType().equals(CatalogType.GO_UP_FOLDER))
		{
			libraryCatalogViewHolder.archiveButton.setVisibility(View.GONE);
			libraryCatalogViewHolder.downloadButton.setVisibility(View.GONE);
			libraryCatalogViewHolder.showButton.setVisibility(View.GONE);
			libraryCatalogViewHolder.buyButton.setVisibility(View.GONE);
			libraryCatalogViewHolder.pauseButton.setVisibility(View.GONE);
			libraryCatalogViewHolder.updateButton.setVisibility(View.GONE);
			libraryCatalogViewHolder.size.setVisibility(View.INVISIBLE);
		}
		else
		{
			// Los botones se ponen en funcion del estado
			libraryCatalogViewHolder.archiveButton
					.setVisibility(isArchiveButtonVisibleForCatalogAndStatus(libraryCatalog,
						catalogStatus) ? View.VISIBLE : View.GONE);
			libraryCatalogViewHolder.showButton
					.setVisibility(isShowButtonVisibleForCatalogAndStatus(libraryCatalog, catalogStatus) ? View.VISIBLE
							: View.GONE);
			libraryCatalogViewHolder.downloadButton
					.setVisibility(isDownloadButtonVisibleForCatalogAndStatus(libraryCatalog, catalogStatus) ? View.VISIBLE
							: View.GONE);

			libraryCatalogViewHolder.pauseButton
					.setVisibility(isPauseButtonVisibleForCatalogAndStatus(libraryCatalog, catalogStatus) ? View.VISIBLE
							: View.GONE);

			// el peso depende del estado
			libraryCatalogViewHolder.size
					.setVisibility(isDownloadSizeTextViewVisibleForCatalogAndStatus(libraryCatalog,
						catalogStatus) ? View.VISIBLE : View.INVISIBLE);

			libraryCatalogViewHolder.updateButton
					.setVisibility(isUpdateButtonVisibleForCatalogAndStatus(libraryCatalog, catalogStatus) ? View.VISIBLE
							: View.GONE);

			// Buy shows only for NOT_BOUGHT. Show and update both appear for the two
			// PENDING_UPDATE statuses. Pause and the progress views show only for the two
			// downloading statuses.
			libraryCatalogViewHolder.buyButton
					.setVisibility(isBuyButtonVisibleForCatalog(libraryCatalog, catalogStatus) ? View.VISIBLE
							: View.GONE);
			// Texto con el tamaño del catalogo
			libraryCatalogViewHolder.size
					.setText(getDownloadSizeStringForCatalog(libraryCatalog));

			libraryCatalogViewHolder.size
					.setVisibility(isDownloadSizeTextViewVisibleForCatalogAndStatus(libraryCatalog,
						catalogStatus) ? View.VISIBLE : View.INVISIBLE);

			// The bar and its text use the same rule, so in this branch they show and hide
			// together.
			libraryCatalogViewHolder.progressBar
					.setVisibility(isProgressTextViewVisibleForCatalogAndStatus(libraryCatalog,
						catalogStatus) ? View.VISIBLE : View.GONE);
			libraryCatalogViewHolder.progressTextView
					.setVisibility(isProgressTextViewVisibleForCatalogAndStatus(libraryCatalog,
						catalogStatus) ? View.VISIBLE : View.GONE);
		}

		libraryCatalogViewHolder.name.setText(libraryCatalog.getTitle());

		// Se traducen los botones.
		setTranslations(libraryCatalogViewHolder);

		libraryCatalogViewHolder.descripcion.setText(libraryCatalog.getSubtitle());

		// Se obtiene el String del Precio
		libraryCatalogViewHolder.buyButton.setText(getPriceStringForCatalog(libraryCatalog));

		// An empty subtitle or title is removed from the layout with GONE.
		if (StringUtils.isEmpty(libraryCatalog.getSubtitle()))
		{
			libraryCatalogViewHolder.descripcion.setVisibility(View.GONE);
		}
		else
		{
			libraryCatalogViewHolder.descripcion.setVisibility(View.VISIBLE);
		}

		if (StringUtils.isEmpty(libraryCatalog.getTitle()))
		{
			libraryCatalogViewHolder.name.setVisibility(View.GONE);
		}
		else
		{
			libraryCatalogViewHolder.name.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Metodo que devuelve el String del precio del catalogo.
	 * 
	 * @param catalog
	 *            Catalogo
	 * @return Price String
	 */
	private String getPriceStringForCatalog(LibraryCatalog catalog)
	{
		// Devolver el precio (Variación por suscripciones)
		if (catalog.getSku() == null)
		{
			// No SKU shows the free label instead of a price.
			return I18nUtils.getTranslatedResource(R.string.TR_GRATIS);
		}
		// A subscription product shows the subscribe label. Any other store product, or none,
		// falls back to the catalog's price string.
		return catalog.getStoreProduct() != null
				&& catalog.getStoreProduct() instanceof SubscriptionProduct ? I18nUtils.getTranslatedResource(R.string.TR_SUSCRIBIRME)
				: catalog.getPriceString();
	}

	/**
	 * Metodo que internacionaliza los botones.
	 * 
	 * @param libraryCatalogViewHolder
	 *            CategoryHolder
	 */
	private void setTranslations(CategoryHolder libraryCatalogViewHolder)
	{
		// Se traducen los botones.
		libraryCatalogViewHolder.archiveButton.setText(I18nUtils
				.getTranslatedResource(R.string.TR_BIBLIOTECA_ELIMINAR));

		libraryCatalogViewHolder.buyButton.setText(I18nUtils
				.getTranslatedResource(R.string.TR_BIBLIOTECA_COMPRAR));

		libraryCatalogViewHolder.downloadButton.setText(I18nUtils
				.getTranslatedResource(R.string.TR_CATALOGO_DESCARGAR));

		libraryCatalogViewHolder.pauseButton.setText(I18nUtils
				.getTranslatedResource(R.string.TR_BIBLIOTECA_CANCELAR));

		libraryCatalogViewHolder.updateButton.setText(I18nUtils
				.getTranslatedResource(R.string.TR_BIBLIOTECA_ACTUALIZAR));

		// Folder and intelligent folder rows get the open label, and other types get the view
		// label. This reads holder.libraryCatalog, so the holder must already be bound.
		if (libraryCatalogViewHolder.libraryCatalog.getCatalogType().equals(CatalogType.FOLDER)
				|| libraryCatalogViewHolder.libraryCatalog.getCatalogType().equals(
					CatalogType.INTELLIGENT_FOLDER))
		{

			libraryCatalogViewHolder.showButton.setText(I18nUtils
					.getTranslatedResource(R.string.TR_BIBLIOTECA_ABRIR));
		}
		else
		{
			// Mostrar
			libraryCatalogViewHolder.showButton.setText(I18nUtils
					.getTranslatedResource(R.string.TR_BIBLIOTECA_VER));
		}

	}

	/**
	 * Metodo que muestra el contenido de la celda.
	 * 
	 * @param libraryCatalogViewHolder
	 *            CategoryHolder
	 * @param show
	 *            boolean
	 */
	public void showCellContents(CategoryHolder libraryCatalogViewHolder, boolean show)
	{
		// Covers only the six action buttons; the progress, size and text views are left as they
		// are.
		int visibility = show ? View.VISIBLE : View.GONE;
		libraryCatalogViewHolder.archiveButton.setVisibility(visibility);
		libraryCatalogViewHolder.showButton.setVisibility(visibility);
		libraryCatalogViewHolder.buyButton.setVisibility(visibility);
		libraryCatalogViewHolder.downloadButton.setVisibility(visibility);
		libraryCatalogViewHolder.updateButton.setVisibility(visibility);
		libraryCatalogViewHolder.pauseButton.setVisibility(visibility);
	}

	/**
	 * Metodo que devuelve los ViewHolders del LibraryCatalog.
	 * 
	 * @param libraryCatalog
	 *            LibraryCatalog
	 */
	private ArrayList<CategoryHolder> getViewHoldersForCatalog(LibraryCatalog libraryCatalog)
	{
		synchronized (libraryCatalogViewHolderHash)
		{
			// Builds and returns a fresh list under the lock. Callers can loop over it and update
			// views without holding the lock, and later binds cannot change it during the loop.
			ArrayList<CategoryHolder> viewHolders = libraryCatalogViewHolderHash.get(libraryCatalog.getCatalogId());
			ArrayList<CategoryHolder> newArrayViewHolders;

			if (viewHolders != null)
			{
				newArrayViewHolders = new ArrayList<CategoryHolder>();

				for (CategoryHolder viewHolder : viewHolders)
				{
					// Skips holders that have been recycled onto another catalog since they were
					// registered. This relies on LibraryCatalog.equals.
					if (libraryCatalog.equals(viewHolder.libraryCatalog))
					{
						newArrayViewHolders.add(viewHolder);
					}
				}
			}
			else
			{
				// An unknown id gives an empty list, so the progress methods then do nothing.
				newArrayViewHolders = new ArrayList<CategoryHolder>();
			}

			return newArrayViewHolders;
		}

	}

	/**
	 * Metodo que devuelve un String con el tamaño del LibraryCatalog, vacio si no tiene tamaño.
	 * 
	 * @param libraryCatalog
	 */
	public String getDownloadSizeStringForCatalog(LibraryCatalog libraryCatalog)
	{
		// A null size gives an empty string.
		String size = libraryCatalog.getSize() == null ? "" : SizeUtils.sizeToString(libraryCatalog
				.getSize());
		return size;
	}

	// Manejo de visibilidad de elementos en funcion de los estados.
	/**
	 * Metodo que determina si el botón de actualizar del catalogo se muestra.
	 * 
	 * @param libraryCatalog
	 *            LibraryCatalog
	 * @param status
	 *            LibraryCatalogStatus
	 */
	private boolean isUpdateButtonVisibleForCatalogAndStatus(LibraryCatalog libraryCatalog,
			LibraryCatalogStatus status)
	{
		// Se muestra el botón de actualizar.
		return status == LibraryCatalogStatus.BOUGHT_AND_DOWNLOAD_PENDING_UPDATE
				|| status == LibraryCatalogStatus.DOWNLOADED_PENDING_UPDATE;
	}

	/**
	 * Metodo que determina si el botón de pausar del catalogo se muestra.
	 * 
	 * @param libraryCatalog
	 *            LibraryCatalog
	 * @param status
	 *            LibraryCatalogStatus
	 */
	private boolean isPauseButtonVisibleForCatalogAndStatus(LibraryCatalog libraryCatalog,
			LibraryCatalogStatus status)
	{
		// Se muestra el botón de pausar.
		return status == LibraryCatalogStatus.DOWNLOADING
				|| status == LibraryCatalogStatus.BOUGHT_AND_DOWNLOADING;
	}

	/**
	 * Metodo que determina si mostrar el TextView para el tamaño del catalogo.
	 * 
	 * @param libraryCatalog
	 *            LibraryCatalog
	 * @param status
	 *            LibraryCatalogStatus
	 */
	private boolean isDownloadSizeTextViewVisibleForCatalogAndStatus(LibraryCatalog libraryCatalog,
			LibraryCatalogStatus status)
	{
		// El tamaño del catalogo no se muestra
		return false;
	}

	/**
	 * Metodo que determina si mostrar el TextView de precio del catalogo.
	 * 
	 * @param libraryCatalog
	 *            LibraryCatalog
	 * @param status
	 *            LibraryCatalogStatus
	 */
	private boolean isCatalogPriceTextViewVisibleForCatalogAndStatus(LibraryCatalog libraryCatalog,
			LibraryCatalogStatus status)
	{
		// El precio del catalogo siempre se mostrará tanto si es gratuito como si es de
		// pago y no se ha comprado. En caso de ser gratuito, se dibuja el String "Gratis".
		return true;
	}

	/**
	 * Metodo que determina si se muestra el TextView del progreso.
	 * 
	 * @param libraryCatalog
	 *            LibraryCatalog
	 * @param status
	 *            LibraryCatalogStatus
	 */
	private boolean isProgressTextViewVisibleForCatalogAndStatus(LibraryCatalog libraryCatalog,
			LibraryCatalogStatus status)
	{
		// Se muestra el texto de progreso si el catálogo está descargando.
		return status == LibraryCatalogStatus.DOWNLOADING
				|| status == LibraryCatalogStatus.BOUGHT_AND_DOWNLOADING;
	}

	/**
	 * Metodo que determina si mostrar el botón de descargar.
	 * 
	 * @param libraryCatalog
	 *            LibraryCatalog
	 * @param status
	 *            LibraryCatalogStatus
	 */
	private boolean isDownloadButtonVisibleForCatalogAndStatus(LibraryCatalog libraryCatalog,
			LibraryCatalogStatus status)
	{
		// Se muestra el botón de descargar sólo si no está descargándose y no está descargado.
		return status == LibraryCatalogStatus.NOT_DOWNLOADED
				|| status == LibraryCatalogStatus.BOUGHT_AND_NOT_DOWNLOADED;
	}

	/**
	 * Metodo que determina si mostrar el botón de mostrar.
	 * 
	 * @param libraryCatalog
	 *            LibraryCatalog
	 * @param status
	 *            LibraryCatalogStatus
	 */
	private boolean isShowButtonVisibleForCatalogAndStatus(LibraryCatalog libraryCatalog,
			LibraryCatalogStatus status)
	{
		// Se muestra si está descargado o la versión que está descargada está obsoleta.
		return status == LibraryCatalogStatus.BOUGHT_AND_DOWNLOADED
				|| status == LibraryCatalogStatus.DOWNLOADED
				|| status == LibraryCatalogStatus.BOUGHT_AND_DOWNLOAD_PENDING_UPDATE
				|| status == LibraryCatalogStatus.DOWNLOADED_PENDING_UPDATE;
	}

	/**
	 * Metodo que determina si se muestra el botón de archivar.
	 * 
	 * @param libraryCatalog
	 *            LibraryCatalog
	 * @param status
	 *            LibraryCatalogStatus
	 */
	private boolean isArchiveButtonVisibleForCatalogAndStatus(LibraryCatalog libraryCatalog,
			LibraryCatalogStatus status)
	{
		// El botón de archivar no se muestra
		return false;
	}

	/**
	 * Metodo que determina si se muestra el botón de comprar.
	 * 
	 * @param libraryCatalog
	 *            LibraryCatalog
	 * @param status
	 *            LibraryCatalogStatus
	 */
	private boolean isBuyButtonVisibleForCatalog(LibraryCatalog libraryCatalog,
			LibraryCatalogStatus status)
	{
		// El botón de comprar solo se muestra en estado NOT_BOUGHT.
		return status == LibraryCatalogStatus.NOT_BOUGHT;
	}

	/**
	 * Metodo que cambia el progreso del catalogo en función de los elementos descargados.
	 * 
	 * @param libraryCatalog
	 *            LibraryCatalog
	 * @param totalItems
	 *            int
	 * @param downloadedItems
	 *            int
	 */
	public void setCatalogProgress(LibraryCatalog libraryCatalog, int totalItems, int downloadedItems)
	{
		for (CategoryHolder libraryCatalogViewHolder : getViewHoldersForCatalog(libraryCatalog))
		{

			// The result is a rounded percentage; for example, 3 of 8 items is 37.5, shown as 38.
			// If totalItems is 0, the float division gives NaN for 0 of 0, which rounds to 0.
			// Otherwise it gives Infinity, which rounds to Integer.MAX_VALUE, and the bar clamps
			// at its max of 100.
			libraryCatalogViewHolder.progressBar
					.setProgress(Math.round(100 * (((float) downloadedItems) / ((float) totalItems))));
			// When download sizes are off, the label keeps its previous text, such as the
			// obtaining-info message, while the bar still advances.
			if (COInteractiveViewerApplication.getInstance().showDownloadSizes())
			{
				libraryCatalogViewHolder.progressTextView.setText(String.format("%d/%d", downloadedItems,
					totalItems));
			}
			libraryCatalogViewHolder.progressBar.setVisibility(View.VISIBLE);
			libraryCatalogViewHolder.progressTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Metodo que cambia el progreso del catalogo en función del tamaño de la descarga.
	 * 
	 * @param libraryCatalog
	 *            LibraryCatalog
	 * @param downloadedBytes
	 *            long
	 * @param totalBytes
	 *            long
	 */
	public void setCatalogAccurateProgress(LibraryCatalog libraryCatalog, long downloadedBytes,
			long totalBytes)
	{
		for (CategoryHolder libraryCatalogViewHolder : getViewHoldersForCatalog(libraryCatalog))
		{

			// The percentage is rounded in the same way, but by bytes; for example, 512 of 2048
			// bytes gives 25. The longs are cast to float, which keeps the ratio close enough for
			// a whole percentage.
			libraryCatalogViewHolder.progressBar.setProgress(Math
					.round(100 * (((float) downloadedBytes) / ((float) totalBytes))));

			if (COInteractiveViewerApplication.getInstance().showDownloadSizes())
			{
				libraryCatalogViewHolder.progressTextView.setText(String.format("%s/%s",
					SizeUtils.sizeToString(downloadedBytes), SizeUtils.sizeToString(totalBytes)));
			}
			libraryCatalogViewHolder.progressBar.setVisibility(View.VISIBLE);
			libraryCatalogViewHolder.progressTextView.setVisibility(View.VISIBLE);
		}
	}

	// Dibuja que se esta calculando el tamano para LOS CATALOGS INDIVIDUALES
	/**
	 * Metodo que muestra la etiqueta de "Calculando tamaño..." en el progreso del catalogo.
	 * 
	 * @param libraryCatalog
	 *            LibraryCatalog
	 */
	public void setCalculatingSizeLabel(LibraryCatalog libraryCatalog)
	{
		for (CategoryHolder libraryCatalogViewHolder : getViewHoldersForCatalog(libraryCatalog))
		{

			// Si el ver peso catálogos está desactivado se pondrá el texto de Descargando información
			if (COInteractiveViewerApplication.getInstance().showDownloadSizes())
			{
				setProgressLabel(libraryCatalogViewHolder, I18nUtils
						.getTranslatedResource(R.string.TR_CALCULANDO_TAMANO));
			}
			else
			{
				setProgressLabel(libraryCatalogViewHolder, I18nUtils
						.getTranslatedResource(R.string.TR_DESCARGANDO_INFORMACION));
			}
		}
	}

	// Dibuja el mensaje de "obteniendo información"
	/**
	 * Metodo que muestra la etiqueta de "Obteniendo información..." en el progreso del catalogo.
	 * 
	 * @param libraryCatalog
	 *            LibraryCatalog
	 */
	public void setCatalogObtainingInfoLabel(LibraryCatalog libraryCatalog)
	{
		for (CategoryHolder libraryCatalogViewHolder : getViewHoldersForCatalog(libraryCatalog))
		{
			setProgressLabel(libraryCatalogViewHolder, I18nUtils
					.getTranslatedResource(R.string.TR_DESCARGANDO_INFORMACION));
		}
	}

	/**
	 * Metodo que muestra la etiqueta del progreso.
	 * 
	 * @param libraryCatalogViewHolder
	 *            CategoryHolder
	 * @param progressLabel
	 *            String
	 */
	private void setProgressLabel(CategoryHolder libraryCatalogViewHolder, String progressLabel)
	{
		// Shows the label and resets the bar to 0, but leaves the bar's visibility unchanged.
		libraryCatalogViewHolder.progressTextView.setText(progressLabel);
		libraryCatalogViewHolder.progressTextView.setVisibility(View.VISIBLE);
		libraryCatalogViewHolder.progressBar.setProgress(0);
	}

	/**
	 * Metodo que muestra el fin de la barra de progreso del catalogo.
	 * 
	 * @param libraryCatalog
	 *            LibraryCatalog
	 */
	public void endCatalogProgress(LibraryCatalog libraryCatalog)
	{
		for (CategoryHolder libraryCatalogViewHolder : getViewHoldersForCatalog(libraryCatalog))
		{
			// Hides and clears both progress views, so a row reused later starts from an empty
			// bar.
			libraryCatalogViewHolder.progressBar.setVisibility(View.GONE);
			libraryCatalogViewHolder.progressTextView.setVisibility(View.GONE);
			libraryCatalogViewHolder.progressBar.setProgress(0);
			libraryCatalogViewHolder.progressTextView.setText("");
		}

	}

	// Representación de un elemento de la lista de Categorias para mejorar el rendimiento
	private static class CategoryHolder
	{
		ImageView image;
		TextView name;
		TextView descripcion;
		TextView size;
		TextView progressTextView;
		TextView archiveButton;
		TextView showButton;
		TextView buyButton;
		TextView downloadButton;
		TextView updateButton;
		TextView pauseButton;
		ProgressBar progressBar;
		LibraryCatalog libraryCatalog;
		ImageContainer libraryCatalogLastImageContainer;
		View divider;
	}
}
