package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.dynamictextfield;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.zenmeren.cointeractiveviewer.io.IOManager;
import com.zenmeren.cointeractiveviewer.io.IOVariableListener;
import com.zenmeren.cointeractiveviewer.model.TextStyle;
import com.zenmeren.cointeractiveviewer.model.io.Variable;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageDynamicTextFieldItem;
import com.zenmeren.commons.utils.ColorUtils;

public class PageDynamicTextFieldView extends TextView implements IOVariableListener {

	private PageDynamicTextFieldItem pageDynamicTextFieldItem;
	
	public PageDynamicTextFieldView(Context context, PageDynamicTextFieldItem pageDynamicTextFieldItem) {
		super(context);
		
		this.pageDynamicTextFieldItem = pageDynamicTextFieldItem;
		
		//Registramos para obtener los cambios de las variables.
		IOManager.getInstance().registerListenerForVariable(this, pageDynamicTextFieldItem.getVariable());
		
		if (pageDynamicTextFieldItem.getTextStyle() != null) {
			applyTextStyleToTextView(pageDynamicTextFieldItem.getTextStyle());
		}
	}
	
	/**
	 * Aplica los estilos de texto al objeto {@link TextView}.
	 * 
	 * @param textStyle
	 * 		Objeto {@link TextStyle} con los estilos del texto.
	 */
	public void applyTextStyleToTextView(TextStyle textStyle) {
		int style = Typeface.NORMAL;
		
		//Se establece el tamaño del texto.
		if (textStyle.getTextSize() != null) {
			// The size is taken as raw pixels, not sp, and truncated. For example, 14.7 becomes 14
			// px.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, textStyle.getTextSize().intValue());
		}
		//Se establece el color del texto.
		if (textStyle.getTextColor() != null) {
			setTextColor(ColorUtils.parseColor(textStyle.getTextColor()));
		}
		//Se establece la alineación.
		if (textStyle.getTextAlignment() != null) {
			// The alignment value is passed straight to setGravity, so it must already hold
			// Gravity flags.
			setGravity(textStyle.getTextAlignment());
		}
		//Para Android no llamamos al fontFamily, ponemos el fontName
		//de manera directa.
		//La tipografía solo se cambia cuando hay fontName o variante;
		//sin variante el estilo es 0.
		if (textStyle.getFontName() != null || textStyle.getTextVariant() != null) {
			if (textStyle.getTextVariant() != null) {
				// Without a variant the style stays Typeface.NORMAL.
				style = textStyle.getTextVariant();
			}
			if (textStyle.getFontName() != null) {
				setTypeface(Typeface.create(textStyle.getFontName(), style));
			} else {
				// With only a variant, the style is applied to the default typeface family.
				setTypeface(null, style);
			}
		}
	}
	
	@Override
	public void onVariableChange(Variable variable, String value) {
		//Cambiamos el texto del TextView.
		setText(value);
	}

	@Override
	public Variable getVariable() {
		return this.pageDynamicTextFieldItem.getVariable();
	}
}
