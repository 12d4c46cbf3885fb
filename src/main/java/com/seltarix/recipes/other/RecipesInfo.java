/*
 * Holds one row of the recipe list: its display texts, the photo's folder and file name, the
 * recipe id and add date, and a state icon.
 */
package com.seltarix.recipes.other;

// Строка списка рецептов
public class RecipesInfo {
	private final String nameRecipes, infoRecipes, folder, file, recId, dateAddRec, newText;
	/**
	 * A drawable id for the row's icon, or 0 for none; the only field that can change after
	 * construction, through setState.
	 */
	private int state;

	public RecipesInfo(String nameRecipes, String infoRecipes, String folder, String file, int state, String recId,
					   String dateAddRec, String programm, String category, String newText, int viewPub) {
		this.nameRecipes = nameRecipes;
		this.infoRecipes = infoRecipes;
		this.folder = folder;
		this.file = file;
		this.state = state;
		this.recId = recId;
		this.dateAddRec = dateAddRec;
		this.newText = newText;
	}

	public String getNameRecipes() {
		return nameRecipes;
	}

	public String getInfoRecipes() {
		return infoRecipes;
	}

	public String getFolder() {
		return folder;
	}

	public String getFile() {
		return file;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getRecId() {
		return recId;
	}

	public String getDateAddRec() {
		return dateAddRec;
	}

	public String getNewText() {
		return newText;
	}
}
