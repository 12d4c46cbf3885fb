package com.seltarix.recipes.fragment;

import static com.seltarix.recipes.Fixtures.*;
import static org.junit.Assert.*;

import android.view.View;

import com.seltarix.recipes.R;
import com.seltarix.recipes.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdatingDatabaseFragmentTest {

	static View updating(int messageCode) {
		preferences().edit().putInt("iMessageCodeCheckUpdating", messageCode).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return activity.getSupportFragmentManager().findFragmentById(R.id.ifUpdatingDatabaseMain).getView();
	}

	@Test
	public void showsItsStoredState() {
		recipe(1, "Borscht", "Soups", "Ukrainian");
		recipe(2, "Shchi", "Soups", "Russian");
		preferences().edit().putString("isViewNewRecipes", "20261105").putInt("iNewRecipes", 5).commit();
		String base = "Recipe list\nRecipes in the list: 2\nState of the recipe base\nLast check: 05.11.2026\n";

		assertEquals(base + "No updates\nCheck for updates\nPhotos of all recipes\nDownload photos\n", texts(updating(0)));
		assertEquals(base + "Recipes were updated on the server\nDownload updates\nPhotos of all recipes\nDownload photos\n", texts(updating(1)));
		assertEquals(base + "New recipes: 5\nDownload updates\nPhotos of all recipes\nDownload photos\n", texts(updating(2)));
		assertEquals(base + "Update downloaded\nCheck for updates\nPhotos of all recipes\nDownload photos\n", texts(updating(3)));
	}
}
