/*
 * Shows one recipe: its name, ingredients, main photo and numbered preparation steps, each step
 * followed by its photo when that file exists, plus three mark buttons. onCreate first stores the
 * recipe as viewed, then reads the recipe row, then its steps in the recipe's language, building
 * photo paths under the external cache folder from date_add_rec and rec_id. The mark lives in
 * favorite (0 none, 1 favourite, 2 cook later, 3 already cooked); each mark tap writes it back to
 * the same rows and recolours the buttons.
 */
package com.seltarix.recipes.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltarix.recipes.R;
import com.seltarix.recipes.other.DBHelper;

import java.io.File;

// Рецепт: состав, приготовление и отметки избранное / приготовить позже / уже готовил
public class PhoneCompositionActivity extends Activity implements View.OnClickListener {

	DBHelper dbHelper;
	String[] recipeArgs; // rec_id и начало rec_name, как их ищет список
	int favorite;
	Button[] bFavorite;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_phone_composition);

		dbHelper = new DBHelper(this);
		// Both extras are required; the trailing % makes each LIKE below match any row whose name
		// starts with the given one.
		recipeArgs = new String[]{getIntent().getStringExtra("rec_id").trim(), getIntent().getStringExtra("rec_name").trim() + "%"};

		findViewById(R.id.iibBackComposition).setOnClickListener(this);
		bFavorite = new Button[]{findViewById(R.id.ibFavoriteComposition), findViewById(R.id.ibCookLaterComposition),
				findViewById(R.id.ibAlreadyCookedComposition)};
		for (Button button : bFavorite) button.setOnClickListener(this);

		// рецепт просмотрен
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("view_rec", 1);
		db.update("myrecipes", values, "rec_id = ? and rec_name like ?", recipeArgs);

		// If no row matches, language and folder stay empty strings and favorite stays 0.
		String language = "", folder = "";
		Cursor c = db.rawQuery("SELECT * FROM myrecipes WHERE rec_id = ? and rec_name like ?", recipeArgs);
		if (c.moveToFirst()) {
			((TextView) findViewById(R.id.itvNameComposition)).setText(c.getString(c.getColumnIndex("rec_name")));
			((TextView) findViewById(R.id.itvComposition)).setText(c.getString(c.getColumnIndex("composition")));
			favorite = c.getInt(c.getColumnIndex("favorite"));
			language = c.getString(c.getColumnIndex("language"));
			// E.g. date_add_rec 20240501 and rec_id 7 give <external
			// cache>/folder/image/20240501/7, holding main.jpg and prepar_<step>.jpg files.
			folder = getExternalCacheDir() + "/folder/image/" + c.getString(c.getColumnIndex("date_add_rec")) + "/" + recipeArgs[0];
		}
		c.close();
		ShowImage(findViewById(R.id.iivMainComposition), new File(folder + "/main.jpg"));

		// шаги приготовления с фото шага
		LinearLayout llPreparation = findViewById(R.id.illPreparationComposition);
		c = db.rawQuery("SELECT number_prepar, preparation FROM mypreparation WHERE rec_id = ? and language = ?"
				+ " ORDER BY number_prepar, count_in_prepar", new String[]{recipeArgs[0], language});
		while (c.moveToNext()) {
			TextView tvStep = new TextView(this);
			tvStep.setText(c.getInt(0) + ". " + c.getString(1));
			llPreparation.addView(tvStep);
			File file = new File(folder + "/prepar_" + c.getInt(0) + ".jpg");
			if (file.exists()) {
				ImageView ivStep = new ImageView(this);
				ShowImage(ivStep, file);
				llPreparation.addView(ivStep);
			}
		}
		c.close();
		db.close();
		ShowFavorite();
	}

	private void ShowImage(ImageView imageView, File file) {
		// A missing file leaves whatever image the view already has.
		if (file.exists()) imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
	}

	// выбранная отметка - зеленая
	private void ShowFavorite() {
		for (int i = 0; i < bFavorite.length; i++) {
			// Button i stands for mark i + 1, so only the current mark's button is green and all
			// are gray when favorite is 0.
			bFavorite[i].setBackgroundResource(favorite == i + 1 ? R.drawable.button_green_selector : R.drawable.button_gray_selector);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iibBackComposition) {
			onBackPressed();
			return;
		}
		// повторное нажатие снимает отметку
		int mark = v.getId() == R.id.ibFavoriteComposition ? 1 : v.getId() == R.id.ibCookLaterComposition ? 2 : 3;
		favorite = favorite == mark ? 0 : mark;

		ContentValues values = new ContentValues();
		values.put("favorite", favorite);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Same rows as onCreate; the database is opened and closed on each tap.
		db.update("myrecipes", values, "rec_id = ? and rec_name like ?", recipeArgs);
		db.close();
		ShowFavorite();
	}

	@Override
	public void onBackPressed() {
		finish();
		// Used both by the back button and by the system back, so both finish with a slide to the
		// right.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
