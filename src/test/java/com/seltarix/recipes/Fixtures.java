package com.seltarix.recipes;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltarix.recipes.other.DBHelper;

import recipesservice.RecipesService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: a device with internet and storage, the stand-in recipes service, recipes in the base, waiting for tasks, the texts on a screen. */
public final class Fixtures {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A connected Wi-Fi network is active, so checks for internet pass.
	 */
	public static void connect() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	public static void disconnect() {
		// No active network at all.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The stand-in service's own data file. */
	public static final String RECIPES = "stubs/recipesservice/recipes.xml";

	private static RecipesService service;

	/** Starts the stand-in recipes service on this data file and a free port, in place of the one before, and points the app at it. */
	public static RecipesService serve(String data, String password) throws Exception {
		// Only one service runs at a time.
		stopService();
		// Port 0 lets it take any free port.
		service = new RecipesService(0, new File(data), password);
		// Sends http requests that use the JVM proxy settings to the service, whatever host they
		// name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(service.port()));
		return service;
	}

	/** Stops the stand-in service, so that the app's later requests fail at once. */
	public static void stopService() {
		if (service != null) service.stop();
	}

	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A recipe in English, added long ago, unless the extra column-value pairs say otherwise. */
	public static void recipe(int recId, String name, String category, String kitchen, Object... columnValues) {
		// By default the recipe is English and added 20200101, long before the 90-day window, so
		// it is not new. Its time is 30, which the list shows as "30 min".
		ContentValues values = new ContentValues();
		values.put("rec_id", recId);
		values.put("rec_name", name);
		values.put("rec_name_lower", name.toLowerCase());
		values.put("category", category);
		values.put("category_lower", category.toLowerCase());
		values.put("kitchen", kitchen);
		values.put("kitchen_lower", kitchen.toLowerCase());
		values.put("language", "en");
		values.put("date_add_rec", "20200101");
		values.put("time", 30);
		// Extras come in column and value pairs, and an odd count throws. Values are stored as
		// text; SQLite's affinity turns numeric text back into numbers in INTEGER columns.
		for (int i = 0; i < columnValues.length; i += 2) values.put((String) columnValues[i], String.valueOf(columnValues[i + 1]));
		insert("myrecipes", values);
	}

	public static void group(String type, String value, String language, int order, int count) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("value", value);
		values.put("language", language);
		values.put("group_order", order);
		values.put("count_recipes", count);
		insert("mygroups", values);
	}

	public static SharedPreferences preferences() {
		return context().getSharedPreferences(context().getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	public static void insert(String table, ContentValues values) {
		// A fresh helper for each insert; it creates the tables on first use.
		SQLiteDatabase db = new DBHelper(context()).getWritableDatabase();
		db.insert(table, null, values);
		db.close();
	}

	/** Holds the background work of the tasks started from now on, as a busy device would, until runHeld. */
	public static List<Runnable> holdTasks() {
		List<Runnable> held = new ArrayList<>();
		// AsyncTask background work goes into the list instead of running.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Does the held background work; later tasks run at once again. */
	public static void runHeld(List<Runnable> held) {
		// The default executor comes back before the held work runs, so tasks that work starts run
		// at once.
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(Runnable::run);
	}

	/** Runs the main looper until done holds, while background tasks work. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Gives up after 20 seconds. The 10 ms sleeps let background threads move on between
		// looper runs.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
		}
		throw new AssertionError("timed out");
	}

	/** The texts a person sees, one a line. */
	public static String texts(View view) {
		// A hidden view hides all its children, and blank texts add nothing. Buttons are
		// TextViews, so their labels count.
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof TextView) return ((TextView) view).getText().toString().trim().isEmpty() ? "" : ((TextView) view).getText() + "\n";
		StringBuilder texts = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}
}
