package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.composition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;

import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageCompositionTilesItem;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageCompositionTilesTileItem;

import java.util.ArrayList;
import java.util.HashMap;

public class CompositionTilesView extends AbsoluteLayout implements View.OnClickListener {
	
	private PageCompositionTilesItem pageCompositionTilesItem;
	
	private Rectangle rectangle;
	
	private int numRows;
	private int numColumns;
	private int verticalSpacing;
	private int horizontalSpacing;
	private int tileWidth;
	private int tileHeight;
	
	private HashMap<String, Bitmap> imagesByCode;
	
	private CompositionTilesViewMode currentMode;
	private PageCompositionTilesTileItem currentTile;
	
	private ArrayList<ImageButton> tileImageButtons;
	
	/**
	 * Builds the whole grid right away, so the item needs either rows and columns or a tile size,
	 * plus at least one tile.
	 */
	public CompositionTilesView(Context context, PageCompositionTilesItem pageCompositionTilesItem, Rectangle rectangle) {
		super(context);
		
		this.rectangle = rectangle;
		this.pageCompositionTilesItem = pageCompositionTilesItem;
		
		configureTiles();
	}
	
	/**
	 * Obtiene el objeto {@link PageCompositionTilesItem} 
	 * relacionado con la clase.
	 * 
	 * @return
	 * 		Objeto {@link PageCompositionTilesItem}.
	 */
	public PageCompositionTilesItem getPageCompositionTilesItem() {
		return pageCompositionTilesItem;
	}
	
	/**
	 * Configura los filas y columnas de imágenes.
	 */
	public void configureTiles() {
		
		// Order matters: sizes give the grid for the buttons, the hash feeds the bitmaps, and the
		// buttons must exist before default tiles are drawn.
		configureDefaultMode();
		configureSizes();
		configureImageHash();
		configureImageViews();
		
		drawDefaultTiles();
	}
	
	/**
	 * Configura el modo por defecto, el cual
	 * es el modo de cambiar el valor de las
	 * imágenes.
	 */
	private void configureDefaultMode() {
		currentMode = CompositionTilesViewMode.CHANGE_TILE;
		
		// The first default tile, or else the first tile, is what a click paints. With neither,
		// get(0) throws.
		ArrayList<PageCompositionTilesTileItem> defaultTiles = pageCompositionTilesItem.getDefaultTiles(); 
		
		if (defaultTiles.size() > 0) {
			currentTile = defaultTiles.get(0);
		} else {
			currentTile = pageCompositionTilesItem.getTiles().get(0);
		}
		
	}

	/**
	 * Configura los tamaños que tendrán las imágenes, y los 
	 * espacios entre ellas.
	 */
	private void configureSizes() {
		// If the item has neither rows and columns nor a tile size, everything stays 0 and no
		// buttons are created.
		numRows = 0;
		numColumns = 0;
		tileWidth = 0;
		tileHeight = 0;

        //Información por número de columnas y filas. En caso contrario
        //se tomarán como referencia los tamaños tileWidth y tileHeight.
		if ((pageCompositionTilesItem.getRows() != null) && (pageCompositionTilesItem.getColumns() != null)) {

			// A zero row or column count makes the integer division below throw
			// ArithmeticException.
			numRows = pageCompositionTilesItem.getRows();
			numColumns = pageCompositionTilesItem.getColumns();

            //Información del espacio entre imágenes, por defecto 0.
			if (pageCompositionTilesItem.getSpacing() != null) {
				horizontalSpacing = pageCompositionTilesItem.getSpacing();
			}

            //Información del espacio entre imágenes, por defecto 0.
			if (pageCompositionTilesItem.getSpacing() != null) {
				verticalSpacing = pageCompositionTilesItem.getSpacing();
			}

            //Calculamos el tamaño de las imágenes y los respectivos espacios.
			tileWidth = rectangle.getWidth().intValue() / numColumns - (2 * horizontalSpacing);
			tileHeight = rectangle.getHeight().intValue() / numRows - (2 * verticalSpacing); 
		
		//Información por tamaño.
		} else if ((pageCompositionTilesItem.getTileWidth() != null) && (pageCompositionTilesItem.getTileHeight() != null)) {

            //Guardamos información sobre el tamaño de las imágenes
			tileWidth = pageCompositionTilesItem.getTileWidth();
			tileHeight = pageCompositionTilesItem.getTileHeight();

            //Calculamos el número de columnas y filas que caben en el área.
			numColumns = (int) Math.floor((float)rectangle.getWidth().intValue() / tileWidth);
			numRows = (int) Math.floor((float)rectangle.getHeight().intValue() / tileHeight);
			
			//Se obtiene el espacio horizontal entre imágenes
			horizontalSpacing = (int) Math.floor((rectangle.getWidth().intValue() - ((float)numColumns * tileWidth)) / numColumns / 2.0f);
			//Se obtiene el espacio vertical entre imágenes
			verticalSpacing = (int) Math.floor((rectangle.getHeight().intValue() - ((float)numRows * tileHeight)) / numRows / 2.0f);
		}
	}
	
