package com.seltarix.recipes;

import static com.seltarix.recipes.Fixtures.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.seltarix.recipes.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app (README: mvn -B test -Dtest=Start) on a device with internet and storage, with the stand-in recipes
 * service serving stubs/recipesservice/recipes.xml; prints its screen and draws it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		connect();
		mountStorage();
		serve(RECIPES, context().getString(R.string.password));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A condition that already holds runs the main looper once, so posted work is done before
		// the screen is read.
		idleUntil(() -> true);
		// Assumes the content root is a ScrollView whose one child holds the whole screen.
		View screen = ((ScrollView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		System.out.println(texts(screen));
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must exist, or opening the stream fails.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
