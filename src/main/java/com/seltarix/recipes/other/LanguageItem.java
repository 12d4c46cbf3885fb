package com.seltarix.recipes.other;

// Язык рецептов в списке выбора
public class LanguageItem {
	private final String name;

	public LanguageItem(String name) {
		this.name = name;
	}

	/**
	 * ArrayAdapter shows this text, so it must stay the display name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
