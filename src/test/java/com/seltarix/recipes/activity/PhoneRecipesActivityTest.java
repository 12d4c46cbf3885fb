package com.seltarix.recipes.activity;

import static com.seltarix.recipes.Fixtures.*;
import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneRecipesActivityTest {

	static PhoneRecipesActivity open(String category, String search) throws InterruptedException {
		Intent intent = new Intent(context(), PhoneRecipesActivity.class)
				.putExtra(PhoneRecipesActivity.EXT_NAME_CATEGORY, category).putExtra(PhoneRecipesActivity.EXT_SEARCH_TEXT, search);
		PhoneRecipesActivity activity = Robolectric.buildActivity(PhoneRecipesActivity.class, intent).setup().get();
		idleUntil(() -> activity.myTaskCr == null);
		return activity;
	}

	@Test
	public void categoryByTitle() throws Exception {
		mountStorage();
		recipe(1, "Borscht", "Soups", "Ukrainian");
		recipe(2, "Pancakes", "Baking", "Russian");
		PhoneRecipesActivity activity = open("Soups", "");
		System.out.println(texts(activity.getWindow().getDecorView()));
	}
}
