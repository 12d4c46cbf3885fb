/*
 * Shows one page of the recipes for a category, favourites list or search, and fetches any missing
 * recipe photos into the external cache. onCreate reads the intent extras and preferences, builds
 * a locale-specific Resources, sets up the ad banner and installs a tap handler, then
 * LoadDateListView starts MyTaskCr. The task's doInBackground queries the myrecipes table, keeps
 * only the rows that fall inside the MinRecId..MaxRecId page window and then runs up to three
 * passes that download missing images through a SOAP call. It reports back to the UI through
 * string messages whose first character selects the action. Static fields carry the paging window,
 * the selected recipe and the list-built flag across recreations of the activity and back from the
 * composition screen.
 */
package com.seltarix.recipes.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltarix.recipes.R;
import com.seltarix.recipes.other.DBHelper;
import com.seltarix.recipes.other.RecipesInfo;
import com.seltarix.recipes.other.RecipesRecyclerAdapter;
import com.seltarix.recipes.other.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Handles the back button itself and lets a RecyclerTouchListener deliver list taps; list data
 * lives in recipesInfoList, which a running MyTaskCr fills and hands on to whichever instance it
 * is linked to.
 */
public class PhoneRecipesActivity extends Activity implements View.OnClickListener {

	private final String iNAMESPACE = "http://recipes-service.example/";
	private final String iURL = "http://recipes-service.example/deliciousrecipes.asmx?wsdl";
	private final String iSOAP_ACTION = "http://recipes-service.example/GetImage";
	private final String iMETHOD_NAME = "GetImage";
	/**
	 * Static counter of images found missing while the list is built; it is incremented for each
	 * absent main.jpg and decremented for each successful download.
	 */
	private static int iLoadedImage;

	Resources localResources;
	DBHelper dbHelper;

	ImageLoader imageLoader;

	ImageButton ibBackCategory;
	TextView tvAppNameCategory, tvErrorMessageCategory, tvProgressBarTextCategory;
	ProgressBar pbProgressBarCategory, pbLoadedImageCategory;

	LinearLayout llProgresCategory;
	LinearLayout llPubCategory;

	/**
	 * These static values outlive a single activity instance, so every onCreate overwrites them
	 * from the intent and the preferences before they are read.
	 */
	public static String isLanguage = "";
	public static boolean isRecipesGrouping;

	public static final String EXT_SEARCH_TEXT = "search_text";
	public static String SEARCH_TEXT = "";

	public static final String EXT_NAME_CATEGORY = "name_category";
	public static String NAME_CATEGORY = "";

	/**
	 * True once the adapter has been attached to the list; while it is true, MyTaskCr skips the
	 * database query and only runs the image-download passes over the existing list.
	 */
	public static boolean isListLoadRecipes;
	/**
	 * Index of the recipe last opened from the list; onResume uses it, together with REC_ID, to
	 * refresh that row's state icon.
	 */
	public static int POSITION_LIST = -1;
	public static String REC_ID = "";
	public static String REC_NAME = "";

	public static int VIEW_RECIPE, REFRESH; //  = 0 - начальное значение 1 - запущено окно просмотра

	/**
	 * One-based, inclusive window of query rows shown on the current page; the window always spans
	 * LimitRecipes rows, e.g. 1..100, then 101..200.
	 */
	public static int MinRecId = 1, MaxRecId = 100;
	public static int LimitRecipes = 100;

	private RecyclerView rvRecipesCategory;
	private RecipesRecyclerAdapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	// Задание загрузки списка рецептов
	MyTaskCr myTaskCr;
	/**
	 * This list is shared by reference with the adapter and with MyTaskCr, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	List<RecipesInfo> recipesInfoList = new ArrayList<>();

	AdView adView;
	/**
	 * Per-day ad counters read from preferences in VisibleOrGonePub; nothing here writes
	 * isViewPubDay or isCountViewPubDay.
	 */
	public static int isCountViewPubDay;
	public static String isViewPubDay = "";
	public static boolean isViewPub = true;

