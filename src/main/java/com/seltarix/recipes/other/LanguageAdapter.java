/*
 * Puts LanguageItem entries into a spinner with the platform's plain spinner layouts; each row
 * shows the item's toString, its name.
 */
package com.seltarix.recipes.other;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

// Названия языков в спиннере
public class LanguageAdapter extends ArrayAdapter<LanguageItem> {

	public LanguageAdapter(Context context, ArrayList<LanguageItem> languageList) {
		super(context, android.R.layout.simple_spinner_item, languageList);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
