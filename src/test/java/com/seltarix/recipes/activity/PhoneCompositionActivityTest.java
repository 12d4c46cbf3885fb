/*
 * Checks the recipe screen with recipe 7, two steps stored out of order and two 7-pixel-wide
 * photos written where the screen looks for them. It asserts the step order, that only step 2 gets
 * a photo, that the main photo loads, that marks toggle in the base and that back finishes the
 * screen.
 */
package com.seltarix.recipes.activity;

import static com.seltarix.recipes.Fixtures.*;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seltarix.recipes.R;
import com.seltarix.recipes.other.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhoneCompositionActivityTest {

	static int favorite() {
		// Reads the mark straight from the base, so the asserts check what the screen wrote rather
		// than its buttons.
		Cursor c = new DBHelper(context()).getReadableDatabase().rawQuery("SELECT favorite FROM myrecipes WHERE rec_id = 7", null);
		c.moveToFirst();
		return c.getInt(0);
	}

	static void step(int number, String text) {
		ContentValues values = new ContentValues();
		values.put("rec_id", 7);
		values.put("language", "en");
		values.put("number_prepar", number);
		values.put("preparation", text);
		values.put("count_in_prepar", 1);
		insert("mypreparation", values);
	}

	@Test
	public void stepsInOrderWithTheirPhotosAndMarksToggle() throws Exception {
		recipe(7, "Borscht", "Soups", "Ukrainian", "composition", "Beet", "date_add_rec", "20240501");
		step(2, "Boil");
		step(1, "Chop");
		File folder = new File(context().getExternalCacheDir(), "folder/image/20240501/7");
		folder.mkdirs();
		// The width of 7 sets these photos apart from anything else, so the width asserts prove
		// the files were decoded.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, "main.jpg"));
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, "prepar_2.jpg"));

		PhoneCompositionActivity activity = Robolectric.buildActivity(PhoneCompositionActivity.class,
				new Intent().putExtra("rec_id", "7").putExtra("rec_name", "Borscht")).setup().get();
		LinearLayout steps = activity.findViewById(R.id.illPreparationComposition);
		assertEquals("1. Chop\n2. Boil\n", texts(steps));
		// The children are step 1's text, step 2's text, then step 2's photo at index 2; step 1
		// has no file and so no image view.
		assertEquals(7, ((BitmapDrawable) ((ImageView) steps.getChildAt(2)).getDrawable()).getBitmap().getWidth());
		assertEquals(7, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iivMainComposition)).getDrawable()).getBitmap().getWidth());

		activity.findViewById(R.id.ibFavoriteComposition).performClick();
		assertEquals(1, favorite());
		activity.findViewById(R.id.ibAlreadyCookedComposition).performClick();
		assertEquals(3, favorite());
		// A second tap on the active mark clears it to 0.
		activity.findViewById(R.id.ibAlreadyCookedComposition).performClick();
		assertEquals(0, favorite());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
