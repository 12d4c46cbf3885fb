/*
 * Checks the start screen against groups put straight into the base: only English category groups
 * with recipes appear, after the five fixed entries and in group_order. A tap on a group opens the
 * recipe list with that name and an empty search, and a ru language preference shows the Russian
 * group instead.
 */
package com.seltarix.recipes.activity;

import static com.seltarix.recipes.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.seltarix.recipes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static String categories(MainActivity activity) {
		return texts(activity.findViewById(R.id.illCategoriesMain));
	}

	@Test
	public void categoriesOfTheLanguageAndTapIntoTheList() throws Exception {
		group("category", "Soups", "en", 2, 3);
		group("category", "Baking", "en", 1, 1);
		group("category", "Salads", "en", 0, 0);
		group("kitchen", "Russian", "en", 1, 2);
		group("category", "Супы", "ru", 1, 2);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String fixed = "All recipes\nNew recipes\nFavourite\nCook later\nAlready cooked\n";
		assertEquals(fixed + "Baking\nSoups\n", categories(activity));

		ViewGroup list = activity.findViewById(R.id.illCategoriesMain);
		// Child 6 is the second group after the five fixed rows, Soups.
		list.getChildAt(6).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhoneRecipesActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Soups", intent.getStringExtra(PhoneRecipesActivity.EXT_NAME_CATEGORY));
		assertEquals("", intent.getStringExtra(PhoneRecipesActivity.EXT_SEARCH_TEXT));

		preferences().edit().putString("isLanguage", "ru").commit();
		// The language is read on each load, here by a freshly built activity.
		assertEquals(fixed + "Супы\n", categories(Robolectric.buildActivity(MainActivity.class).setup().get()));
	}
}
