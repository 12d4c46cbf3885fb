/*
 * Robolectric tests for the settings fragment that MainActivity hosts in R.id.ifSettingsMain. Each
 * test stores its data, builds an activity, then reads or clicks the fragment's views and checks
 * the saved preferences, toasts, started intents or the main screen's category list. The settings
 * and state helpers look up the fragment in whichever activity is passed in, so a freshly built
 * activity is what shows newly stored data.
 */
package com.seltarix.recipes.fragment;

import static com.seltarix.recipes.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltarix.recipes.R;
import com.seltarix.recipes.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	static SettingsFragment settings(MainActivity activity) {
		return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.ifSettingsMain);
	}

	static String state(MainActivity activity) {
		return ((TextView) settings(activity).getView().findViewById(R.id.idTextOptStateDescript)).getText().toString();
	}

	@Test
	public void recipeCountOfTheLanguageOrTheHintToConnect() {
		recipe(1, "Borscht", "Soups", "Ukrainian", "language", "ru");
		// No language is saved yet, so the stored ru recipe is not counted and the hint to connect
		// is shown instead.
		assertEquals("There are no recipes in the list yet.\nConnect to the internet and download the updates.",
				state(Robolectric.buildActivity(MainActivity.class).setup().get()));
		recipe(2, "Shchi", "Soups", "Russian", "language", "ru");
		recipe(3, "Solyanka", "Soups повторяющий рецепт", "Russian", "language", "ru");
		preferences().edit().putString("isLanguage", "ru").commit();
		// Three recipes are now stored under ru and ru is the saved language, yet 2 is expected,
		// so the count is not simply the number of ru rows.
		assertEquals("Recipes in the list: 2", state(Robolectric.buildActivity(MainActivity.class).setup().get()));
	}

	@Test
	public void choosingALanguageSavesItAndRestartsTheApp() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Spinner spinner = settings(activity).getView().findViewById(R.id.isLanguage);
		assertEquals("English", spinner.getSelectedItem().toString());

		// ibSpinnerTouch is static, so it is set only around this selection and then reset; left
		// true, it would carry into later tests of the same run.
		SettingsFragment.ibSpinnerTouch = true;
		spinner.setSelection(4);
		// Idling the main looper runs the work that the selection posted, so the save and the
		// restart have happened before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		SettingsFragment.ibSpinnerTouch = false;
		assertEquals("fr", preferences().getString("isLanguage", ""));
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(activity.isFinishing());
		assertEquals("Français", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void groupingIsSavedAndTheMainScreenFollows() {
		group("category", "Soups", "en", 1, 3);
		group("kitchen", "Russian", "en", 1, 2);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		settings(controller.get()).getView().findViewById(R.id.irbOptGroupingKitchen).performClick();
		assertFalse(preferences().getBoolean("isRecipesGrouping", true));
		// Pausing and resuming the same activity is enough for the main screen to follow the new
		// setting: kitchen grouping ends the list with the group Russian, and caption grouping
		// ends it with Soups.
		assertTrue(texts(controller.pause().resume().get().findViewById(R.id.illCategoriesMain)).endsWith("Already cooked\nRussian\n"));

		settings(controller.get()).getView().findViewById(R.id.irbOptGroupingCaption).performClick();
		assertTrue(preferences().getBoolean("isRecipesGrouping", false));
		assertTrue(texts(controller.pause().resume().get().findViewById(R.id.illCategoriesMain)).endsWith("Already cooked\nSoups\n"));
	}

	@Test
	public void saveDesign() {
		SettingsFragment settings = settings(Robolectric.buildActivity(MainActivity.class).setup().get());
		settings.SaveDateOfBaseDising(1);
		assertTrue(preferences().getBoolean("isTabletMode", false));
		assertEquals("Restart the app.\nDesign: tablet", ShadowToast.getTextOfLatestToast());
		settings.SaveDateOfBaseDising(0);
		assertFalse(preferences().getBoolean("isTabletMode", true));
		assertEquals("Restart the app.\nDesign: phone", ShadowToast.getTextOfLatestToast());
	}
}
