package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.draggable;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.IPageItemActionListener;

public class DraggableContainerView extends LinearLayout {

	//Listener para el click en la imagen.
	private IPageItemActionListener pageItemActionListener;
	
	public DraggableContainerView(Context context) {
		super(context);
		
		configureTouchListener();
	}
	
	/**
	 * Configura el Listener que se activa cuando se interactúa 
	 * con el layout General.
	 */
	private void configureTouchListener() {
		// Drags the view inside its parent and reports a tap as a click on its first child.
		setOnTouchListener(new View.OnTouchListener() {
			
			private int left;
			private int top;
			
			//Posiciones de referencia contra las que se calcula
			//la posición del layout dentro del ViewGroup superior.
			private int parentTop;
			private int parentLeft;
			
			private float downRawX;
			private float downRawY;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						//Obtenemos la posición relativa con respecto al Layout superior.
						parentLeft = DraggableContainerView.this.getLeft();
						parentTop = ((ViewGroup) DraggableContainerView.this.getParent()).getTop();
						
						downRawX = event.getRawX();
						downRawY = event.getRawY();
						
						//Obtenemos la posición relativa con respecto al Layout superior.
						left = ((int) event.getRawX() - v.getLeft()) - parentLeft;
						top = ((int) event.getRawY() - v.getTop()) - parentTop;
						
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						
						//Obtenemos los nuevos valores relativos con respecto al layout superior.
						int newLeft = (int)(event.getRawX() - left - parentLeft);
						int newTop = (int)(event.getRawY() - top - parentTop);
						
						// The parent must use AbsoluteLayout.LayoutParams, or this cast throws.
						AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)v.getLayoutParams();
						
						// Each axis is updated only while the view stays fully inside the parent,
						// so a blocked axis keeps its last valid value.
						if (newLeft >= 0 && (newLeft + v.getWidth()) <= ((ViewGroup)DraggableContainerView.this.getParent()).getWidth()) {
							layoutParams.x = newLeft;
						}
						
						if (newTop >= 0 && (newTop + v.getHeight()) <= ((ViewGroup)DraggableContainerView.this.getParent()).getHeight()) {
							layoutParams.y = newTop;
						}
						
						v.setLayoutParams(layoutParams);
						
						break;
					}
					case MotionEvent.ACTION_UP: {
						
						//Se disparara el evento unicamente si el usuario ha pulsado un area
						//concreta (en vez de areas extendidas cuando el usuario arrastra el dedo).
						if (((Math.abs(downRawX - event.getRawX()) + Math.abs(downRawY - event.getRawY())) < 10.0f) && pageItemActionListener != null) { 
							pageItemActionListener.imageButtonClicked(getChildAt(0));
						}
						
						break;
					}
				}
				
				// Consuming every event is what keeps MOVE and UP events coming after DOWN.
				return true;
			}
		});
	}
	
	/**
	 * Establece el objeto {@link IPageItemActionListener} que es el
	 * responsable de recibir las acciones procedentes de la clase actual.
	 * 
	 * @param pageItemActionListener
	 * 		Objeto {@link IPageItemActionListener} que sera el listener.
	 */
	public void setPageItemActionListener(IPageItemActionListener pageItemActionListener) {
		this.pageItemActionListener = pageItemActionListener;
	}
}