	/**
	 * Obtiene un Hash de las imágenes que se usaran
	 * a partir de la key única que las define.
	 */
	private void configureImageHash() {
		//Hash para acceder a las imágenes por el código que las identifica.
		imagesByCode = new HashMap<String, Bitmap>();
		
		// If two tiles share a code, the later tile's image replaces the earlier one.
		for(PageCompositionTilesTileItem tileItem : pageCompositionTilesItem.getTiles()) {
			imagesByCode.put(tileItem.getCode(), tileItem.getImageContainer().getImage());
		}
	}
	
	/**
	 * Se configuran las vistas de imágenes, que se
	 * añaden al ViewGroup general.
	 */
	@SuppressWarnings("deprecation")
	private void configureImageViews() {
		
		//Lista de imageviews.
		tileImageButtons = new ArrayList<ImageButton>();
		
		int numElement = 0;
		
		for (int columna = 0; columna < numColumns; columna++) {
			for (int fila = 0; fila < numRows; fila++) {
				
				// The tag and lookup index is row-major (row * columns + column), while buttons
				// are appended to the list column by column.
				numElement = (numColumns * fila) + columna;
				
				//Se obtiene la posición horizontal de la imagen, incluyendo su posterior
				//espaciado.
				int x = ((tileWidth + (2 * horizontalSpacing)) * columna) + 
				//Añadimos también el espaciado...
				horizontalSpacing; 
				
				//Se obtiene la posición vertical de la imagen, teniendo también cuenta
				//su posterior espaciado.
				int y = ((tileHeight + (2 * verticalSpacing)) * fila) + 
				//Añadimos también el espaciado...
				verticalSpacing;
				
				ImageButton imageButton = new ImageButton(getContext());
				// The transparent background and zero padding make the bitmap fill exactly
				// tileWidth x tileHeight under FIT_XY.
				imageButton.setBackgroundColor(Color.TRANSPARENT);
				imageButton.setTag(numElement);
				// onClick casts to ImageButton, which holds because only these buttons get this
				// listener.
				imageButton.setOnClickListener(this);
				imageButton.setScaleType(ScaleType.FIT_XY);
				imageButton.setPadding(0, 0, 0, 0);
				
				tileImageButtons.add(imageButton);
				
				AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(tileWidth, tileHeight, x, y);
				
				addView(imageButton, layoutParams);
			}
		}
		
	}
	
	/**
	 * Dibuja las imágenes por defecto que configuro
	 * el autor.
	 */
	private void drawDefaultTiles() {
		ArrayList<PageCompositionTilesTileItem> defaultTiles = pageCompositionTilesItem.getDefaultTiles();
		
		//No hay imágenes por defecto.
		if (defaultTiles.size() == 0) {
			return;
		}
		
		PageCompositionTilesTileItem itemTile;
		ImageButton imageView;
		
		int numElement = 0;
		int currentDefaultTile = 0;
		
		for (int columna = 0; columna < numColumns; columna++) {
			for (int fila = 0; fila < numRows; fila++) {
				
				numElement = (numRows * columna) + fila;
				
				//Se obtiene la información de la imagen.
				itemTile = defaultTiles.get(currentDefaultTile);
				imageView = tileImageButtons.get(numElement);
				
				//Se le establece el bitmap.
				imageView.setImageBitmap(imagesByCode.get(itemTile.getCode()));
				//Cambiamos el siguiente número de defecto.
				currentDefaultTile = (currentDefaultTile + 1) % defaultTiles.size();
			}
		}
		
	}

	/**
	 * Cambia el modo al de cambiar imagen, con seleccionarla
	 * como actual.
	 * 
	 * @param tile
	 * 		Objeto {@link PageCompositionTilesTileItem} correspondiente
	 * 		a la imagen elegida.
	 */
	public void setChangeModeTileWithTile(PageCompositionTilesTileItem tile) {
		currentMode = CompositionTilesViewMode.CHANGE_TILE;
		currentTile = tile;
	}
	
	/**
	 * Cambiar al modo de rotar.
	 */
	public void setModeRotation() {
		currentMode = CompositionTilesViewMode.ROTATION;
	}
	
	/**
	 * Cambia todas las imágenes actuales, por la seleccionada
	 * mediante el objeto {@link PageCompositionTilesTileItem}.
	 * 
	 * @param tileItem
	 * 		Objeto {@link PageCompositionTilesTileItem} correspondiente
	 * 		a la imagen elegida.
	 */
	public void setCurrentTiles(PageCompositionTilesTileItem tileItem) {
		int numElement = 0;
		ImageButton imageView;
		
		for (int columna = 0; columna < numColumns; columna++) {
			for (int fila = 0; fila < numRows; fila++) {
				
				numElement = (numColumns * fila) + columna;
				
				imageView = tileImageButtons.get(numElement);
				
				// Every cell gets the same bitmap, looked up by code, so an unknown code sets a
				// null image.
				imageView.setImageBitmap(imagesByCode.get(tileItem.getCode()));
				imageView.setScaleType(ScaleType.FIT_XY);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		ImageButton imageButton = (ImageButton) v;
		
		if (currentMode == CompositionTilesViewMode.ROTATION) {
		
		} else if (currentMode == CompositionTilesViewMode.CHANGE_TILE) {
			// Paints the tile chosen by configureDefaultMode or setChangeModeTileWithTile onto the
			// pressed cell only.
			imageButton.setImageBitmap(imagesByCode.get(currentTile.getCode()));
			imageButton.setScaleType(ScaleType.FIT_XY);
		}
	}
}
