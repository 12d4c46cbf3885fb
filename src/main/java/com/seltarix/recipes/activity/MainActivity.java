/*
 * Shows the start screen as a vertical list of tappable category names. On every resume
 * LoadCategories rebuilds the list: first five fixed categories in the language chosen in the
 * preferences, then the recipe groups of that language that still have recipes, taken from the
 * local base by title or by cuisine as the grouping preference says. A tap sends the row's own
 * text as the category name, with an empty search, to the recipe list.
 */
package com.seltarix.recipes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.seltarix.recipes.R;
import com.seltarix.recipes.other.DBHelper;

import java.util.Locale;

// Главный экран: категории, обновление базы и настройки
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	LinearLayout llCategoriesMain;
	DBHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		llCategoriesMain = findViewById(R.id.illCategoriesMain);
		dbHelper = new DBHelper(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LoadCategories();
	}

	// Список категорий на языке из настроек
	private void LoadCategories() {
		SharedPreferences settings = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
		Resources res = getResources();
		Configuration conf = new Configuration();
		// A separate Resources built with this locale (default "en") gives the category names in
		// the chosen language without applying the locale to the activity itself.
		conf.locale = new Locale(settings.getString("isLanguage", "en"));
		Resources localResources = new Resources(res.getAssets(), res.getDisplayMetrics(), conf);

		// The list is rebuilt on every resume, so it is emptied first; otherwise rows would pile
		// up.
		llCategoriesMain.removeAllViews();
		for (int name : new int[]{R.string.all_rec, R.string.new_rec, R.string.favorite, R.string.cook_later, R.string.already_cooked}) {
			AddCategory(localResources.getString(name));
		}

		// группы рецептов: по заголовку - category, по кухне - kitchen
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Groups with no recipes are dropped and the rest follow group_order; e.g. Soups (order 2,
		// 3 recipes), Baking (order 1, 1 recipe) and Salads (order 0, 0 recipes) give Baking,
		// Soups.
		Cursor c = db.rawQuery("SELECT value FROM mygroups WHERE language = ? AND type = ? AND count_recipes > 0 ORDER BY group_order",
				new String[]{localResources.getString(R.string.language), settings.getBoolean("isRecipesGrouping", true) ? "category" : "kitchen"});
		while (c.moveToNext()) {
			AddCategory(c.getString(0));
		}
		c.close();
		db.close();
	}

	private void AddCategory(String name) {
		TextView tvCategory = new TextView(this);
		tvCategory.setText(name);
		tvCategory.setTextSize(20);
		tvCategory.setPadding(24, 24, 24, 24);
		tvCategory.setOnClickListener(this);
		llCategoriesMain.addView(tvCategory);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, PhoneRecipesActivity.class);
		// Only category rows get this listener, so the view is always one of their TextViews.
		intent.putExtra(PhoneRecipesActivity.EXT_NAME_CATEGORY, ((TextView) v).getText().toString());
		intent.putExtra(PhoneRecipesActivity.EXT_SEARCH_TEXT, "");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
}