	/**
	 * Builds the UI, fixes the orientation to portrait and keeps the screen on until the task
	 * finishes; it clears REC_ID so that the first onResume does not try to refresh a recipe row.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Убираем заголовок приложения
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Принудительно устанавливаем ориентацию приложения
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Подключаем layout
		setContentView(R.layout.activity_phone_recipes);

		// Работа с базой данных
		dbHelper = new DBHelper(this);

		// Подготовка загрузчика изображений
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		REC_ID = "";
		REC_NAME = "";
		VIEW_RECIPE = 0;

		ibBackCategory = findViewById(R.id.iibBackCategory);

		tvAppNameCategory = findViewById(R.id.itvAppNameCategory);
		tvErrorMessageCategory = findViewById(R.id.itvErrorMessageCategory);
		tvErrorMessageCategory.setVisibility(TextView.GONE);

		llProgresCategory = findViewById(R.id.illProgresCategory);
		pbProgressBarCategory = findViewById(R.id.ipbProgressBarCategory);
		tvProgressBarTextCategory = findViewById(R.id.itvProgressBarTextCategory);

		rvRecipesCategory = findViewById(R.id.irvRecipesCategory);

		pbLoadedImageCategory = findViewById(R.id.ipbLoadedImageCategory);
		pbLoadedImageCategory.setVisibility(ProgressBar.GONE);

		llPubCategory = findViewById(R.id.illPubCategory);

		ibBackCategory.setOnClickListener(this);

		llProgresCategory.setVisibility(View.GONE);
		pbProgressBarCategory.setVisibility(View.GONE);
		tvProgressBarTextCategory.setText("");

		// Получаем параметры
		Bundle extras = getIntent().getExtras();
		// Assumes the launching intent carries extras; getExtras would otherwise be null and this
		// line would throw.
		SEARCH_TEXT = extras.getString(EXT_SEARCH_TEXT);
		NAME_CATEGORY = extras.getString(EXT_NAME_CATEGORY);

		// Получаем параметры настроек
		SharedPreferences settings = getSharedPreferences(this.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		// The language preference defaults to "en" and drives localResources, which supplies every
		// label and the language filter used in the queries.
		isLanguage = settings.getString("isLanguage", "en");
		isRecipesGrouping = settings.getBoolean("isRecipesGrouping", true);

		// Получаем ресурсы приложения для локализации
		Resources res;
		res = getResources();

		// Rather than changing the activity's own configuration, a separate Resources object is
		// created for the chosen locale, so strings must be read through localResources to appear
		// in that language.
		Locale locale = new Locale(isLanguage);
		Locale.setDefault(locale);
		Configuration conf = new Configuration();
		conf.locale = locale;
		localResources = new Resources(res.getAssets(), res.getDisplayMetrics(), conf);

		// The ad banner is set up before the list starts loading.
		VisibleOrGonePub();

		// Taps reach the list through RecyclerTouchListener, which passes the adapter position of
		// the row under the finger.
		rvRecipesCategory.addOnItemTouchListener(new RecyclerTouchListener(this,
				rvRecipesCategory, new ClickListener() {
			@Override
			public void onClick(View view, final int position) {
				try {
					// VIEW_RECIPE acts as a one-shot guard so that repeated taps do not open
					// several screens; onResume sets it back to 0.
					if (VIEW_RECIPE == 0) {
						VIEW_RECIPE = 1;

						cancelTask();

						// Any running task is cancelled before the row is used, so a pending image
						// pass stops while another screen opens or the page changes.
						RecipesInfo recipesInfo = recipesInfoList.get(position);

						String nameRec = "";
						try {
							// The row's state is a drawable id, and its resource entry name
							// decides what a tap does; rows with id 0 throw here and keep the
							// empty name, so tapping them does nothing.
							nameRec = getResources().getResourceEntryName(recipesInfo.getState());
						} catch (Exception e) {
						}

						REC_ID = recipesInfo.getRecId();
						REC_NAME = recipesInfo.getNameRecipes();
						POSITION_LIST = position; // выбранная позиция

						if (REC_ID.length() > 0) {
							// Both this condition and the next open the same composition screen,
							// passing the recipe id and name as extras.
							if ((nameRec.compareTo("state1") == 0 || nameRec.compareTo("state2") == 0 || nameRec.compareTo("state3_1") == 0 || nameRec.compareTo("state3_2") == 0 || nameRec.compareTo("state3_3") == 0 || nameRec.compareTo("state4_1") == 0
									|| nameRec.compareTo("state4_2") == 0 || nameRec.compareTo("state4_3") == 0)) {
								Intent intent = new Intent();
								intent.setClass(PhoneRecipesActivity.this, PhoneCompositionActivity.class);
								intent.putExtra("rec_id", REC_ID);
								intent.putExtra("rec_name", REC_NAME);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
							}

							if ((nameRec.compareTo("state5") == 0 || nameRec.compareTo("state6") == 0 || nameRec.compareTo("state7_1") == 0 || nameRec.compareTo("state7_2") == 0 || nameRec.compareTo("state7_3") == 0 || nameRec.compareTo("state8_1") == 0 || nameRec.compareTo("state8_2") == 0 || nameRec.compareTo("state8_3") == 0
									|| nameRec.compareTo("state9") == 0 || nameRec.compareTo("state10") == 0 || nameRec.compareTo("state11_1") == 0 || nameRec.compareTo("state11_2") == 0 || nameRec.compareTo("state11_3") == 0 || nameRec.compareTo("state12_1") == 0 || nameRec
									.compareTo("state12_2") == 0 || nameRec.compareTo("state12_3") == 0)) {
								Intent intent = new Intent();
								intent.setClass(PhoneRecipesActivity.this, PhoneCompositionActivity.class);
								intent.putExtra("rec_id", REC_ID);
								intent.putExtra("rec_name", REC_NAME);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
							}
						}

						// стрелка листания вверх

						if (recipesInfo.getFile().compareTo("page_up") == 0 && nameRec.compareTo("black") == 0) {
							// A page-up row steps the window back by one page, e.g. 101..200
							// becomes 1..100, then reloads the list from the database because
							// isListLoadRecipes is reset.
							cancelTask();
							MinRecId = MinRecId - LimitRecipes;
							MaxRecId = MaxRecId - LimitRecipes;
							isListLoadRecipes = false;
							LoadDateListView();
							VIEW_RECIPE = 0;
						}

						// стрелка листания вниз

						if (recipesInfo.getFile().compareTo("page_down") == 0 && nameRec.compareTo("black") == 0) {
							// A page-down row steps the window forward by LimitRecipes, e.g.
							// 1..100 becomes 101..200, and rebuilds the list.
							cancelTask();
							MinRecId = MinRecId + LimitRecipes;
							MaxRecId = MaxRecId + LimitRecipes;
							isListLoadRecipes = false;
							LoadDateListView();
							VIEW_RECIPE = 0;
						}
					}
				} catch (Exception e) {
					// Any failure inside the handler releases the tap guard so the list stays
					// usable.
					VIEW_RECIPE = 0;
				}
			}

			@Override
			public void onLongClick(View view, int position) {
			}
		}));

		// Every new activity instance starts on the first page, whatever window the static fields
		// held before.
		MinRecId = 1;
		MaxRecId = LimitRecipes;
		isListLoadRecipes = false;
		LoadDateListView();
	}

	// Рекламный баннер
	private void VisibleOrGonePub() {
		// The banner is hidden for the rest of the day when the stored day equals today in
		// yyyyMMdd form and the stored count is at least 1; a stored isViewPub of false hides it
		// permanently.
		try {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String sDate = sdf.format(cal.getTime());

			SharedPreferences settings = getSharedPreferences(this.getPackageName() + "_preferences", Context.MODE_PRIVATE);
			isViewPub = settings.getBoolean("isViewPub", true);
			isViewPubDay = settings.getString("isViewPubDay", "");
			isCountViewPubDay = settings.getInt("isCountViewPubDay", 0);

			if (isViewPubDay.length() > 0 && sDate.compareTo(isViewPubDay) == 0 && isCountViewPubDay >= 1) {
				isViewPub = false;
			}

			if (isViewPub) {
				// The container stays hidden until onAdLoaded, so no empty space is shown while
				// the ad request is in flight or when it fails.
				llPubCategory.setVisibility(View.GONE);

				adView = findViewById(R.id.iAdViewCategory);
				AdRequest adRequest = new AdRequest.Builder().build();

				adView.loadAd(adRequest);
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						llPubCategory.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAdClosed() {
						llPubCategory.setVisibility(View.GONE);
						if (adView != null)
							adView.destroy();

						// Closing the ad writes isViewPub as false, and because this method reads
						// that flag from preferences, the banner stays off on later screens.
						isViewPub = false;
						// Сохраняем настроечный параметр
						SharedPreferences settings = getSharedPreferences(PhoneRecipesActivity.this.getPackageName() + "_preferences", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("isViewPub", isViewPub);
						editor.commit();
					}

					public void onAdLeftApplication() {
					}
				});

			} else {
				llPubCategory.setVisibility(View.GONE);
			}
		} catch (Exception e1) {
		}
	}

	// загрузка данных
	private void LoadDateListView() {
		// Reuses a task retained across a configuration change and only shows its progress views;
		// otherwise it starts a new MyTaskCr, and in both cases links the task to this instance.
		tvAppNameCategory.setText(NAME_CATEGORY);

		try {
			// Returns the object handed over by onRetainNonConfigurationInstance of the previous
			// instance, or null when there is none.
			myTaskCr = (MyTaskCr) getLastNonConfigurationInstance();
		} catch (Exception e) {
			myTaskCr = null;
		}

		if (myTaskCr != null) {
			llProgresCategory.setVisibility(LinearLayout.VISIBLE);
			pbProgressBarCategory.setVisibility(ProgressBar.VISIBLE);
		} else {
			// The Boolean argument is passed to doInBackground, but doInBackground does not read
			// it.
			myTaskCr = new MyTaskCr();
			myTaskCr.execute(true);
		}

		// Связываем объект с Activity
		myTaskCr.link(this);
	}


	/**
	 * Detaches the running task so that it keeps no reference to the instance being destroyed; the
	 * new instance picks it up in LoadDateListView and calls link.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// остановленное задание не передаем: новая activity запустит свое, а это доработает со старой
		if (myTaskCr != null && myTaskCr.isCancelled()) return null;
		try {
			myTaskCr.unLink(); // отсоединяем очищается activity
		} catch (Exception e) {
		}
		return myTaskCr; // возвращаем задание AsyncTask, которое сохраняется при смене конфигурации устройства
	}


	/* Останавливаем обработку запроса */
	private void cancelTask() {
		// cancel(false) does not interrupt the worker thread; doInBackground stops at its next
		// isCancelled check, and onCancelled then runs instead of onPostExecute.
		if (myTaskCr == null) return;
		myTaskCr.cancel(false);
	}


