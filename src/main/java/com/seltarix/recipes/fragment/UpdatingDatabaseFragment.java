/*
 * Keeps the local recipe database and recipe images in step with a SOAP web service and shows the
 * sync state on screen. onViewCreated binds the views and calls LoadingData, which rebuilds the
 * status text from SharedPreferences and a count query. A button click sets iModeTask and starts
 * one MyTask: mode 1 only compares local and server counts, mode 2 then pulls categories, recipes
 * and preparation steps into SQLite, and mode 3 saves images under the external cache directory
 * through DownloadImageMultiple. The background task writes its status code and error text to the
 * shared preferences file, and onPostExecute calls LoadingData again to show them. The static
 * fields are shared between the UI thread and the task, and the myTask null check allows only one
 * task at a time.
 */
package com.seltarix.recipes.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.seltarix.recipes.R;
import com.seltarix.recipes.other.DBHelper;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class UpdatingDatabaseFragment extends Fragment implements View.OnClickListener {

	/**
	 * Filled by the aggregate query at the start of every task mode for the current language, then
	 * compared with the server's figures.
	 */
	private static int iCountRecLocalBase;  				// количество записей в локальной базе
	private static int iCountRecLocalBaseNotRepeat;         // количество записей не повторяющиеся
	private static int iMaxRecIdLocalBase;               	// максимальное IdRecipe в локальной базе
	private static String sMaxUpdateDateLocalBase = "";     // Максимальная дата обновления рецепта

	/**
	 * Must be set before execute(), because doInBackground and onProgressUpdate both branch on it.
	 * onPostExecute resets it to 0.
	 */
	private static int iModeTask;                           // ={1-проверка списка рецептов на сервере} ={2-закачка рецептов} ={3-закачка картинок}
	/**
	 * Loaded by LoadingData from the key iMessageCodeCheckUpdating, which the background task
	 * writes.
	 */
	private static int iMessageCheckUpdating;               // ={0-нет обновлений} ={1-Есть рецепты с новой датой обновления} ={2-Есть рецепты которых нет в локальной базе} ={3-обновление загружено}
	/**
	 * Raised on each download click and checked when a task starts. The first press makes it 1 and
	 * uses the local maximum update date. The second press makes it 2, so the task resets it to 0
	 * and requests with a fixed early date instead. The pattern then repeats for later presses
	 * while the process lives.
	 */
	private static int iCountCheckUpdating;  				// количество нажатий загрузки обновлений
	/**
	 * Server count minus local count, stored under iNewRecipes and shown by LoadingData when the
	 * status code is 2.
	 */
	private static int iNewRecipes;                         // количество новых рецептов
	private static int iCountRecServer;     				// количество записей на сервере текущей языковой группы
	private static int iMaxRecIdServer;  					// максимальное IdRecipe на сервере
	private static String sMaxUpdateDateServer = "";        // Максимальная дата обновления рецепта на сервере
	/**
	 * Read from isViewNewRecipes, which the check phase sets to the day of the check.
	 */
	private static String sViewNewRecipes = "";             // Дата поиска новых рецептов в формате 'yyyyMMdd'
	private static String sViewPubDay = "";
	private static int iCountViewPubDay;
	private static boolean bViewPub = true;
	/**
	 * Read from isLanguage with "en" as the default. It is the language value sent to the service
	 * and used to filter local rows.
	 */
	private static String sLanguage = "";                   // язык на котором пользователь читает и хочет видеть рецепты

	/**
	 * Created in onViewCreated before LoadingData runs, since LoadingData queries through it
	 * straight away.
	 */
	DBHelper dbHelper;
	LinearLayout llPubUpdatingFragment;
	LinearLayout llAllImageDownloadUpdating;
	LinearLayout llSendMailUpdating;
	TextView tvAllImageDownloadUpdating;
	TextView tvCheckUpdating;
	TextView tvViewErrorUpdating;
	TextView tvSendMailUpdating;
	TextView tvStateListUpdating;
	TextView tvStateDescriptUpdating;
	TextView tvStateBaseUpdating;
	TextView tvLastCheckUpdating;
	TextView tAllImageUpdating;
	AdView AdViewUpdatingFragment;
	ProgressBar pbCheckUpdating;
	ProgressBar pbAllImageDownloadUpdating;
	Button bAllImageDownloadUpdating;
	Button bCheckForUpdating;
	Button bDownloadUpdating;
	/**
	 * Non-null from a click until onPostExecute or onCancelled. Each button checks it, so a second
	 * click while a task runs does nothing.
	 */
	MyTask myTask;
	Context appContext;                                     // контекст приложения: фоновая работа читает его и после ухода с экрана

	/**
	 * Built in LoadingData for the user's chosen locale. Every string this class shows or sends is
	 * read through it, so LoadingData must run before any click or task.
	 */
	Resources localResources;

	/**
	 * Each SA_ constant is the SOAP action, made of the namespace plus the method name. The
	 * matching MN_ constant is the bare method name used for the request object.
	 */
	private final String NAMESPACE = "http://recipes-service.example/";
	private final String URL = "http://recipes-service.example/deliciousrecipes.asmx?wsdl";

	private final String SA_GetCountRecipes = NAMESPACE + "GetCountRecipes";
	private final String MN_GetCountRecipes = "GetCountRecipes";

	private final String SA_GetCategoryGroups = NAMESPACE + "GetCategoryGroups";
	private final String MN_GetCategoryGroups = "GetCategoryGroups";

	private final String SA_GetTheMaxRecipes = NAMESPACE + "GetTheMaxRecipes";
	private final String MN_GetTheMaxRecipes = "GetTheMaxRecipes";

	private final String SA_GetImageMultiple = NAMESPACE + "GetImageMultiple";
	private final String MN_GetImageMultiple = "GetImageMultiple";

	/**
	 * Public no-argument constructor, which the framework needs to recreate the fragment.
	 */
	public UpdatingDatabaseFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_updating_database, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// getView() already returns the view inflated in onCreateView at this point, so these
		// lookups match the view parameter.
		tvStateListUpdating = getView().findViewById(R.id.itvStateListUpdating);
		tvStateDescriptUpdating = getView().findViewById(R.id.itvStateDescriptUpdating);
		tvStateBaseUpdating = getView().findViewById(R.id.itvStateBaseUpdating);
		tvLastCheckUpdating = getView().findViewById(R.id.itvLastCheckUpdating);
		pbCheckUpdating = getView().findViewById(R.id.ipbCheckUpdating);
		tvCheckUpdating = getView().findViewById(R.id.itvCheckUpdating);
		tvViewErrorUpdating = getView().findViewById(R.id.itvViewErrorUpdating);
		bCheckForUpdating = getView().findViewById(R.id.ibCheckForUpdating);
		bDownloadUpdating = getView().findViewById(R.id.ibDownloadUpdating);
		llSendMailUpdating = getView().findViewById(R.id.illSendMailUpdating);
		tvSendMailUpdating = getView().findViewById(R.id.itvSendMailUpdating);
		tAllImageUpdating = getView().findViewById(R.id.itAllImageUpdating);
		llAllImageDownloadUpdating = getView().findViewById(R.id.illAllImageDownloadUpdating);
		pbAllImageDownloadUpdating = getView().findViewById(R.id.ipbAllImageDownloadUpdating);
		tvAllImageDownloadUpdating = getView().findViewById(R.id.itvAllImageDownloadUpdating);
		bAllImageDownloadUpdating = getView().findViewById(R.id.ibAllImageDownloadUpdating);
		llPubUpdatingFragment = getView().findViewById(R.id.illPubUpdatingFragment);

		//OnClickListener
		tvViewErrorUpdating.setOnClickListener(this);
		bCheckForUpdating.setOnClickListener(this);
		bDownloadUpdating.setOnClickListener(this);
		tvSendMailUpdating.setOnClickListener(this);
		bAllImageDownloadUpdating.setOnClickListener(this);

		//Устанавливаем видимость
		tvViewErrorUpdating.setVisibility(View.GONE);
		pbCheckUpdating.setVisibility(View.GONE);
		bDownloadUpdating.setVisibility(View.GONE);
		llSendMailUpdating.setVisibility(View.GONE);
		llAllImageDownloadUpdating.setVisibility(View.GONE);

		// Must come before LoadingData, which opens the database through this helper.
		dbHelper = new DBHelper(this.getContext());

		VisibleOrGonePub();
		LoadingData();
	}

	/**
	 * Hides the ad container. Any exception from the view is swallowed.
	 */
	public void VisibleOrGonePub() {
		try {
			llPubUpdatingFragment.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}


	/**
	 * Rebuilds the whole status area from stored preferences and the local database. It runs on
	 * the UI thread after view creation and again after each task ends or is cancelled.
	 */
	private void LoadingData() {
		// onClick and the background task read this same preferences file name, so all three parts
		// share one store.
		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);
		sLanguage = prefs.getString("isLanguage", "en");
		sViewNewRecipes = prefs.getString("isViewNewRecipes", "");
		iMessageCheckUpdating = prefs.getInt("iMessageCodeCheckUpdating", 0);
		iNewRecipes = prefs.getInt("iNewRecipes", 0);

		//Наш класс Resources, с помощью которого получаем доступ к ресурсам
		Resources res = getResources();

		/*=========================================================================================
		 Устанавливаем язык, выбранный пользователем
		 ==========================================================================================*/
		Locale locale = new Locale(sLanguage);
		// Changes the process-wide default locale as well as building localResources.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		//Теперь наш ресурс указывает на тот файл, который нам надо
		localResources = new Resources(res.getAssets(), res.getDisplayMetrics(), config);

		/*============================
		/*Проверяем количество рецептов
		/*========================== */
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Counts local recipes per language, leaving out rows whose lowercase category holds the
		// repeat marker phrase. The loop keeps only the count for the language named by
		// R.string.language in the localized resources.
		String sqlQuery = " SELECT language, count(*) count_rec " +
				" FROM myrecipes " +
				" WHERE category_lower not like '%повторяющий рецепт%' " +
				" GROUP BY language ";

		Cursor cursor = db.rawQuery(sqlQuery, null);
		int iCountRecipe = 0;
		if (cursor.moveToFirst()) {
			int countRecIndex = cursor.getColumnIndex("count_rec");
			int langIndex = cursor.getColumnIndex("language");
			do {
				if (cursor.getString(langIndex).compareTo(localResources.getString(R.string.language)) == 0) {
					iCountRecipe = cursor.getInt(countRecIndex);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		// With no local recipes, the description adds the connection hint instead of a count.
		if (iCountRecipe == 0) {
			tvStateListUpdating.setText(localResources.getString(R.string.state_list));
			tvStateDescriptUpdating.setText(localResources.getString(R.string.state_descript) + "\n" +
					localResources.getString(R.string.internet_conect));

		} else {
			tvStateListUpdating.setText(localResources.getString(R.string.state_list));
			tvStateDescriptUpdating.setText(localResources.getString(R.string.count_recipe_list) + " " + iCountRecipe);
		}

		// The stored check day is in yyyyMMdd form and is shown as dd.MM.yyyy.
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat simpleDate2 = new SimpleDateFormat("dd.MM.yyyy");
		Date mydate = null;
		try {
			// An empty or malformed stored value throws, and the exception is swallowed, so mydate
			// stays null and the dash placeholder is shown.
			mydate = simpleDate.parse(sViewNewRecipes);
		} catch (Exception e) {
		}

		tvStateBaseUpdating.setText(localResources.getString(R.string.state_base));
		if (mydate != null) {
			tvLastCheckUpdating.setText(localResources.getString(R.string.last_update_base) + ": " + simpleDate2.format(mydate));
		} else {
			tvLastCheckUpdating.setText(localResources.getString(R.string.last_update_base) + ": --.--.----");
		}

		// Codes 1 and 2 mean something can be downloaded, so only the download button shows. Code
		// 3 and any other value bring back the check button.
		if (iMessageCheckUpdating == 1) {
			tvCheckUpdating.setText(localResources.getString(R.string.there_are_updates));
			bCheckForUpdating.setVisibility(View.GONE);
			bDownloadUpdating.setVisibility(View.VISIBLE);
			bDownloadUpdating.setBackgroundResource(R.drawable.button_green_selector);
			bDownloadUpdating.setEnabled(true);
		} else if (iMessageCheckUpdating == 2) {
			tvCheckUpdating.setText(localResources.getString(R.string.count_new_recipe) + " " + String.valueOf(iNewRecipes));
			bCheckForUpdating.setVisibility(View.GONE);
			bDownloadUpdating.setVisibility(View.VISIBLE);
			bDownloadUpdating.setBackgroundResource(R.drawable.button_green_selector);
			bDownloadUpdating.setEnabled(true);
		} else if (iMessageCheckUpdating == 3) {
			tvCheckUpdating.setText(localResources.getString(R.string.update_downloaded_successfully));
			bCheckForUpdating.setVisibility(View.VISIBLE);
			bCheckForUpdating.setBackgroundResource(R.drawable.button_green_selector);
			bCheckForUpdating.setEnabled(true);
			bDownloadUpdating.setVisibility(View.GONE);
		} else {
			tvCheckUpdating.setText(localResources.getString(R.string.no_updates));
			bCheckForUpdating.setVisibility(View.VISIBLE);
			bCheckForUpdating.setBackgroundResource(R.drawable.button_green_selector);
			bCheckForUpdating.setEnabled(true);
			bDownloadUpdating.setVisibility(View.GONE);
		}

		tvSendMailUpdating.setText(localResources.getString(R.string.support));

		/*========================
		 Загрузка всех рисунков
		 =======================*/
		llAllImageDownloadUpdating.setVisibility(View.GONE);
		tAllImageUpdating.setText(localResources.getString(R.string.photos_to_the_recipe));
		bAllImageDownloadUpdating.setBackgroundResource(R.drawable.button_green_selector);
		bAllImageDownloadUpdating.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);
		// Holds the last error text the task stored under codes 001 to 004. It is shown in the
		// dialog and used as the mail body.
		String sMessageError = prefs.getString("sMessageError", "");

		switch (v.getId()) {
			case R.id.itvViewErrorUpdating:
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater myLayout = getActivity().getLayoutInflater();
				View dialoglayout = myLayout.inflate(R.layout.dialog, null);
				builder.setView(dialoglayout);

				builder.setTitle(localResources.getString(R.string.error_information));

				TextView tvMessageDialog = dialoglayout.findViewById(R.id.itvMessageDialog);
				tvMessageDialog.setText(sMessageError);

				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
				// The positive button exists only after show(), so it is coloured here rather than
				// on the builder.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(Color.parseColor("#59a214"));
				break;

			case R.id.itvSendMailUpdating:

				sendEmail(localResources.getString(R.string.error_101), sMessageError);
				break;

			case R.id.ibCheckForUpdating:
				if (myTask == null) {
					// The progress bar shows and the button is disabled before the task starts.
					// onPostExecute or LoadingData restores them.
					pbCheckUpdating.setVisibility(View.VISIBLE);
					tvViewErrorUpdating.setVisibility(View.GONE);
					bCheckForUpdating.setBackgroundResource(R.drawable.button_gray_selector);
					bCheckForUpdating.setEnabled(false);

					// Mode 1 runs only the count comparison.
					iModeTask = 1;
					myTask = new MyTask();
					myTask.execute();

				}
				break;

			case R.id.ibDownloadUpdating:
				if (myTask == null) {

					iCountCheckUpdating = iCountCheckUpdating + 1;
					tvViewErrorUpdating.setVisibility(View.GONE);
					pbCheckUpdating.setVisibility(View.VISIBLE);
					bDownloadUpdating.setBackgroundResource(R.drawable.button_gray_selector);
					bDownloadUpdating.setEnabled(false);

					// Mode 2 runs the comparison first and downloads only if that check succeeded.
					iModeTask = 2;
					myTask = new MyTask();
					myTask.execute();

				}
				break;

			case R.id.ibAllImageDownloadUpdating:
				if (myTask == null) {

					llAllImageDownloadUpdating.setVisibility(View.VISIBLE);
					bAllImageDownloadUpdating.setBackgroundResource(R.drawable.button_gray_selector);
					bAllImageDownloadUpdating.setEnabled(false);
					// Mode 3 also runs the comparison, which fills iCountRecLocalBaseNotRepeat for
					// the image progress text.
					iModeTask = 3;
					myTask = new MyTask();
					myTask.execute();

				}
				break;
		}
	}


	/**
	 * The Boolean parameters go unused, progress values are status strings, and the result is an
	 * error code. Codes 0 and 1 mean success, which onPostExecute treats as <= 1. Code 8 means a
	 * SOAP call failed, 14 means no network, and 101 means a response failed to process, with
	 * details in sMessageError. Codes 3 to 8 from the image phase are reported through progress
	 * text.
	 */
	class MyTask extends AsyncTask<Boolean, String, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Boolean... arg0) {
			int iError = 0;
			NetworkInfo info;
			String sqlQuery = "";
			Cursor cursor;

			/*------------------------------------
	  			Проверяем вышел-ли новый рецепт
	  		------------------------------------*/
			if (iModeTask == 1 || iModeTask == 2 || iModeTask == 3) {
				//Текущая дата
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

				//Текущая дата в формате yyyyMMdd
				String strCurrentDate = sdf.format(calendar.getTime());

				final SharedPreferences prefs = appContext.getSharedPreferences(appContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);

				if (iModeTask != 3) {
					publishProgress(localResources.getString(R.string.check_for_new_recipes_the_server));
				}

				//Определяем количество записей в локальной базе
				sqlQuery = " SELECT count(*) count_rec_all, " +
						"                      count(case when date is null then 1 end) count_rec_check, " +
						"                      count(case when category_lower not like '%повторяющий рецепт%' then 1 end) count_rec_all_not_repeat, " +
						"                      max(rec_id) max_rec_id, " +
						"                      max(update_date) max_update_date " +
						"               FROM myrecipes " +
						"               WHERE language = ? ";

				SQLiteDatabase db = dbHelper.getWritableDatabase();
				cursor = db.rawQuery(sqlQuery, new String[]{sLanguage});
				if (cursor.moveToFirst()) {
					int countAllRecIndex = cursor.getColumnIndex("count_rec_all");
					int countAllRecipeNotRepeatIndex = cursor.getColumnIndex("count_rec_all_not_repeat");
					int maxRecIdIndex = cursor.getColumnIndex("max_rec_id");
					int maxUpdateDateIndex = cursor.getColumnIndex("max_update_date");
					do {
						iCountRecLocalBase = cursor.getInt(countAllRecIndex);
						iCountRecLocalBaseNotRepeat = cursor.getInt(countAllRecipeNotRepeatIndex);
						iMaxRecIdLocalBase = cursor.getInt(maxRecIdIndex);
						sMaxUpdateDateLocalBase = cursor.getString(maxUpdateDateIndex);
					} while (cursor.moveToNext());
				}
				cursor.close();

				//Загружаем все рецепты
				if (iCountCheckUpdating > 1) {
					iCountCheckUpdating = 0;
					sMaxUpdateDateLocalBase = "20120101";
				}

				//Проверяем соединение
				info = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if (info != null && info.isConnected()) {

					/*===============================
					/* Определяем количество рецептов на сервере
					/*===============================*/
					try {
						SoapObject request = new SoapObject(NAMESPACE, MN_GetCountRecipes);
						request.addProperty("Password", localResources.getString(R.string.password));
						request.addProperty("Language", sLanguage);
						request.addProperty("Programm", localResources.getString(R.string.package_name));

						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
								SoapEnvelope.VER11);
						envelope.dotNet = true;
						envelope.setOutputSoapObject(request);

						HttpTransportSE httpPost = new HttpTransportSE(URL);
						httpPost.call(SA_GetCountRecipes, envelope);

						try {
							SoapObject myResult = (SoapObject) envelope.getResponse();
							iCountRecServer = Integer.valueOf(myResult.getPropertyAsString("CountRecipes"));
							iMaxRecIdServer = Integer.valueOf(myResult.getPropertyAsString("MaxRecId"));
							sMaxUpdateDateServer = myResult.getPropertyAsString("MaxUpdateDate");

							// Both dates are parsed as yyyyMMdd. The result is "no updates" (code
							// 0) only if the server has no more rows and no later update date. For
							// example, server 120 and local 100 gives 20 new recipes and code 2.
							// Server 100, local 100 and a later server date gives 0 new recipes,
							// so the else branch stores code 1.
							if (iCountRecServer <= iCountRecLocalBase && sdf.parse(sMaxUpdateDateServer).
									compareTo(sdf.parse(sMaxUpdateDateLocalBase)) <= 0) {
								SharedPreferences.Editor ed = prefs.edit();
								ed.putString("isViewNewRecipes", strCurrentDate);
								ed.putInt("iNewRecipes", 0);
								ed.putInt("iMessageCodeCheckUpdating", 0);
								ed.commit();
							} else {
								iNewRecipes = iCountRecServer - iCountRecLocalBase;
								if (iNewRecipes > 0) {
									SharedPreferences.Editor ed = prefs.edit();
									ed.putString("isViewNewRecipes", strCurrentDate);
									ed.putInt("iNewRecipes", iNewRecipes);
									ed.putInt("iMessageCodeCheckUpdating", 2);
									ed.commit();
								} else {
									SharedPreferences.Editor ed = prefs.edit();
									ed.putString("isViewNewRecipes", strCurrentDate);
									ed.putInt("iNewRecipes", 0);
									ed.putInt("iMessageCodeCheckUpdating", 1);
									ed.commit();
								}
							}
							// Marks a successful check. The download phase below runs only when
							// iError is still <= 1.
							iError = 1;
						} catch (Exception ex) {
							SharedPreferences.Editor ed = prefs.edit();
							ed.putString("sMessageError", "001. " + ex.getMessage());
							ed.commit();
							iError = 101;
						}
					} catch (Exception ex) {
						iError = 8;
					}
				} else {
					iError = 14;
				}
			}

	  /*------------------------------
	    Закачка списка рецептов
	    ------------------------------*/
			if (iModeTask == 2 && iError <= 1) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				SharedPreferences prefs = appContext.getSharedPreferences(appContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
				// Reread here, so the requests below use the language currently stored in
				// preferences.
				sLanguage = prefs.getString("isLanguage", "en");
				Date setDate = new Date();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
				// Today's yyyyMMdd value is stamped into the date column of every recipe written
				// in this run.
				String simpleDate = simpleDateFormat.format(setDate);

				//Публикация списка
				publishProgress(localResources.getString(R.string.update_list_category));

				//Проверяем соединение
				info = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if (info != null && info.isConnected()) {

					/*=======================
					/* Заливаем список категорий
	  			    ======================*/
					try {
						SoapObject request = new SoapObject(NAMESPACE, MN_GetCategoryGroups);
						request.addProperty("Password", localResources.getString(R.string.password));
						request.addProperty("Language", sLanguage);
						request.addProperty("Programm", localResources.getString(R.string.package_name));

						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

						envelope.dotNet = true;
						envelope.setOutputSoapObject(request);

						HttpTransportSE httpPost = new HttpTransportSE(URL);
						httpPost.call(SA_GetCategoryGroups, envelope);

						try {
							SoapObject myResult = (SoapObject) envelope.getResponse();

	  		   	    	/*---------------------------
	  				     Работаем с объектами
	  				     ---------------------------*/
							SoapObject tables, diffgram, data;
							tables = (SoapObject) myResult.getProperty("DataGroups");
							diffgram = (SoapObject) tables.getProperty("diffgram");
							data = (SoapObject) diffgram.getProperty("NewDataSet");

							//Переводим все количества рецептов в 0
							ContentValues updatedValues = new ContentValues();
							updatedValues.clear();
							updatedValues.put("count_recipes", 0);
							db.update("mygroups", updatedValues, "language like ? ", new String[]{sLanguage});

							for (int i = 0; i < data.getPropertyCount(); i++) {
								// The counter is zero-based, so the last item shows as n-1 / n-1.
								publishProgress(localResources.getString(R.string.update_list_category) + ": " + i + " / " + (data.getPropertyCount() - 1));
								SoapObject recGroup = (SoapObject) data.getProperty(i);
								/*-------------------------------------------------
			    	      Или добавляем или изменяем запись категории
			    	      ------------------------------------------------*/
								updatedValues.clear();
								updatedValues.put("type", recGroup.getPropertyAsString("Type"));
								updatedValues.put("value", recGroup.getPropertyAsString("Value"));
								updatedValues.put("language", recGroup.getPropertyAsString("Language"));
								updatedValues.put("group_order", Integer.valueOf(recGroup.getPropertyAsString("GroupOrder")));
								updatedValues.put("rec_id", Integer.valueOf(recGroup.getPropertyAsString("RecId")));
								updatedValues.put("count_recipes", Integer.valueOf(recGroup.getPropertyAsString("CountRecipes")));
								updatedValues.put("date_add_rec", Integer.valueOf(recGroup.getPropertyAsString("CreationDate")));

								// Upserts by matching the value column. A row is inserted only
								// when the update touched nothing.
								int updCount = db.update("mygroups", updatedValues, "value like ? ", new String[]{recGroup.getPropertyAsString("Value")});
								if (updCount == 0) {
									db.insert("mygroups", null, updatedValues);
								}
							}
						} catch (Exception ex) {
							publishProgress("");
							SharedPreferences.Editor ed = prefs.edit();
							ed.putString("sMessageError", "002. " + ex.getMessage());
							ed.commit();

							iError = 101;
						}
					} catch (Exception ex) {
						publishProgress("");
						iError = 8;
					}

					// Recipes are fetched only if the category phase left iError at 1.
					if (iError <= 1) {
						/*--------------------------------
	  					 Загрузка рецептов
	  					--------------------------------*/
						SoapObject tables, diffgram, data;
						int recipeId;

						// Следующая порция начинается с последнего полученного рецепта, иначе шаг 100
						for (int i = 0; i < iMaxRecIdServer; i = recipeId) {
							recipeId = i;
							SoapSerializationEnvelope envelope;
							try {
								publishProgress(localResources.getString(R.string.check) + " " + i + " / " + iMaxRecIdServer);

								SoapObject request = new SoapObject(NAMESPACE, MN_GetTheMaxRecipes);
								request.addProperty("Password", localResources.getString(R.string.password));
								request.addProperty("Language", sLanguage);
								request.addProperty("MaxRecId", i);
								request.addProperty("MaxUpdateDate", sMaxUpdateDateLocalBase);
								request.addProperty("Programm", localResources.getString(R.string.package_name));

								envelope = new SoapSerializationEnvelope(
										SoapEnvelope.VER11);
								envelope.dotNet = true;
								envelope.setOutputSoapObject(request);

								HttpTransportSE httpPost = new HttpTransportSE(URL);
								httpPost.call(SA_GetTheMaxRecipes, envelope);
							} catch (Exception ex) {
								publishProgress("");
								iError = 8;
								envelope = null;
							}

							if (envelope != null) {
								try {
									SoapObject myResult = (SoapObject) envelope.getResponse();
								/*---------------------------
		  				    	 Работаем с объектами
		  				    	 ---------------------------*/
									tables = (SoapObject) myResult.getProperty("DataRecipes");
									diffgram = (SoapObject) tables.getProperty("diffgram");
									data = (SoapObject) diffgram.getProperty("NewDataSet");
								} catch (Exception ex) {
									data = null;
								}

								if (data != null) {
									try {
										ContentValues updatedValues = new ContentValues();
	  				    	  	/*======================
	  				    	     Для каждого рецепта
	  				    	  	 =====================*/
										ContentValues updatedValuesPreparation = new ContentValues();
										for (int r = 0; r < data.getPropertyCount(); r++) {
											SoapObject recipe = (SoapObject) data.getProperty(r);

				      	   		  		/*---------------------------------------------------
				      	           	   	Записываем рецепт
				      	           	   	---------------------------------------------------*/
											recipeId = Integer.valueOf(recipe.getPropertyAsString("RecId"));

											publishProgress(localResources.getString(R.string.check) + " " + recipeId + " / " + iMaxRecIdServer);

				      	   		  		/*-----------------------------
				      	   		  		 Или добавляем или изменяем запись рецепта
				      	   		  		 -----------------------------*/
											updatedValues.clear();
											updatedValues.put("rec_id", Integer.valueOf(recipe.getPropertyAsString("RecId")));
											updatedValues.put("category_order", 0);
											updatedValues.put("category", recipe.getPropertyAsString("Category"));
											updatedValues.put("category_lower", recipe.getPropertyAsString("Category").toLowerCase());
											updatedValues.put("language", recipe.getPropertyAsString("Language"));
											updatedValues.put("rec_name", recipe.getPropertyAsString("RecipesName"));
											updatedValues.put("rec_name_lower", recipe.getPropertyAsString("RecipesName").toLowerCase());
											// Removes the literal text the SOAP layer gives for an
											// empty element, so an empty complexity is stored as
											// an empty string.
											updatedValues.put("complexity", recipe.getPropertyAsString("Complexity").replace("anyType{}", ""));
											updatedValues.put("servings", Integer.valueOf(recipe.getPropertyAsString("Servings")));
											updatedValues.put("prep_time", Integer.valueOf(recipe.getPropertyAsString("PrepTime")));
											updatedValues.put("cook_time", Integer.valueOf(recipe.getPropertyAsString("CookTime")));
											updatedValues.put("time", Integer.valueOf(recipe.getPropertyAsString("Time")));
											updatedValues.put("calories", Integer.valueOf(recipe.getPropertyAsString("Calories")));
											updatedValues.put("proteins", Double.valueOf(recipe.getPropertyAsString("Proteins")));
											updatedValues.put("fats", Double.valueOf(recipe.getPropertyAsString("Fats")));
											updatedValues.put("carbohydrates", Double.valueOf(recipe.getPropertyAsString("Carbohydrates")));
											updatedValues.put("composition", recipe.getPropertyAsString("Composition"));
											updatedValues.put("composition_lower", recipe.getPropertyAsString("Composition").toLowerCase());
											updatedValues.put("pub_id", Integer.valueOf(recipe.getPropertyAsString("Publisher")));
											// These local flags are reset to 0 each time a recipe
											// is written, including when an existing row is
											// updated.
											updatedValues.put("view_rec", 0);
											updatedValues.put("favorite", 0);
											updatedValues.put("view_pub", 0);
											updatedValues.put("programm", recipe.getPropertyAsString("Programm"));
											updatedValues.put("kitchen", recipe.getPropertyAsString("Kitchen"));
											updatedValues.put("kitchen_lower", recipe.getPropertyAsString("Kitchen").toLowerCase());
											updatedValues.put("date_add_rec", recipe.getPropertyAsString("CreationDate"));
											updatedValues.put("date", simpleDate);   //дата отметки для каждого рецепта
											updatedValues.put("link_recipe", recipe.getPropertyAsString("LinkRecipe"));
											updatedValues.put("update_date", recipe.getPropertyAsString("UpdateDate"));
											updatedValues.put("image_beautiful", 0);

											// The upsert key is rec_id plus language.
											int updCount = db.update("myrecipes", updatedValues, "rec_id = " + recipe.getPropertyAsString("RecId") + " and language like ? ", new String[]{recipe.getPropertyAsString("Language")});
											if (updCount == 0) {
												db.insert("myrecipes", null, updatedValues);
											}

				      	   		  		/*-------------------------------------------------
	  	    	    					  	Записываем приготовление
	  	    	    					  	-------------------------------------------------*/
											for (int u = 20; u < recipe.getPropertyCount(); u++) {
												try {
													SoapObject preparation = (SoapObject) recipe.getProperty(u);
													if (preparation.getPropertyCount() > 3) {
			    	  		  	    		  /*-----------------------------
	  			    	    					 Или добавляем или изменяем запись приготовления
	  			    	    					 -----------------------------*/
														updatedValuesPreparation.clear();
														updatedValuesPreparation.put("rec_id", Integer.valueOf(preparation.getPropertyAsString("RecId")));
														updatedValuesPreparation.put("language", preparation.getPropertyAsString("Language"));
														updatedValuesPreparation.put("number_prepar", preparation.getPropertyAsString("NumberPrepar"));
														updatedValuesPreparation.put("preparation", preparation.getPropertyAsString("Preparation"));
														updatedValuesPreparation.put("count_in_prepar", preparation.getPropertyAsString("CountInPrepar"));

														// The upsert key for a step is recipe id, language,
														// step number and count_in_prepar.
														int updCountPreparation = db.update("mypreparation", updatedValuesPreparation, "rec_id = " + preparation.getPropertyAsString("RecId") + ""
																+ " and language like ? "
																+ " and number_prepar = " + preparation.getPropertyAsString("NumberPrepar") + " "
																+ " and count_in_prepar = " + preparation.getPropertyAsString("CountInPrepar") + " "
																, new String[]{preparation.getPropertyAsString("Language")});
														if (updCountPreparation == 0) {
															db.insert("mypreparation", null, updatedValuesPreparation);
														}
													}
												} catch (Exception ex) {
													SharedPreferences.Editor ed = prefs.edit();
													ed.putString("sMessageError", "003. " + ex.getMessage());
													ed.commit();

													iError = 101;
													return iError;
												}

												// Cancellation is checked once per preparation
												// property. A cancelled task returns 1, and
												// onCancelled runs instead of onPostExecute.
												if (isCancelled()) {
													return iError = 1;
												}
											}
										}

										/*---------------------
										Успешное обновление, если ни одна прежняя порция не сорвалась
										---------------------*/
										if (iError <= 1) {
											// Code 3 makes LoadingData show "update downloaded"
											// and bring back the check button.
											SharedPreferences.Editor ed = prefs.edit();
											ed.putInt("iNewRecipes", 0);
											ed.putInt("iMessageCodeCheckUpdating", 3);
											ed.commit();

											// 0 rather than 1, so later batches still see iError
											// <= 1 and can write their own success marker.
											iError = 0;
										}
									} catch (Exception ex) {
										// Stores error 004 with the stack trace and continues with
										// the next batch. Because iError is now 101, no later
										// batch writes the success code.
										try {
											publishProgress("");
											SharedPreferences.Editor ed = prefs.edit();
											ed.putString("sMessageError", "004. " + ex.getMessage() + "\n" + Log.getStackTraceString(ex));
											ed.commit();

											iError = 101;
										} catch (Exception ex2) {
										}
									}
								}
							}

							// Applies the fixed step of 100 when this pass did not move recipeId
							// forward.
							if (i == recipeId) {
								recipeId = recipeId + 100;
							}
						}
					}
				} else {
					iError = 14;
				}
			}

		 /*------------------------------
		   Закачка рисунков
		  -----------------------------*/
			if (iModeTask == 3 && iError <= 1) {

				String sDir = "";

				//Проверяем доступность внешнего хранилища
				String state = Environment.getExternalStorageState();
				// Without mounted external storage the phase ends with 3, and nothing is
				// published.
				if (!state.equals(Environment.MEDIA_MOUNTED)) {
					iError = 3;
				} else {
					final SharedPreferences prefs = appContext.getSharedPreferences(appContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
					SQLiteDatabase db = dbHelper.getWritableDatabase();

					//Проверяем соединение
					info = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
					if (info != null && info.isConnected()) {

						//Выборка всех рецептов
						try {
							// Uses the same language and repeat-marker filter as the count that
							// feeds iCountRecLocalBaseNotRepeat, so the progress denominator
							// matches the rows walked here.
							sqlQuery = " SELECT r.rec_id, r.rec_name, r.date_add_rec " +
									" FROM  myrecipes r " +
									" WHERE r.language = ? " +
									" AND   r.category_lower not like '%повторяющий рецепт%' " +
									" ORDER BY r.rec_id ";

							cursor = db.rawQuery(sqlQuery, new String[]{sLanguage});
							int iCountRecipesLoad = 0;
							if (cursor.moveToFirst()) {
								int recipeIndex = cursor.getColumnIndex("rec_id");
								int dateAddRecIndex = cursor.getColumnIndex("date_add_rec");

								int iCountWriteRec = 0;
								do {
									iCountWriteRec = iCountWriteRec + 1;

									// Images are stored in the layout
									// externalCacheDir/folder/image/<date_add_rec>/<rec_id>, and
									// mkdirs creates any missing levels.
									sDir = appContext.getExternalCacheDir().toString()
											+ "/folder/image/" + cursor.getString(dateAddRecIndex) + "/" + cursor.getString(recipeIndex);

									File dir = new File(sDir);
									dir.mkdirs();

									//проверяем существование рисунка
									File fileRecipeExisting = new File(sDir + "/" + "prepar_1.jpg");
									if (!fileRecipeExisting.exists()) {

										// A result above 1 stops the whole run: the matching error
										// text is published, and the cursor and database are
										// closed before returning.
										iError = DownloadImageMultiple(cursor.getString(recipeIndex), sLanguage, cursor.getString(dateAddRecIndex), sDir);
										iCountRecipesLoad++;
										if (iError > 1) {

											if (iError == 3) {
												publishProgress(localResources.getString(R.string.error_006));
											}
											if (iError == 4) {
												publishProgress(localResources.getString(R.string.error_003));
											}
											if (iError == 5) {
												publishProgress(localResources.getString(R.string.error_009));
											}
											if (iError == 6) {
												publishProgress(localResources.getString(R.string.error_011));
											}
											if (iError == 7) {
												publishProgress(localResources.getString(R.string.error_012));
											}
											if (iError == 8) {
												publishProgress(localResources.getString(R.string.error_010));
											}

											cursor.close();
											db.close();
											return iError;
										}
									} else {
										// An existing image counts as success for this row.
										iError = 1;
									}

									publishProgress(localResources.getString(R.string.loading_image) + ": " + String.valueOf(iCountWriteRec) + " / " + String.valueOf(iCountRecLocalBaseNotRepeat));
									if (isCancelled()) {
										cursor.close();
										db.close();
										// Cancellation is checked after each recipe. The cursor
										// and database are closed first because the normal close
										// calls below are bypassed.
										return iError = 1;
									}

								} while (cursor.moveToNext());

								// When every recipe already had its marker file,
								// isDownloadAllImageToRecipes is stored as false.
								if (iCountRecipesLoad == 0) {
									SharedPreferences.Editor ed = prefs.edit();
									ed.putBoolean("isDownloadAllImageToRecipes", false);
									ed.commit();
								}
							}
							cursor.close();

						} catch (Exception ex) {
							// Any exception from the query or the loop reports 3 after publishing
							// the error_008 text.
							publishProgress(localResources.getString(R.string.error_008));
							iError = 3;
						}
					} else {
						publishProgress(localResources.getString(R.string.error_010));
						iError = 3;
					}
					db.close();
				}
			}

			return iError;
		}


		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

			if (iModeTask == 1 || iModeTask == 2) {
				tvCheckUpdating.setText(values[0]);
			}

			if (iModeTask == 3) {
				tvAllImageDownloadUpdating.setText(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			myTask = null;
			iModeTask = 0; // здесь, а не в фоне: прежде показываются все сообщения о ходе задания
			if (getView() == null) return; // экран закрыт или пересоздан: его виды уже не показаны
			pbCheckUpdating.setVisibility(View.GONE);
			bCheckForUpdating.setVisibility(View.VISIBLE);
			bDownloadUpdating.setVisibility(View.GONE);

			if (result <= 1) {
				// Success shows through LoadingData, which reads the status code the task just
				// stored in preferences.
				LoadingData();
				llSendMailUpdating.setVisibility(View.GONE);
			} else {
				if (result == 8) {
					tvCheckUpdating.setText(localResources.getString(R.string.error_008));
					llSendMailUpdating.setVisibility(View.GONE);
				}
				if (result == 14) {
					tvCheckUpdating.setText(localResources.getString(R.string.error_014));
					llSendMailUpdating.setVisibility(View.GONE);
				}
				// Only 101 reveals the error-detail link and the support mail row, both of which
				// use sMessageError.
				if (result == 101) {
					tvCheckUpdating.setText(localResources.getString(R.string.error_101));
					tvViewErrorUpdating.setVisibility(View.VISIBLE);
					llSendMailUpdating.setVisibility(View.VISIBLE);
				}
			}
		}


		@Override
		protected void onCancelled() {
			super.onCancelled();

			myTask = null;
			tvCheckUpdating.setVisibility(View.GONE);
			LoadingData();
		}
	}


	/**
	 * Opens a mail chooser with the error text. If no mail app resolves, or only the platform
	 * fallback activity does, a toast is shown instead.
	 */
	private void sendEmail(String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO)
				.setData(new Uri.Builder().scheme("mailto").build())
				.putExtra(Intent.EXTRA_EMAIL,
						"support" + '@' + "recipes-service.example")
				.putExtra(Intent.EXTRA_SUBJECT, subject.trim())
				.putExtra(Intent.EXTRA_TEXT, body);

		// A resolveActivity result of null or the fallback component means no real handler exists,
		// so the chooser is not opened.
		ComponentName toLaunch = intent.resolveActivity(getActivity().getPackageManager());
		ComponentName toFallback = ComponentName
				.unflattenFromString("com.android.fallback/.Fallback");

		if (toLaunch == null || toLaunch.equals(toFallback)) {
			Toast.makeText(getActivity(), localResources.getString(R.string.could_not_find_an_email), Toast.LENGTH_LONG).show();
		} else {
			try {
				startActivity(Intent.createChooser(intent, "Send email with"));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getActivity(), localResources.getString(R.string.could_not_find_an_email), Toast.LENGTH_LONG).show();
				return;
			}
		}
	}


	/**
	 * Cancels without interrupting, so the loops stop only at their isCancelled checks.
	 */
	private void cancelTask() {
		if (myTask == null) return;

		myTask.cancel(false);
	}


	/**
	 * Fetches all images of one recipe in one SOAP call and writes them as JPEG files into sDir.
	 * It returns 1 if at least one file was written and 0 if none were. It returns 4 if the
	 * response could not be read, 6 if the call failed, 7 if a file could not be saved, and 8 if
	 * there is no network.
	 */
	private int DownloadImageMultiple(String RecId, String Language, String DateRecipes, String sDir) {
		int iError_DownloadImage = 0;

		NetworkInfo info = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			try {
				SoapObject request;
				request = new SoapObject(NAMESPACE, MN_GetImageMultiple);
				request.addProperty("Password", localResources.getString(R.string.password));
				request.addProperty("RecId", RecId);
				request.addProperty("Language", Language);
				request.addProperty("DateRecipes", DateRecipes);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);

				HttpTransportSE httpPost = new HttpTransportSE(URL);
				httpPost.call(SA_GetImageMultiple, envelope);

				try {

					SoapObject myResult = (SoapObject) envelope.getResponse();
					/*---------------------------
		  				Работаем с объектами
		  			   ---------------------------*/
					SoapObject tables;
					tables = (SoapObject) myResult.getProperty("Image");

					for (int i = 0; i < tables.getPropertyCount(); i++) {
						SoapObject image = (SoapObject) tables.getProperty(i);

		      	      /*----------------------------------
		    	       Записываем рисунки в папку рецепта
		    	      ----------------------------------*/
						int iNumberPrepar = Integer.valueOf(image.getPropertyAsString("Number"));

						File file = null;
						// Number 0 gives Name.jpg, while a nonzero number gives Name_Number.jpg.
						// For example, Name prepar with Number 1 gives prepar_1.jpg, the marker
						// file the caller checks. A zero-numbered image named chef is saved only
						// when package_name equals one particular value.
						if (iNumberPrepar == 0) {
							if (image.getPropertyAsString("Name").compareTo("chef") == 0) {
								if (localResources.getString(R.string.package_name).compareTo("com.delicious.recipes") == 0) {
									file = new File(sDir + "/" + image.getPropertyAsString("Name") + ".jpg");
								}
							} else {
								file = new File(sDir + "/" + image.getPropertyAsString("Name") + ".jpg");
							}
						} else {
							file = new File(sDir + "/" + image.getPropertyAsString("Name") + "_" + image.getPropertyAsString("Number") + ".jpg");
						}
						// A file whose canonical path falls outside sDir is dropped rather than
						// written. An IOException from the check ends this call with 4.
						if (file != null && !isInsideDir(file, sDir)) {
							file = null;
						}
						if (file != null) {
							// The Base64 data is decoded to a bitmap and re-encoded as JPEG at
							// quality 80. If decoding yields no bitmap, compress throws inside the
							// try and the call returns 7.
							byte[] b = Base64.decode(image.getPropertyAsString("Image"), Base64.DEFAULT);
							Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);

							try (FileOutputStream fos = new FileOutputStream(file)) {
								bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
								fos.flush();
								iError_DownloadImage = 1;
							} catch (Exception e) {
								// Returns at once, so the remaining images in this response are
								// not written.
								return 7; // рисунок не сохранен
							}
						}
					}
				} catch (Exception ex) {
					iError_DownloadImage = 4; // ответ не прочитан
				}
			} catch (Exception ex) {
				iError_DownloadImage = 6; // рисунки не загружены
			}
		} else {
			iError_DownloadImage = 8; //нет соединения
		}

		return iError_DownloadImage;
	}

	/**
	 * Compares canonical paths and requires the separator after the base. With base /a/b, the file
	 * /a/b/x.jpg passes, while /a/bc/x.jpg and /a/b itself do not.
	 */
	private static boolean isInsideDir(File file, String sDir) throws IOException {
		String base = new File(sDir).getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base + File.separator);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// onAttach runs before the view exists, so appContext is set before any click can start a
		// task.
		appContext = context.getApplicationContext();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

}
