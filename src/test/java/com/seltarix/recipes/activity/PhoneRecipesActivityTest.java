/*
 * Drives the recipe list screen through its intent extras, a category name and a search condition,
 * with recipes put straight into the base. launch waits until the screen's myTaskCr field is null
 * again, which the tests take as the list having loaded; names and texts read back the list model
 * and the visible texts. The tests cover categories by title and by cuisine, the fixed categories,
 * a caller's search, paging, an empty category, missing storage, photo downloads, marking from the
 * recipe screen and recreation while background work is held.
 */
package com.seltarix.recipes.activity;

import static com.seltarix.recipes.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltarix.recipes.R;
import com.seltarix.recipes.fragment.UpdatingDatabaseFragmentTest;
import com.seltarix.recipes.other.DBHelper;
import com.seltarix.recipes.other.RecipesInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneRecipesActivityTest {

	@After
	public void tearDown() {
		// Stops any service a test started, so it does not carry over into the next test.
		stopService();
	}

	static Intent intent(String category, String search) {
		return new Intent(context(), PhoneRecipesActivity.class)
				.putExtra(PhoneRecipesActivity.EXT_NAME_CATEGORY, category).putExtra(PhoneRecipesActivity.EXT_SEARCH_TEXT, search);
	}

	static ActivityController<PhoneRecipesActivity> launch(String category, String search) throws InterruptedException {
		ActivityController<PhoneRecipesActivity> controller = Robolectric.buildActivity(PhoneRecipesActivity.class, intent(category, search)).setup();
		// idleUntil gives up with an AssertionError after 20 seconds.
		idleUntil(() -> controller.get().myTaskCr == null);
		return controller;
	}

	static PhoneRecipesActivity open(String category, String search) throws InterruptedException {
		return launch(category, search).get();
	}

	static String names(PhoneRecipesActivity activity) {
		StringBuilder names = new StringBuilder();
		// Joins the names in list order, so the asserts also check the sort.
		for (RecipesInfo recipe : activity.recipesInfoList) names.append(names.length() > 0 ? ", " : "").append(recipe.getNameRecipes());
		return names.toString();
	}

	/** Taps the row at this position, as a finger would. */
	static void tap(PhoneRecipesActivity activity, int position) throws InterruptedException {
		RecyclerView list = activity.findViewById(R.id.irvRecipesCategory);
		// The row must be laid out before its top can be read, so the list scrolls to it first.
		list.scrollToPosition(position);
		idleUntil(() -> list.getLayoutManager().findViewByPosition(position) != null);
		float y = list.getLayoutManager().findViewByPosition(position).getTop() + 5;
		// A down and an up 10 ms apart at one point, 5 pixels into the row, make a tap rather than
		// a scroll.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, y, 0));
	}

	@Test
	public void categoryByTitleAndByCuisine() throws Exception {
		mountStorage();
		recipe(1, "Borscht", "Soups", "Ukrainian");
		// Pancakes only has Soups inside a longer category text and Solyanka is in Russian, so
		// neither is listed.
		recipe(2, "Pancakes", "Baking, Soups повторяющий рецепт", "Russian");
		recipe(3, "Shchi", "Soups", "Russian");
		recipe(4, "Solyanka", "Soups", "Russian", "language", "ru");
		PhoneRecipesActivity activity = open("Soups", "");
		assertEquals("Borscht, Shchi", names(activity));
		// Each row shows its name and time; 30 min comes from the recipe fixture's default time.
		assertEquals("Soups\nBorscht\n30 min\nShchi\n30 min\n", texts(activity.findViewById(android.R.id.content)));

		preferences().edit().putBoolean("isRecipesGrouping", false).commit();
		// With grouping by cuisine the name is matched against kitchen, and only Shchi is both
		// Russian and in English.
		assertEquals("Shchi", names(open("Russian", "")));
	}

	@Test
	public void downloadsEachPhotoFromTheServiceForItsRow() throws Exception {
		UpdatingDatabaseFragmentTest.downloaded();
		PhoneRecipesActivity activity = open("Soups", "");
		assertEquals("Minestrone, Shchi", names(activity));
		// The progress bar's maximum is the number of rows whose photos are fetched, two here.
		assertEquals(2, activity.pbLoadedImageCategory.getMax());
		assertTrue(new File(context().getExternalCacheDir(), "folder/image/20260110/1/main.jpg").exists());
		RecyclerView list = activity.findViewById(R.id.irvRecipesCategory);
		for (int row = 0; row < 2; row++) {
			ImageView photo = list.getChildAt(row).findViewById(R.id.iivPhotoRecipe);
			idleUntil(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64); // the placeholder is 96 wide
		}
	}

	@Test
	public void fixedCategories() throws Exception {
		mountStorage();
		// Today in the yyyyMMdd form the base stores, so these recipes count as new.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		recipe(1, "Old", "Soups", "Russian");
		recipe(2, "Added on the service", "Soups", "Russian", "date_add_rec", today, "favorite", 1);
		recipe(3, "Loaded lately", "Soups", "Russian", "insert_date", today, "favorite", 2);
		recipe(4, "Cooked", "Soups", "Russian", "favorite", 3);

		// The lists are sorted by name; New recipes takes the two dated today, and marks 1, 2 and
		// 3 pick Favourite, Cook later and Already cooked.
		assertEquals("Added on the service, Cooked, Loaded lately, Old", names(open("All recipes", "")));
		assertEquals("Added on the service, Loaded lately", names(open("New recipes", "")));
		assertEquals("Added on the service", names(open("Favourite", "")));
		assertEquals("Loaded lately", names(open("Cook later", "")));
		assertEquals("Cooked", names(open("Already cooked", "")));
		String newText = "new: " + new SimpleDateFormat("dd.MM.yyyy").format(new Date());
		assertTrue(texts(open("New recipes", "").findViewById(android.R.id.content)).contains("Added on the service\n30 min\n" + newText));
	}

	@Test
	public void callersSearch() throws Exception {
		mountStorage();
		recipe(1, "Borscht", "Soups", "Ukrainian", "composition_lower", "beet, cabbage");
		recipe(2, "Shchi", "Soups", "Russian", "composition_lower", "cabbage");
		recipe(3, "Pancakes", "Baking", "Russian", "composition_lower", "flour, milk");
		// The search extra is a raw SQL condition; SQLite's LIKE ignores ASCII case, so CABBAGE
		// matches the lower-case text.
		assertEquals("Borscht, Shchi", names(open("Cabbage", "composition_lower like '%CABBAGE%'")));
	}

	@Test
	public void pagingPastHundredRecipes() throws Exception {
		mountStorage();
		SQLiteDatabase db = new DBHelper(context()).getWritableDatabase();
		for (int i = 1; i <= 150; i++) {
			// Zero-padded names, Soup 001 to Soup 150, sort by name in number order.
			db.execSQL("INSERT INTO myrecipes (rec_id, rec_name, rec_name_lower, category, category_lower, kitchen, kitchen_lower, language, date_add_rec)"
					+ " VALUES (?, ?, ?, 'Soups', 'soups', '', '', 'en', '20200101')", new Object[]{i, String.format("Soup %03d", i), String.format("soup %03d", i)});
		}
		db.close();
		PhoneRecipesActivity activity = open("Soups", "");
		// A page holds 100 recipes plus one extra row that leads to recipes 101 to 150.
		assertEquals(101, activity.recipesInfoList.size());
		assertEquals("Next recipes: 101 - 150", activity.recipesInfoList.get(100).getNameRecipes());

		// Tapping the extra row loads the second page, 50 recipes behind a row leading back.
		tap(activity, 100);
		idleUntil(() -> activity.myTaskCr == null);
		assertEquals(51, activity.recipesInfoList.size());
		assertEquals("Previous recipes: 1 - 100", activity.recipesInfoList.get(0).getNameRecipes());
		assertEquals("Soup 101", activity.recipesInfoList.get(1).getNameRecipes());

		tap(activity, 0);
		idleUntil(() -> activity.myTaskCr == null);
		assertEquals("Soup 001", activity.recipesInfoList.get(0).getNameRecipes());
	}

	@Test
	public void categoryWithNoRecipes() throws Exception {
		mountStorage();
		recipe(1, "Borscht", "Soups", "Ukrainian");
		assertEquals("Baking\nThere are no recipes in this category.\n", texts(open("Baking", "").findViewById(android.R.id.content)));
	}

	@Test
	public void noStorage() throws Exception {
		// Storage is not mounted here, unlike the other tests, so the screen shows its storage
		// error.
		recipe(1, "Borscht", "Soups", "Ukrainian");
		PhoneRecipesActivity activity = open("Soups", "");
		assertEquals("Error 006. The storage is not available.", activity.tvErrorMessageCategory.getText().toString());
		assertEquals(View.VISIBLE, activity.tvErrorMessageCategory.getVisibility());
	}

	@Test
	public void openMarkAndBack() throws Exception {
		mountStorage();
		recipe(7, "Borscht", "Soups", "Ukrainian", "composition", "Beet, cabbage");
		ActivityController<PhoneRecipesActivity> controller = launch("Soups", "");
		PhoneRecipesActivity list = controller.get();
		// state1 is the icon of an old recipe that is neither viewed nor marked.
		assertEquals(R.drawable.state1, list.recipesInfoList.get(0).getState());

		tap(list, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(PhoneCompositionActivity.class.getName(), intent.getComponent().getClassName());
		PhoneCompositionActivity recipe = Robolectric.buildActivity(PhoneCompositionActivity.class, intent).setup().get();
		assertTrue(texts(recipe.findViewById(android.R.id.content)).startsWith("Borscht\nFavourite\nCook later\nAlready cooked\nBeet, cabbage\n"));
		recipe.findViewById(R.id.ibCookLaterComposition).performClick();
		recipe.findViewById(R.id.iibBackComposition).performClick();
		assertTrue(recipe.isFinishing());

		// Resuming reloads the list; the recipe is now viewed and marked 2 (cook later), so its
		// icon is state4_2.
		controller.pause().resume();
		idleUntil(() -> list.myTaskCr == null);
		assertEquals(R.drawable.state4_2, list.recipesInfoList.get(0).getState());
	}

	@Test
	public void configurationChangeWhileTheListLoads() throws Exception {
		mountStorage();
		recipe(1, "Borscht", "Soups", "Ukrainian");
		recipe(3, "Shchi", "Soups", "Russian");
		// Background work started from here is queued, so the activity is recreated before the
		// list task runs.
		List<Runnable> held = holdTasks();
		ActivityController<PhoneRecipesActivity> controller = Robolectric.buildActivity(PhoneRecipesActivity.class, intent("Soups", "")).setup();
		controller.recreate();
		// The held work runs after recreation, and the new activity must still end up with the
		// full list.
		runHeld(held);
		PhoneRecipesActivity activity = controller.get();
		idleUntil(() -> activity.myTaskCr == null);
		assertEquals("Soups\nBorscht\n30 min\nShchi\n30 min\n", texts(activity.findViewById(android.R.id.content)));

		// back from a recipe the photos task starts again; another recipe opened at once stops it, and the device turns
		tap(activity, 0);
		held = holdTasks();
		controller.pause().resume();
		tap(activity, 1);
		controller.recreate();
		runHeld(held);
		PhoneRecipesActivity turned = controller.get();
		idleUntil(() -> turned.myTaskCr == null);
		assertEquals("Soups\nBorscht\n30 min\nShchi\n30 min\n", texts(turned.findViewById(android.R.id.content)));
	}

	@Test
	public void back() throws Exception {
		mountStorage();
		PhoneRecipesActivity activity = open("Soups", "");
		activity.findViewById(R.id.iibBackCategory).performClick();
		assertTrue(activity.isFinishing());
	}
}