	// Загрузка изображения на SD-Card
	private int DownloadImage(String Rec_id, String Language, String DateAddRec, String Type, File file) {

		// Fetches one image and writes it as a JPEG to the given file. It returns 0 for recipe id
		// "0", 1 when the file was saved, 2 without an active network, 6 when the SOAP call or
		// decoding fails and 7 when writing the file fails.
		int iFlag = 0;

		// Recipe id "0" is skipped without any network access, and the result stays 0.
		if (Rec_id.compareTo("0") != 0) {

			ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNInfo = mConnectivity.getActiveNetworkInfo();

			//Если инета нет, пропускаем время ожидания
			if ((mNInfo != null) && mNInfo.isConnected()) {
				// The request carries a password string from the localized resources together with
				// the recipe id, language, date folder, image type and a fixed number of 0.
				try {
					SoapObject request = new SoapObject(iNAMESPACE, iMETHOD_NAME);
					request.addProperty("Password", localResources.getString(R.string.password));
					request.addProperty("RecId", Rec_id);
					request.addProperty("Language", Language);
					request.addProperty("DateRecipes", DateAddRec);
					request.addProperty("Type", Type);
					request.addProperty("iNumber", 0);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					// dotNet = true makes ksoap2 serialize the call the way an ASP.NET .asmx
					// service expects.
					envelope.dotNet = true;

					envelope.setOutputSoapObject(request);

					HttpTransportSE transport = new HttpTransportSE(iURL);

					transport.call(iSOAP_ACTION, envelope);
					SoapObject sResult = (SoapObject) envelope.getResponse();

					// The response field Image holds Base64 text, which is decoded into bytes and
					// then into a Bitmap.
					byte[] b = Base64.decode(sResult.getPropertyAsString("Image"), Base64.DEFAULT);
					Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);

					// If the bytes do not decode, bmp is null and compress throws inside this
					// block, so the result is 7 rather than 6; the stream is closed in every case.
					try (FileOutputStream outStream = new FileOutputStream(file)) {
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

						outStream.flush();

						iFlag = 1; // изображение сохранено
					} catch (Exception e1) {
						iFlag = 7;
						// ошибка сохранения файла
					}

				} catch (Exception e) {
					// Any exception from building the request, the transport call or the response
					// parsing ends up here.
					iFlag = 6; // не удалось подключится к веб сервису
				}
			} else {
				iFlag = 2; // нет входящего интернета
			}
		}
		return iFlag;
	}


	public boolean onTouch(View viev, MotionEvent touchevent) {
		if (touchevent.getAction() == MotionEvent.ACTION_UP) {
			touchevent.getX();
		}
		return true;
	}


	// обратный переход нажатием кнопки устройства
	@Override
	public void onBackPressed() {
		// Cancels the running task before finishing, so no image pass keeps running for a closed
		// screen, then plays the slide-right exit animation; the back button in onClick does the
		// same.
		cancelTask();
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}


	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.iibBackCategory) {
			cancelTask();
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}

	}

	@Override
	protected void onResume() {
		// Resets the tap guard, re-evaluates the ad banner and then either fully reloads (REFRESH
		// is 1) or refreshes the row of the recipe that was just viewed.
		VIEW_RECIPE = 0;
		VisibleOrGonePub();

		// REFRESH is consumed here, so one request causes exactly one reload.
		if (REFRESH == 1) {
			REFRESH = 0;
			LoadDateListView();

		} else {
			// Only runs after a recipe was opened from this list, because onCreate clears REC_ID
			// and a tap sets it together with POSITION_LIST.
			if (POSITION_LIST >= 0 && REC_ID.trim().length() > 0) {

				int state = 0;

				String sql = "SELECT * FROM myrecipes" +
						" WHERE rec_id = ? and rec_name like ?  ";

				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// The name is matched as a prefix with LIKE, so rows whose name starts with
				// REC_NAME also match; when there are several, the loop keeps the state of the
				// last row.
				Cursor c = db.rawQuery(sql, new String[]{REC_ID.trim(), REC_NAME.trim() + "%"});

				if (c.moveToFirst()) {
					do {
						// The state is computed the same way as when the list is built, so the
						// refreshed icon matches what a full reload would show.
						state = Utility.GetState(c.getInt(c.getColumnIndex("view_rec")),
								c.getInt(c.getColumnIndex("favorite")),
								c.getString(c.getColumnIndex("date_add_rec")),
								c.getString(c.getColumnIndex("insert_date")),
								"V");
					} while (c.moveToNext());

				} else state = R.drawable.state0;

				c.close();
				db.close();

				try {
					// A stale POSITION_LIST beyond the list size throws and is ignored, leaving
					// the row unchanged.
					recipesInfoList.get(POSITION_LIST).setState(state);

					// обновить адаптер
					if (mAdapter != null) mAdapter.notifyDataSetChanged();

				} catch (Exception e) {
				}

				// isListLoadRecipes is still true, so this reload only re-runs the image passes
				// and does not query the list again.
				LoadDateListView();
			}
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		try {
			// The database is opened again by getWritableDatabase whenever the task or onResume
			// needs it.
			dbHelper.close();
		} catch (Exception e) {
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		try {
			// Requests garbage collection as the activity is destroyed, presumably to release
			// bitmaps; any failure is ignored.
			System.gc();
			Runtime.getRuntime().gc();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	// Задание AsyncTask
	class MyTaskCr extends AsyncTask<Boolean, String, Integer> {

		// Activity, с которой связано задание
		PhoneRecipesActivity activity;

		// Связывание
		void link(PhoneRecipesActivity activity) {
			// Связываем задание с Activity, ей переходит и список, который задание заполняет
			this.activity = activity;
			// Because MyTaskCr is an inner class, recipesInfoList here is the list of the instance
			// that created the task; a relinked activity takes over that same list, so the adapter
			// it builds shows the rows the task fills.
			activity.recipesInfoList = recipesInfoList;

			activity.tvErrorMessageCategory.setVisibility(TextView.GONE);

			// Until the list exists, the RecyclerView is hidden and the loading text is shown;
			// after that only the list is made visible.
			if (!isListLoadRecipes) {
				activity.rvRecipesCategory.setVisibility(View.GONE);
				activity.llProgresCategory.setVisibility(LinearLayout.VISIBLE);
				activity.pbProgressBarCategory.setVisibility(ProgressBar.VISIBLE);
				activity.tvProgressBarTextCategory.setVisibility(TextView.VISIBLE);
				activity.tvProgressBarTextCategory.setText(activity.localResources.getString(R.string.load_list));

			} else {
				activity.rvRecipesCategory.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			// вызывается в GUI потоке перед doInBackground()
			super.onPreExecute();
		}

		/**
		 * After unLink, activity stays null until link is called again, and the UI callbacks
		 * dereference it.
		 */
		void unLink() {
			// Отвязываем задание от Activity
			activity = null;
		}

		// функция выполняющаяся в фоновом потоке
		@Override
		protected Integer doInBackground(Boolean... params) {
			// Returns 0 when the list was already built or the task was cancelled, 1 when it was
			// built, 3 when external storage is not mounted (this overrides 1) and 5 on any
			// uncaught error.
			int iFlag = 0, iCount = 0, iCountLoadImage = 0;
			// фоновая работа читает свою activity: поле activity отвязывается при смене конфигурации
			PhoneRecipesActivity activity = PhoneRecipesActivity.this;

			// 0 = список уже был сформирован
			// 1 = список сформирован
			// 3 = нет доступа к SD-Card
			// 5 = ошибка при формировании списка

			String directoryStorage = "";

			// The list is rebuilt only if isListLoadRecipes is false; otherwise the work goes
			// straight to the image passes.
			try {
				if (!isListLoadRecipes) {

					try {
						// If the cache directory cannot be read, directoryStorage stays empty and
						// the image paths start at "/folder/image/".
						directoryStorage = activity.getExternalCacheDir().toString();
					} catch (Exception e2) {
					}

					SQLiteDatabase db = dbHelper.getWritableDatabase();
					// The storage state is checked once here for the missing-image count, and
					// again before the download passes.
					boolean sdAvailable = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

					Calendar cal = Calendar.getInstance();
					// уменьшим дату на 90 дней
					cal.add(Calendar.DATE, -90);
					// Dates in the table are compared as yyyyMMdd strings, which sort in date
					// order; dt2 only formats the "new" label shown to the user.
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
					SimpleDateFormat dt2 = new SimpleDateFormat("dd.MM.yyyy");
					// sDateNew is the date 90 days before today; rows added or inserted on or
					// after it count as new.
					String sDateNew = sdf1.format(cal.getTime());

					String sql = "";

					try {
						// The special lists are matched by comparing NAME_CATEGORY with the
						// localized labels; favorite values 1, 2 and 3 mark favourites, cook-later
						// and already-cooked recipes.
						if (NAME_CATEGORY.compareTo(activity.localResources.getString(R.string.favorite)) == 0) {
							sql = " SELECT * FROM myrecipes " +
									" WHERE language like '" + activity.localResources.getString(R.string.language).trim() + "'" +
									"    AND favorite = 1" +
									"    AND category_lower not like '%повторяющий рецепт%'" + // убираем повторяющие рецепты
									"  ORDER BY rec_name_lower ";
						} else if (NAME_CATEGORY.compareTo(activity.localResources.getString(R.string.cook_later)) == 0) {
							sql = " SELECT * FROM myrecipes " +
									" WHERE language like '" + activity.localResources.getString(R.string.language).trim() + "'" +
									"    AND favorite = 2" +
									"    AND category_lower not like '%повторяющий рецепт%'" + // убираем повторяющие рецепты
									"  ORDER BY rec_name_lower ";
						} else if (NAME_CATEGORY.compareTo(activity.localResources.getString(R.string.already_cooked)) == 0) {
							sql = " SELECT * FROM myrecipes " +
									" WHERE language like '" + activity.localResources.getString(R.string.language).trim() + "'" +
									"    AND favorite = 3" +
									"    AND category_lower not like '%повторяющий рецепт%'" + // убираем повторяющие рецепты
									"  ORDER BY rec_name_lower ";
						} else if (NAME_CATEGORY.compareTo(activity.localResources.getString(R.string.new_rec)) == 0) {
							// New recipes are sorted newest first by date_add_rec, with the name
							// as a tie-breaker.
							sql = " SELECT * FROM myrecipes " +
									" WHERE language like '" + activity.localResources.getString(R.string.language).trim() + "'" +
									"    AND ( date_add_rec >= '" + sDateNew + "'" + //  -90 дней
									"    OR     insert_date >= '" + sDateNew + "' )" +
									"   AND category_lower not like '%повторяющий рецепт%'" + // убираем повторяющие рецепты
									"  ORDER BY date_add_rec desc, rec_name_lower ";
						} else if (NAME_CATEGORY.compareTo(PhoneRecipesActivity.this.localResources.getString(R.string.all_rec)) == 0) {
							sql = " SELECT * FROM myrecipes " +
									" WHERE language like '" + activity.localResources.getString(R.string.language).trim() + "'" +
									"    AND category_lower not like '%повторяющий рецепт%'" + // убираем повторяющие рецепты
									"  ORDER BY rec_name_lower ";
						} else if (SEARCH_TEXT.trim().length() > 0) {
							// SEARCH_TEXT is not a search term here but a ready SQL condition,
							// lowercased and placed directly after WHERE; it is used only when
							// NAME_CATEGORY matches none of the special labels.
							sql = " SELECT * FROM myrecipes " +
									" WHERE " +
									SEARCH_TEXT.trim().toLowerCase() +
									"   AND language like '" + activity.localResources.getString(R.string.language).trim() + "'" +
									"    AND category_lower not like '%повторяющий рецепт%'" + // убираем повторяющие рецепты
									"  ORDER BY rec_name_lower ";
						} else if (isRecipesGrouping) {
							// With grouping on, the name is matched against the category column,
							// otherwise against the kitchen column; single quotes are doubled so
							// that the name stays inside the string literal.
							sql = " SELECT * FROM myrecipes " +
									" WHERE category_lower like '%" + NAME_CATEGORY.replace("'", "''").trim().toLowerCase() + "%'" +
									"    AND language like '" + activity.localResources.getString(R.string.language).trim() + "'" +
									"    AND category_lower not like '%повторяющий рецепт%'" + // убираем повторяющие рецепты
									"  ORDER BY rec_name_lower ";
						} else {
							sql = " SELECT * FROM myrecipes " +
									" WHERE kitchen_lower like '%" + NAME_CATEGORY.replace("'", "''").trim().toLowerCase() + "%'" +
									"    AND language like '" + activity.localResources.getString(R.string.language).trim() + "'" +
									"    AND category_lower not like '%повторяющий рецепт%'" + // убираем повторяющие рецепты
									"  ORDER BY rec_name_lower ";
						}
					} catch (Exception e1) {
					}

					// If building the SQL threw, sql is empty, this call fails and the task
					// returns 5.
					Cursor c = db.rawQuery(sql, null);

					// The list is cleared in place so that the adapter, which holds the same list,
					// sees the new rows.
					recipesInfoList.clear();

					if (c.moveToFirst()) {
						// стрелка листания вверх
						if (MinRecId > 1) {
							// A page-up row comes first whenever the window does not start at row
							// 1; e.g. for 101..200 its label covers 1 - 100.
							RecipesInfo rec =
									new RecipesInfo(activity.localResources.getString(R.string.page_up) + ": " + String.valueOf(MinRecId - LimitRecipes) + " - " + String.valueOf(MaxRecId - LimitRecipes),
											"",
											"",
											"page_up",
											R.drawable.black,
											"",
											"",
											"",
											"",
											"",
											0);
							recipesInfoList.add(rec);
						}

						// iCount counts every row in the cursor, not only the rows of the page, so
						// after the loop it equals the total number of matches.
						do {
							iCount++;
							// Only rows whose one-based number falls inside MinRecId..MaxRecId
							// become list entries.
							if (MinRecId <= iCount && iCount <= MaxRecId) {
								// формируем путь к папке изображения
								String file = directoryStorage + "/folder/image/" + c.getString(c.getColumnIndex("date_add_rec")) + "/" + c.getInt(c.getColumnIndex("rec_id"));

								// если не нашли - увеличиваем счетчик iLoadedImage
								if (sdAvailable) { // SD-Card доступна
									// Images are kept per recipe under a folder named after the
									// recipe's date and then its id, as main.jpg.
									if (new File(file + "/main.jpg").exists()) {
										// оставим как есть
									} else {
										iLoadedImage++;
									}
								}

								String sHr = "";
								// A positive cooking time becomes "<minutes> <unit>"; otherwise
								// two line breaks take the place of the time text.
								if (c.getInt(c.getColumnIndex("time")) > 0) {
									sHr = String.valueOf(c.getInt(c.getColumnIndex("time"))) + " " + PhoneRecipesActivity.this.localResources.getString(R.string.text_info_full_7).toLowerCase();
								} else {
									sHr = "\n\n";
								}

								boolean isNew = false;
								boolean dateError = false;
								Date date1 = null;
								String sNew = "";
								try {
									if (c.getString(c.getColumnIndex("date_add_rec")).length() > 0) {
										date1 = sdf1.parse(c.getString(c.getColumnIndex("date_add_rec")));

										// Formatting and re-parsing the cutoff drops its time of
										// day, so a recipe dated exactly 90 days ago still counts
										// as new.
										if (date1.compareTo(sdf1.parse(sdf1.format(cal.getTime()))) >= 0) {
											isNew = true;
										} else {
											isNew = false;
										}
									}
								} catch (Exception e2) {
									// при ошибке даты добавления поле insert_date не проверяется
									dateError = true;
								}

								try { // проверяем по полю - для новых рецептов
									// insert_date is checked only when date_add_rec did not
									// already mark the row as new.
									if (isNew == false && !dateError) {
										if (c.getString(c.getColumnIndex("insert_date")).length() > 0) {
											date1 = sdf1.parse(c.getString(c.getColumnIndex("insert_date")));
											if (date1.compareTo(sdf1.parse(sdf1.format(cal.getTime()))) >= 0) {
												isNew = true;
											} else {
												isNew = false;
											}
										}
									}
								} catch (Exception e2) {
								}

								// date1 holds whichever date made the row new, and the label shows
								// it as dd.MM.yyyy.
								if (isNew == true) {
									sNew = PhoneRecipesActivity.this.localResources.getString(R.string.text_info_full_6).toLowerCase() + ": " + dt2.format(date1);
								} else sNew = "";

								// Each entry keeps its image folder and file name, which the
								// download passes read back through getFolder and getFile.
								RecipesInfo rec =
										new RecipesInfo(
												c.getString(c.getColumnIndex("rec_name")), // NameRecepe
												sHr, // InfoRecepe
												file,
												"main.jpg",
												Utility.GetState(c.getInt(c.getColumnIndex("view_rec")),
														c.getInt(c.getColumnIndex("favorite")),
														c.getString(c.getColumnIndex("date_add_rec")),
														c.getString(c.getColumnIndex("insert_date")),
														"V"),
												c.getString(c.getColumnIndex("rec_id")), // rec_id
												c.getString(c.getColumnIndex("date_add_rec")), // DateRecipes
												c.getString(c.getColumnIndex("programm")),
												c.getString(c.getColumnIndex("category")),
												sNew,
												0);
								recipesInfoList.add(rec);

								// вывод текущего количества рецептов в списке
								publishProgress("1." + activity.localResources.getString(R.string.load_list) + ": " + iCount);
							}
						} while (c.moveToNext());
					}

					c.close();
					db.close();

					// если в списке нет рецептов - добавляем сообщение
					if (iCount == 0) {
						// An empty result becomes a single message row with no folder and state 0,
						// so the image passes skip it and a tap on it does nothing.
						RecipesInfo rec =
								new RecipesInfo(PhoneRecipesActivity.this.localResources.getString(R.string.no_recipes_category),
										"",
										"",
										"",
										0,
										"",
										"",
										"",
										"",
										"",
										0);
						recipesInfoList.add(rec);
					} else if (iCount > MaxRecId) {
						// внизу еще можно добавить стрелочку
						String nameForward = "";
						// The page-down label shows the next window, cut off at the total; e.g.
						// with 250 matches and window 101..200, 250 is not above 300, so the label
						// is 201 - 250.
						if (iCount > MaxRecId + LimitRecipes) {
							nameForward = activity.localResources.getString(R.string.page_down) + ": " + String.valueOf(MinRecId + LimitRecipes) + " - " + String.valueOf(MaxRecId + LimitRecipes);
						} else {
							nameForward = activity.localResources.getString(R.string.page_down) + ": " + String.valueOf(MinRecId + LimitRecipes) + " - " + String.valueOf(iCount);
						}

						RecipesInfo rec =
								new RecipesInfo(nameForward,
										"",
										"",
										"page_down",
										R.drawable.black,
										"",
										"",
										"",
										"",
										"",
										0);
						recipesInfoList.add(rec);
					}

					// Reaching this point means the list was rebuilt; the image passes that follow
					// can still change the result to 3 or 5.
					iFlag = 1; // признак формирования списка
					// Формирование списка завершено
				}

				// Message "2.<size>" makes the UI thread attach the adapter and size the image
				// progress bar; the list is shown before any image is downloaded.
				publishProgress("2." + recipesInfoList.size());

				// With no mounted storage the task returns 3 and downloads nothing.
				if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					iFlag = 3;
					// Нет доступа к SD-Card
				} else {
					final int TRY = 3; // попытки

					int iTry = 0;

					// Up to three passes over the list; each pass first resets the image progress
					// with "3.0" and recounts the rows whose image is present.
					for (int x = 0; x < TRY; x++) {
						iTry++;
						publishProgress("3.0");
						iCountLoadImage = 0;

						RecipesInfo entry;
						File file;

						for (int i = 0; i < recipesInfoList.size(); i++) { // проходимся по списку рецептов
							try {
								entry = recipesInfoList.get(i);

								// Rows with no folder, such as the page arrows and the empty-list
								// message, are never downloaded.
								if (entry.getFolder().length() > 0) {

									File folder = new File(entry.getFolder());
									// mkdirs also succeeds when the folder already exists; the
									// download writes its file into this folder.
									folder.mkdirs(); // удостоверимся, что путь для сохранения существует

									file = new File(entry.getFolder() + "/" + entry.getFile()); // main.jpg

									// The list is not shown images directly: each row's file is
									// checked on disk, and the adapter redraws after every "3.<i>"
									// message.
									if (file.exists()) {
										iCountLoadImage++;
										// оставляем все как есть
									} else {
										// Загрузим изображение
										int iLoad;
										try {
											iLoad = DownloadImage(entry.getRecId(),
													activity.localResources.getString(R.string.language).trim(),
													entry.getDateAddRec(), "main", file); // Загрузка изображения на SD-Card
										} catch (Exception e3) {
											// continue skips the progress message and the cancel
											// check for this row.
											continue;
										}
										// Only a saved file (result 1) lowers the missing count
										// and counts as loaded; the other codes leave the row for
										// the next pass.
										if (iLoad == 1) {
											iLoadedImage--;
											iCountLoadImage++;
										}
									}
								}
								// Отправляем на GUI
								publishProgress("3." + i);
								// Cancellation is checked after every row, so cancelTask stops a
								// pass within one download.
								if (isCancelled()) return 0;
							} catch (Exception e2) {
							}
						}
						if (isCancelled()) return 0;
						// Stops after the pass in which the loaded count reaches the list size, or
						// after the third pass.
						if (iCountLoadImage >= recipesInfoList.size() || iTry >= TRY) break;
					}
				}
			} catch (Exception e) {
				// Any failure escaping the steps above, including a failed query, ends the task
				// with 5.
				iFlag = 5;
			}
			return iFlag;
		}

		/**
		 * Messages have the form "<kind>.<value>": 1 sets the loading text, 2 attaches the adapter
		 * and sizes the image bar, and 3 moves the image bar and redraws the list.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Получение значений и отправка на GUI
			if (values[0].substring(0, 1).compareTo("1") == 0) {
				// substring(2) drops the "1." prefix; e.g. "1.Loading: 42" shows "Loading: 42".
				try {
					activity.tvProgressBarTextCategory.setText(values[0].substring(2));
				} catch (Exception e1) {
					activity.tvProgressBarTextCategory.setText(values[0]);
				}
			}

			// The adapter and layout manager are created once, on the first "2" message after a
			// rebuild; later tasks with the list already built only show the list and reset the
			// bar.
			if (values[0].substring(0, 1).compareTo("2") == 0) {
				if (!isListLoadRecipes) {

					activity.llProgresCategory.setVisibility(LinearLayout.GONE);
					activity.tvProgressBarTextCategory.setVisibility(TextView.GONE);
					activity.pbProgressBarCategory.setVisibility(ProgressBar.GONE);

					activity.rvRecipesCategory.setHasFixedSize(true);

					// use a linear layout manager
					activity.mLayoutManager = new LinearLayoutManager(activity);
					activity.rvRecipesCategory.setLayoutManager(activity.mLayoutManager);

					// specify an adapter
					activity.mAdapter = new RecipesRecyclerAdapter(activity.recipesInfoList);

					activity.rvRecipesCategory.setAdapter(activity.mAdapter);


					// Setting the flag here, on the UI thread, is what makes later tasks skip the
					// query and reuse the list.
					isListLoadRecipes = true;
				}

				// The image progress bar's maximum is the list size, and the "3.<i>" messages give
				// the row index within a pass.
				activity.rvRecipesCategory.setVisibility(View.VISIBLE);

				// установим максимальное значение progress bar
				activity.pbLoadedImageCategory.setMax(Integer.valueOf(values[0].substring(2).trim()));

				activity.pbLoadedImageCategory.setVisibility(ProgressBar.VISIBLE);
			}

			if (values[0].substring(0, 1).compareTo("3") == 0) {
				// текущие значение progress bar
				try {
					// A value that does not parse resets the bar to 0 instead of leaving it
					// unchanged.
					activity.pbLoadedImageCategory.setProgress(Integer.valueOf(values[0].substring(2).trim()));
				} catch (Exception e1) {
					activity.pbLoadedImageCategory.setProgress(0);
				}

				try {
					// обновить адаптер
					if (activity.mAdapter != null) activity.mAdapter.notifyDataSetChanged();
				} catch (Exception e1) {
				}
			}
		}

		/**
		 * Clearing activity.myTaskCr lets the next LoadDateListView start a new task;
		 * onPostExecute also ends keep-screen-on and hides the progress views.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// вызывается в GUI потоке по завершению doInBackground()
			activity.myTaskCr = null;

			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Results above 1 pick an error text from the localized resources; 0 and 1 clear the
			// error line and redraw the list.
			if (result > 1) {
				activity.llProgresCategory.setVisibility(LinearLayout.GONE);
				activity.tvProgressBarTextCategory.setVisibility(TextView.GONE);
				activity.pbProgressBarCategory.setVisibility(ProgressBar.GONE);
				activity.pbLoadedImageCategory.setVisibility(ProgressBar.GONE);
				activity.pbLoadedImageCategory.setProgress(0);

				if (result == 2) {
					activity.tvErrorMessageCategory.setText(localResources.getString(R.string.error_010));
					activity.tvErrorMessageCategory.setVisibility(TextView.VISIBLE);
				}
				if (result == 3) { // нет доступа к SD-Card
					activity.tvErrorMessageCategory.setText(localResources.getString(R.string.error_006));
					activity.tvErrorMessageCategory.setVisibility(TextView.VISIBLE);
				}
				if (result == 4) {
					activity.tvErrorMessageCategory.setText(localResources.getString(R.string.error_003));
					activity.tvErrorMessageCategory.setVisibility(TextView.VISIBLE);
				}

				if (result == 5) { // ошибка при формировании списка
					activity.tvErrorMessageCategory.setText(localResources.getString(R.string.error_009));
					activity.tvErrorMessageCategory.setVisibility(TextView.VISIBLE);
				}
			} else {
				activity.llProgresCategory.setVisibility(LinearLayout.GONE);
				activity.tvProgressBarTextCategory.setVisibility(TextView.GONE);
				activity.pbProgressBarCategory.setVisibility(ProgressBar.GONE);
				activity.pbLoadedImageCategory.setVisibility(ProgressBar.GONE);
				activity.pbLoadedImageCategory.setProgress(0);

				activity.tvErrorMessageCategory.setText("");
				activity.tvErrorMessageCategory.setVisibility(TextView.GONE);

				try {
					// обновить адаптер
					if (activity.mAdapter != null) activity.mAdapter.notifyDataSetChanged();
				} catch (Exception e1) {
				}
			}
		}

		/**
		 * Runs after cancel instead of onPostExecute; it only hides the progress views and leaves
		 * myTaskCr set, so the next LoadDateListView relinks that cancelled task.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			activity.llProgresCategory.setVisibility(LinearLayout.GONE);
			activity.tvProgressBarTextCategory.setVisibility(TextView.GONE);
			activity.pbProgressBarCategory.setVisibility(ProgressBar.GONE);
			activity.tvProgressBarTextCategory.setText("");
			activity.pbLoadedImageCategory.setVisibility(ProgressBar.GONE);
			activity.pbLoadedImageCategory.setProgress(0);
		}
	}

	/**
	 * Callback for taps and long presses on list rows, given the row view and its adapter
	 * position.
	 */
	public static interface ClickListener {
		public void onClick(View view, int position);

		public void onLongClick(View view, int position);
	}

	/**
	 * Turns raw touch events on the RecyclerView into ClickListener calls, with a GestureDetector
	 * deciding which events count as a tap.
	 */
	class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

		private GestureDetector gestureDetector;
		private PhoneRecipesActivity.ClickListener clicklistener;

		public RecyclerTouchListener(Context context, final RecyclerView recycleView, final PhoneRecipesActivity.ClickListener clicklistener) {

			this.clicklistener = clicklistener;
			// The detector reports true only for the up event of a single tap, which is what the
			// intercept method uses to recognise a click.
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					// Long presses are found with the coordinates of the press itself and are
					// passed with the adapter position of the row under the finger.
					View child = recycleView.findChildViewUnder(e.getX(), e.getY());
					if (child != null && clicklistener != null) {
						clicklistener.onLongClick(child, recycleView.getChildAdapterPosition(child));
					}
				}
			});
		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

			// The row under the touch point is looked up on every event, but the tap callback
			// fires only when the detector recognises a single tap.
			View child = rv.findChildViewUnder(e.getX(), e.getY());
			if (child != null && clicklistener != null && gestureDetector.onTouchEvent(e)) {
				clicklistener.onClick(child, rv.getChildAdapterPosition(child));
			}
			// Returning false never claims the gesture, so scrolling and the rows' own touch
			// handling keep working.
			return false;
		}

		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent e) {

		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

		}
	}
}
