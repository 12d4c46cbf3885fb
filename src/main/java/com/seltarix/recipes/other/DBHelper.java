/*
 * Creates the local SQLite file recipes.db at schema version 1 with three tables: myrecipes for
 * recipe rows with their view and mark state, mypreparation for numbered steps per recipe and
 * language, and mygroups for category and cuisine group names with their order and recipe counts.
 */
package com.seltarix.recipes.other;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Локальная база рецептов
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "recipes.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No column is a key, so rows with the same rec_id can coexist; screens find a recipe by
		// rec_id together with a name prefix.
		db.execSQL("CREATE TABLE myrecipes (rec_id INTEGER, category_order INTEGER, category TEXT, category_lower TEXT,"
				+ " language TEXT, rec_name TEXT, rec_name_lower TEXT, complexity TEXT, servings INTEGER, prep_time INTEGER,"
				+ " cook_time INTEGER, time INTEGER, calories INTEGER, proteins REAL, fats REAL, carbohydrates REAL,"
				+ " composition TEXT, composition_lower TEXT, pub_id INTEGER, view_rec INTEGER, favorite INTEGER,"
				+ " view_pub INTEGER, programm TEXT, kitchen TEXT, kitchen_lower TEXT, date_add_rec TEXT, date TEXT,"
				+ " link_recipe TEXT, update_date TEXT, image_beautiful INTEGER, insert_date TEXT)");
		db.execSQL("CREATE TABLE mypreparation (rec_id INTEGER, language TEXT, number_prepar INTEGER, preparation TEXT,"
				+ " count_in_prepar INTEGER)");
		db.execSQL("CREATE TABLE mygroups (type TEXT, value TEXT, language TEXT, group_order INTEGER, rec_id INTEGER,"
				+ " count_recipes INTEGER, date_add_rec INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
