/*
 * Supplies full-size images to a list or flow view, one per drawable resource id in its list.
 * Cells are reused through a view holder kept in each view's tag.
 */
package com.zenmeren.cointeractiveviewer.activities.coiinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenmeren.cointeractiveviewer.R;

import java.util.ArrayList;

public class COInteractiveViewerInfoAdapter extends BaseAdapter {

	private Context m_context;
	private ArrayList<Integer> imageIds = new ArrayList<Integer>();

	public COInteractiveViewerInfoAdapter(Context Contexto, ArrayList<Integer> imageIds) {

		m_context = Contexto;
		// The constructor copies the given ids into its own list, so later changes to the caller's
		// list are not seen. setImageIds instead keeps the caller's list itself.
		this.imageIds.clear();
		this.imageIds.addAll(imageIds);

	}

	public void setImageIds(ArrayList<Integer> imageIds) {
		this.imageIds = imageIds;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {

		return imageIds.size();

	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int posicion) {

		return imageIds.get(posicion);

	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int posicion) {

		// Integer.hashCode returns the wrapped value, so the item id equals the resource id.
		return imageIds.get(posicion).hashCode();

	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int posicion, View vistaReciclada, ViewGroup padre) {

		ImageHolder celdaActual = null;

		// A recycled view is reused only when its tag holds an ImageHolder. Any other view is
		// replaced by a freshly inflated cell.
		if (vistaReciclada == null || vistaReciclada.getTag() instanceof ImageHolder == false) {

			// Recuperamos la vista a partir del XML
			LayoutInflater inflater = (LayoutInflater) m_context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vistaReciclada = inflater.inflate(R.layout.coi_common_viewflow_item, null);

			// Creamos el nuevo holder
			celdaActual = new ImageHolder();

			// Recuperamos los controles
			celdaActual.imagen = (ImageView) vistaReciclada
					.findViewById(R.id.coi_common_viewflow_item_imagen);
			// Inflating with a null parent drops the XML layout params, so fill-parent params are
			// set here in code.
			celdaActual.imagen.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			celdaActual.imagen.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			// Asociamos el holder a la vista
			vistaReciclada.setTag(celdaActual);

		} else
			celdaActual = (ImageHolder) vistaReciclada.getTag();

		// Recuperamos el elemento
		if (imageIds.size() > posicion && posicion != AdapterView.INVALID_POSITION)
			celdaActual.imagen.setImageResource(imageIds.get(posicion));

		// When the position is out of range or INVALID_POSITION, no image is set, so a reused cell
		// keeps its previous picture.
		return vistaReciclada;

	}

	private static class ImageHolder {
		ImageView imagen;
	}

}
