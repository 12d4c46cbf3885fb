/*
 * Robolectric tests that drive the update fragment of MainActivity against a local recipe service
 * fed with the RECIPES data. serving readies the service, network and storage, zeroes the
 * fragment's static counter and builds a fresh activity. press clicks a button and waits until the
 * fragment's myTask is null, and downloaded chains a check and a download. The tests then compare
 * the fragment's texts, the en row counts in the database, the cached photo files and the started
 * intents.
 */
package com.seltarix.recipes.fragment;

import static com.seltarix.recipes.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltarix.recipes.R;
import com.seltarix.recipes.activity.MainActivity;
import com.seltarix.recipes.activity.PhoneCompositionActivity;
import com.seltarix.recipes.other.DBHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdatingDatabaseFragmentTest {

	@After
	public void tearDown() {
		stopService();
	}

	static UpdatingDatabaseFragment updating(MainActivity activity) {
		return (UpdatingDatabaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.ifUpdatingDatabaseMain);
	}

	static UpdatingDatabaseFragment updating(int messageCode) {
		// The message code is stored before the activity is built, so the new fragment shows the
		// state for that code; showsItsStoredState covers codes 0 to 3.
		preferences().edit().putInt("iMessageCodeCheckUpdating", messageCode).commit();
		return updating(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	/** The update screen of a freshly started app on a device with internet and storage, the stand-in service serving this data. */
	static UpdatingDatabaseFragment serving(String data, String password) throws Exception {
		serve(data, password);
		connect();
		mountStorage();
		// iCountCheckUpdating is static, so its value would carry over from earlier tests in the
		// same run; it is zeroed through reflection before the activity is built.
		Field presses = UpdatingDatabaseFragment.class.getDeclaredField("iCountCheckUpdating");
		presses.setAccessible(true);
		presses.setInt(null, 0);
		return updating(0);
	}

	/** Presses a button of the update screen and waits for its task. */
	static void press(UpdatingDatabaseFragment fragment, int button) throws InterruptedException {
		fragment.getView().findViewById(button).performClick();
		// Waiting until myTask is null lets the background task finish before the caller reads the
		// screen or the database.
		idleUntil(() -> fragment.myTask == null);
	}

	/** The update screen after checking for and downloading the updates of the stand-in service. */
	public static UpdatingDatabaseFragment downloaded() throws Exception {
		UpdatingDatabaseFragment fragment = serving(RECIPES, context().getString(R.string.password));
		press(fragment, R.id.ibCheckForUpdating);
		press(fragment, R.id.ibDownloadUpdating);
		return fragment;
	}

	static String message(UpdatingDatabaseFragment fragment) {
		return fragment.tvCheckUpdating.getText().toString();
	}

	static String counts() {
		// Only en rows are counted, using three scalar subqueries; after a full download of the
		// fixture data this gives "6 groups, 4 recipes, 9 steps".
		Cursor c = new DBHelper(context()).getReadableDatabase().rawQuery("SELECT (SELECT count(*) FROM mygroups WHERE language = 'en'),"
				+ " (SELECT count(*) FROM myrecipes WHERE language = 'en'), (SELECT count(*) FROM mypreparation WHERE language = 'en')", null);
		// A SELECT of scalar subqueries with no FROM gives exactly one row, so the result of
		// moveToFirst needs no check.
		c.moveToFirst();
		return c.getInt(0) + " groups, " + c.getInt(1) + " recipes, " + c.getInt(2) + " steps";
	}

	@Test
	public void showsItsStoredState() {
		recipe(1, "Borscht", "Soups", "Ukrainian");
		recipe(2, "Shchi", "Soups", "Russian");
		// The last check is stored as yyyyMMdd and shown as dd.MM.yyyy; iNewRecipes is the number
		// that code 2 shows.
		preferences().edit().putString("isViewNewRecipes", "20261105").putInt("iNewRecipes", 5).commit();
		String base = "Recipe list\nRecipes in the list: 2\nState of the recipe base\nLast check: 05.11.2026\n";

		// Codes 0 and 3 offer Check for updates and codes 1 and 2 offer Download updates;
		// otherwise only the status line between differs.
		assertEquals(base + "No updates\nCheck for updates\nPhotos of all recipes\nDownload photos\n", texts(updating(0).getView()));
		assertEquals(base + "Recipes were updated on the server\nDownload updates\nPhotos of all recipes\nDownload photos\n", texts(updating(1).getView()));
		assertEquals(base + "New recipes: 5\nDownload updates\nPhotos of all recipes\nDownload photos\n", texts(updating(2).getView()));
		assertEquals(base + "Update downloaded\nCheck for updates\nPhotos of all recipes\nDownload photos\n", texts(updating(3).getView()));
	}

	@Test
	public void checksForUpdatesUntilTheyAreDownloaded() throws Exception {
		UpdatingDatabaseFragment fragment = serving(RECIPES, context().getString(R.string.password));
		press(fragment, R.id.ibCheckForUpdating);
		// A check stamps the current day, so the expected text is built from today's date in the
		// screen's format.
		String lastCheck = "Last check: " + new SimpleDateFormat("dd.MM.yyyy").format(new Date()) + "\n";
		// Nothing has been downloaded yet, so the list part still shows the hint while the check
		// reports 4 new recipes.
		assertEquals("Recipe list\nThere are no recipes in the list yet.\nConnect to the internet and download the updates.\n"
				+ "State of the recipe base\n" + lastCheck + "New recipes: 4\nDownload updates\nPhotos of all recipes\nDownload photos\n", texts(fragment.getView()));

		press(fragment, R.id.ibDownloadUpdating);
		press(fragment, R.id.ibCheckForUpdating);
		assertTrue(texts(fragment.getView()).contains(lastCheck + "No updates\nCheck for updates\n"));
	}

	@Test
	public void checkGoesOnWhileTheScreenIsRecreated() throws Exception {
		serving(RECIPES, context().getString(R.string.password));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// holdTasks keeps the check's background work from running until runHeld, so the activity
		// is recreated while the check is still pending.
		List<Runnable> held = holdTasks();
		updating(controller.get()).getView().findViewById(R.id.ibCheckForUpdating).performClick();
		controller.recreate(); // the device turns while the check works
		runHeld(held);
		// Idling after runHeld delivers what the finished task posted to the main thread; the
		// second recreate then shows that the result survives another rebuild.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("New recipes: 4", message(updating(controller.recreate().get())));
	}

	@Test
	public void downloadsGroupsRecipesAndStepsAndAllAgainOnTheSecondPress() throws Exception {
		UpdatingDatabaseFragment fragment = downloaded();
		assertTrue(texts(fragment.getView()).startsWith("Recipe list\nRecipes in the list: 4\n"));
		assertEquals("Update downloaded", message(fragment));
		// The service answers at most three recipes per GetTheMaxRecipes call, so the 4 recipes
		// here take more than one answer.
		assertEquals("6 groups, 4 recipes, 9 steps", counts());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("All recipes\nNew recipes\nFavourite\nCook later\nAlready cooked\nSoups\nSalads\nBaking\n", texts(main.findViewById(R.id.illCategoriesMain)));

		// After one recipe is deleted, the next check reports 1 new recipe; the second download
		// brings it back and the counts stay at 6, 4 and 9, so groups and steps are not written
		// twice.
		new DBHelper(context()).getWritableDatabase().execSQL("DELETE FROM myrecipes WHERE rec_id = 3");
		press(fragment, R.id.ibCheckForUpdating);
		assertEquals("New recipes: 1", message(fragment));
		press(fragment, R.id.ibDownloadUpdating);
		assertEquals("6 groups, 4 recipes, 9 steps", counts());
	}

	@Test
	public void downloadsAllPhotosThatTheRecipeShows() throws Exception {
		UpdatingDatabaseFragment fragment = downloaded();
		press(fragment, R.id.ibAllImageDownloadUpdating);
		assertEquals("Loading photos: 4 / 4", fragment.tvAllImageDownloadUpdating.getText().toString());
		// Recipe 2's picture folder is expected to hold its main picture and one picture per step,
		// three here; File.list gives no fixed order, hence the sort.
		String[] files = new File(context().getExternalCacheDir(), "folder/image/20260110/2").list();
		Arrays.sort(files);
		assertEquals("[main.jpg, prepar_1.jpg, prepar_2.jpg, prepar_3.jpg]", Arrays.toString(files));

		PhoneCompositionActivity recipe = Robolectric.buildActivity(PhoneCompositionActivity.class,
				new Intent().putExtra("rec_id", "2").putExtra("rec_name", "Minestrone")).setup().get();
		LinearLayout steps = recipe.findViewById(R.id.illPreparationComposition);
		// 64 is the width of the service's pictures, so both the main picture and the step picture
		// at child 5 are expected to come from the downloaded files.
		assertEquals(64, ((BitmapDrawable) ((ImageView) recipe.findViewById(R.id.iivMainComposition)).getDrawable()).getBitmap().getWidth());
		assertEquals(64, ((BitmapDrawable) ((ImageView) steps.getChildAt(5)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void noNetworkForCheckDownloadAndPhotos() throws Exception {
		UpdatingDatabaseFragment fragment = serving(RECIPES, context().getString(R.string.password));
		press(fragment, R.id.ibCheckForUpdating);
		disconnect();
		for (int button : new int[]{R.id.ibDownloadUpdating, R.id.ibCheckForUpdating, R.id.ibAllImageDownloadUpdating}) {
			// The message is cleared before each press so that a message left by the previous
			// press can't pass the assertion.
			fragment.tvCheckUpdating.setText("");
			press(fragment, button);
			assertEquals("Error 014. There is no internet connection.", message(fragment));
		}
	}

	@Test
	public void serviceRefusingOrUnreachable() throws Exception {
		// A wrong Password makes the service answer with a SOAP Fault, which the fragment reports
		// as Error 008.
		UpdatingDatabaseFragment fragment = serving(RECIPES, "another password");
		press(fragment, R.id.ibCheckForUpdating);
		assertEquals("Error 008. The recipe service could not be reached.", message(fragment));

		// A service that is started and stopped at once leaves nothing listening, and an
		// unreachable service gives the same error.
		serve(RECIPES, context().getString(R.string.password)).stop();
		press(fragment, R.id.ibCheckForUpdating);
		assertEquals("Error 008. The recipe service could not be reached.", message(fragment));
	}

	@Test
	public void unreadableAnswerShowsTheErrorAndTheMailLink() throws Exception {
		Path data = Files.createTempFile("recipes", ".xml");
		// Each group's created value is rewritten with dots, so the check still passes but the
		// download fails to parse that value as a number.
		Files.writeString(data, Files.readString(Path.of(RECIPES)).replace("created=\"20260212\"", "created=\"12.02.2026\""));
		UpdatingDatabaseFragment fragment = serving(data.toString(), context().getString(R.string.password));
		press(fragment, R.id.ibCheckForUpdating);
		press(fragment, R.id.ibDownloadUpdating);
		assertEquals("Error 101. The answer of the recipe service could not be read.", message(fragment));
		assertEquals(View.VISIBLE, fragment.llSendMailUpdating.getVisibility());

		fragment.tvViewErrorUpdating.performClick();
		TextView stored = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.itvMessageDialog);
		assertEquals("002. For input string: \"12.02.2026\"", stored.getText().toString());

		fragment.tvSendMailUpdating.performClick();
		// With no activity resolving ACTION_SENDTO on mailto, the link only shows a toast; once
		// one is registered, a chooser is started.
		assertEquals("No mail app was found.", ShadowToast.getTextOfLatestToast());
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "mail.app";
		mail.activityInfo.name = "mail.app.Compose";
		shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
		fragment.tvSendMailUpdating.performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(fragment.getActivity()).getNextStartedActivity().getAction());

		// an unreadable recipe in the first answer is not made good by the answers after it
		Files.writeString(data, Files.readString(Path.of(RECIPES)).replace("Servings=\"6\"", "Servings=\"six\""));
		serve(data.toString(), context().getString(R.string.password));
		press(fragment, R.id.ibCheckForUpdating);
		press(fragment, R.id.ibDownloadUpdating);
		assertEquals("Error 101. The answer of the recipe service could not be read.", message(fragment));
	}
}
