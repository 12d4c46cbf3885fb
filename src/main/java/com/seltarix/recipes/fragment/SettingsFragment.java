/*
 * Builds the settings screen, which shows the app's language, how recipes are grouped, a count of
 * stored recipes and the status icons, all worded in the chosen language. onViewCreated binds the
 * views, hides the ad banner and calls LoadingData. LoadingData reads the "_preferences" file,
 * builds a Resources object for the stored language, fills the spinner and texts, and counts
 * recipes in the myrecipes table. Language picks, grouping clicks and design choices are written
 * back to the same preferences file, and a language pick relaunches the app. isTablet caches the
 * screen-size check in static fields shared by every caller.
 */
package com.seltarix.recipes.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.seltarix.recipes.R;
import com.seltarix.recipes.other.DBHelper;
import com.seltarix.recipes.other.LanguageAdapter;
import com.seltarix.recipes.other.LanguageItem;
import com.seltarix.recipes.other.Utility;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements View.OnClickListener so the two grouping radio buttons send their clicks to onClick.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {
    public SettingsFragment() {
    }


    /**
     * Static, so other classes can read the language code and grouping that LoadingData last
     * loaded from preferences; they stay empty or false until this fragment has run LoadingData.
     */
    public static String isLanguage = "";
    public static boolean isRecipesGrouping; // true - по Заголовку, false - по Кухне
    public static String isViewPubDay = "";
    public static int isCountViewPubDay = 0;
    /**
     * Set by the spinner's touch listener; item selections that arrive before any touch, such as
     * the one from the adapter and setSelection in LoadingData, do not save a language or restart
     * the app.
     */
    public static boolean ibSpinnerTouch = false;

    public static boolean isViewPub = true;
    public static boolean isTabletMode = false;          // признак  планшетного режима
    /**
     * Once true, isTablet returns the cached isTabletMode without checking the configuration
     * again.
     */
    private static boolean isTabletModeDetermined = false;

    ImageView ivChefOption;
    TextView textOptNameApp;
    TextView textOptDescrip;
    ImageView ivCookWithLoveOptMini;
    TextView textOptWellMet;
    TextView textOptWellMetDesc;
    TextView textOptLangRec;
    Spinner spLanguage;
    TextView tOptGrouping;
    RadioButton rbOptGroupingCaption;
    RadioButton rbOptGroupingKitchen;
    TextView textOptStateList;
    TextView textOptStateDescript;
    TextView tvIconDescOpt;
    TextView tvTextIconFavoritOpt;
    TextView tvTextIconCookLaterOpt;
    TextView tvTextIconAlreadyCookedOpt;
    TextView tvTextIconNewRecOpt;
    TextView tvTextIconViewedRecipesOpt;
    ImageView ivCookWithLoveOpt;
    LinearLayout llPubBannerOption;

    DBHelper dbHelper;
    ImageLoader imageLoader;
    AdView adView;
    Resources localResources;
    ArrayList<LanguageItem> LanguageList;
    /**
     * The two arrays are parallel: the spinner position indexes both, so position 1 gives code
     * "ru" and name "Русский". The spinner's adapter items must follow the same order and count of
     * six.
     */
    String[] saLanguageCode = new String[] {"en", "ru", "de", "es","fr", "it" };
    String[] saLanguageName = new String[] {"English", "Русский", "Deutsch", "Español", "Français","Italiano"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // getView() returns the view inflated in onCreateView, so each lookup is against
        // fragment_settings.
        ivChefOption = getView().findViewById(R.id.iivChefOption);
        textOptNameApp = getView().findViewById(R.id.idTextOptNameApp);
        textOptDescrip = getView().findViewById(R.id.idTextOptDescrip);
        ivCookWithLoveOptMini = getView().findViewById(R.id.iivCookWithLoveOptMini);
        textOptWellMet = getView().findViewById(R.id.idTextOptWellMet);
        textOptWellMetDesc = getView().findViewById(R.id.idTextOptWellMetDesc);
        textOptLangRec = getView().findViewById(R.id.idTextOptLangRec);
        spLanguage = getView().findViewById(R.id.isLanguage);
        tOptGrouping = getView().findViewById(R.id.itOptGrouping);
        rbOptGroupingCaption = getView().findViewById(R.id.irbOptGroupingCaption);
        rbOptGroupingKitchen = getView().findViewById(R.id.irbOptGroupingKitchen);
        textOptStateList = getView().findViewById(R.id.idTextOptStateList);
        textOptStateDescript = getView().findViewById(R.id.idTextOptStateDescript);
        tvIconDescOpt = getView().findViewById(R.id.itvIconDescOpt);
        tvTextIconFavoritOpt = getView().findViewById(R.id.itvTextIconFavoritOpt);
        tvTextIconCookLaterOpt = getView().findViewById(R.id.itvTextIconCookLaterOpt);
        tvTextIconAlreadyCookedOpt = getView().findViewById(R.id.itvTextIconAlreadyCookedOpt);
        tvTextIconNewRecOpt = getView().findViewById(R.id.itvTextIconNewRecOpt);
        tvTextIconViewedRecipesOpt = getView().findViewById(R.id.itvTextIconViewedRecipesOpt);
        ivCookWithLoveOpt = getView().findViewById(R.id.iivCookWithLoveOpt);
        llPubBannerOption = getView().findViewById(R.id.illPubBannerOption);

        // Only the radio buttons use this fragment as click listener; the spinner gets its own
        // listeners in LoadingData.
        rbOptGroupingCaption.setOnClickListener(this);
        rbOptGroupingKitchen.setOnClickListener(this);

        dbHelper = new DBHelper(getContext());
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a singleton, so this configures the shared instance with defaults each
        // time the view is created.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));

        String s = "drawable://" + getResources().getIdentifier("ic_launcher", "mipmap", getActivity().getPackageName());
        imageLoader.displayImage(s, ivChefOption);

        s = "drawable://" + getResources().getIdentifier("cook_with_love", "drawable", getActivity().getPackageName());
        imageLoader.displayImage(s, ivCookWithLoveOptMini);

        // Called again from onResume, so the banner stays hidden every time the screen comes back.
        VisibleOrGonePub();

        //контейнеры данные и начальное заполнение Спинера и назначение обработчика событий
        LoadingData();

    }

    public void VisibleOrGonePub() {
        try {
            llPubBannerOption.setVisibility(View.GONE); // прячем рекламный баннер
        }catch (Exception e){
            // Ошибки пропускаем
        }

    }
    /**
     * Загружаем все данные из настроек
     */
    //контейнеры данные и начальное заполнение Спинера и назначение обработчика событий
    private void LoadingData() {
        // The file name is the package name plus "_preferences", the same file that
        // PreferenceManager uses by default. The language defaults to "en" and grouping defaults
        // to true when nothing has been saved.
        SharedPreferences sPref_SettingsFragment = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", getActivity().MODE_PRIVATE);
        isLanguage = sPref_SettingsFragment.getString("isLanguage", "en");
        isRecipesGrouping = sPref_SettingsFragment.getBoolean("isRecipesGrouping", true);   // если true - по Заголовку, false - по Кухне

        //for dynamic change localResources
        Resources res = getResources();
        // Locale.setDefault changes the process-wide default locale. A separate Resources object
        // is then built with a configuration holding only that locale, so every getString on
        // localResources returns text in the stored language whatever the activity's own
        // configuration is. The other methods that use localResources need LoadingData to have run
        // first.
        Locale currentLocale = new Locale(isLanguage);
        Locale.setDefault(currentLocale);
        Configuration config = new Configuration();
        config.locale = currentLocale;
        localResources = new Resources(res.getAssets(), res.getDisplayMetrics(), config);

        //контейнеры данные и начальное заполнение Спинера и назначение обработчика событий
        // Адаптер разметка для отображения названий языков на Спинера
        LanguageList = Utility.getLanguageList();
        // The spinner gets its items from Utility.getLanguageList, while the listener below maps
        // positions through saLanguageCode and saLanguageName.
        LanguageAdapter LanguageAdapter = new LanguageAdapter(getContext(), LanguageList);

        if (spLanguage != null) {
            spLanguage.setAdapter(LanguageAdapter);
            // The stored code and saLanguageCode choose the starting item; passing false sets it
            // without animation.
            spLanguage.setSelection(Utility.getIndexLanguageCode(saLanguageCode, isLanguage), false);
            // назначение обработчика событий
            spLanguage.setOnTouchListener(new Spinner.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false does not consume the event, so the spinner still opens its
                    // dropdown normally.
                    ibSpinnerTouch = true;
                    return false;
                }
            });
            spLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Runs only after a user touch. The new code is committed before the relaunch,
                    // so the next LoadingData reads it.
                    if (ibSpinnerTouch == true) {
                        SaveDateOfBase(saLanguageCode[position]); // сохранения выбраного языка

                        // Перезапускаем прлиложения после смены языка
                        try {
                            // Asks the package manager for this app's own launch intent. CLEAR_TOP
                            // is added, the intent is started and the current activity is
                            // finished, so the app comes back up with the new language.
                            Intent intent = getActivity().getBaseContext().getPackageManager()
                                    .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            getActivity().finish();
                        } catch (Exception e) {
                            // If the relaunch throws, for example because the launch intent is
                            // null, the user gets the restart message in the old language and the
                            // activity is finished anyway.
                            Toast.makeText(getContext(), localResources.getString(R.string.restart), Toast.LENGTH_LONG).show();
                            getActivity().finish();
                        }
                        // Shows the native name at the same position, for example "Deutsch" for
                        // position 2.
                        Toast.makeText(getContext(), saLanguageName[position], Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }

        // определяем сколько рецептов есть для текущего языка
        int currentRecCount = 0;
        // Counts rows per language in one grouped query and leaves out rows whose category_lower
        // matches the pattern.
        SQLiteDatabase dbDbHelper = dbHelper.getWritableDatabase();
        Cursor curDbHelper = dbDbHelper.rawQuery(" SELECT language, count(*) count_rec "
                + " FROM myrecipes "
                + " WHERE category_lower not like '%повторяющий рецепт%' "
                + " GROUP BY language ", null);
        if (curDbHelper.moveToFirst()) {
            int iCount_RecipeIndex = curDbHelper.getColumnIndex("count_rec");
            int iLanguageIndex = curDbHelper.getColumnIndex("language");
            do {
                // Keeps only the count whose language column equals R.string.language read through
                // localResources. With rows (en, 120) and (ru, 95) and the "ru" resources,
                // currentRecCount becomes 95. If no row matches, it stays 0.
                if ((curDbHelper.getString(iLanguageIndex).compareTo(localResources.getString(R.string.language))) == 0) {
                    currentRecCount = curDbHelper.getInt(iCount_RecipeIndex);
                }
            } while (curDbHelper.moveToNext());
        }
        // Closing both cursor and database here leaves no database handle open after the screen is
        // filled.
        curDbHelper.close();
        dbDbHelper.close();

        textOptNameApp.setText(localResources.getString(R.string.app_name));
        textOptDescrip.setText(localResources.getString(R.string.all_recipes));
        textOptLangRec.setText(localResources.getString(R.string.recipes_lang));
        textOptWellMet.setText(localResources.getString(R.string.well_met));
        textOptWellMetDesc.setText(localResources.getString(R.string.well_met_desc));




        tOptGrouping.setText(localResources.getString(R.string.recipes_group));   // группировка
        rbOptGroupingCaption.setText(localResources.getString(R.string.grouping_caption));
        rbOptGroupingKitchen.setText(localResources.getString(R.string.grouping_cuisine));
        // Selects one of the two radio buttons to match the loaded preference; these buttons are
        // expected to sit in one group, so checking one clears the other.
        if (isRecipesGrouping) {
            rbOptGroupingCaption.setChecked(true);
        } else {
            rbOptGroupingKitchen.setChecked(true);
        }

        // A count of zero shows the state text together with the internet-connection hint. Any
        // other count shows the count text followed by the number, for example "... 95".
        if (currentRecCount == 0) {
            textOptStateList.setText(localResources.getString(R.string.state_list));
            textOptStateDescript.setText(localResources.getString(R.string.state_descript) + "\n"
                    + localResources.getString(R.string.internet_conect));
        } else {
            textOptStateList.setText(localResources.getString(R.string.state_list));
            textOptStateDescript.setText(localResources.getString(R.string.count_recipe_list) + " " + currentRecCount);
        }

        ivCookWithLoveOpt.setVisibility(View.VISIBLE);
        String s = "drawable://" + getResources().getIdentifier("cook_with_love_" + localResources.getString(R.string.language), "drawable", getActivity().getPackageName());
        imageLoader.displayImage(s, ivCookWithLoveOpt);


        tvIconDescOpt.setText(localResources.getString(R.string.icon_desc));
        tvTextIconFavoritOpt.setText(localResources.getString(R.string.s_favorite));
        tvTextIconCookLaterOpt.setText(localResources.getString(R.string.s_cook_later));
        tvTextIconAlreadyCookedOpt.setText(localResources.getString(R.string.s_already_cooked));
        tvTextIconNewRecOpt.setText(localResources.getString(R.string.s_new_rec));
        tvTextIconViewedRecipesOpt.setText(localResources.getString(R.string.s_viewed_recipes));

    }

    @Override
    public void onClick(View view) {
        // Each button only writes isRecipesGrouping to preferences. The static isRecipesGrouping
        // field is not changed here and is reloaded the next time LoadingData runs.
        switch (view.getId()) {
            case R.id.irbOptGroupingCaption:
                SharedPreferences.Editor myEditorRBGrCaption = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", getActivity().MODE_PRIVATE).edit(); // true - по Заголовку,
                myEditorRBGrCaption.putBoolean("isRecipesGrouping", true);    
                // commit writes to disk synchronously, so the value is stored before onClick
                // returns.
                myEditorRBGrCaption.commit();
                break;
            case R.id.irbOptGroupingKitchen:
                SharedPreferences.Editor myEditorRBGrKitchen = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", getActivity().MODE_PRIVATE).edit(); 
                myEditorRBGrKitchen.putBoolean("isRecipesGrouping", false); // false - по Кухне
                myEditorRBGrKitchen.commit();
                break;
        }
    }



    // Сохранения выбраного языка
    public void SaveDateOfBase(String isLanguage) {
        // The parameter hides the static isLanguage field, so only the stored preference changes;
        // the static field takes the new value on the next LoadingData.
        SharedPreferences.Editor myEditor_SaveDateOfBase = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", getActivity().MODE_PRIVATE).edit(); // сохранение настр.
        myEditor_SaveDateOfBase.putString("isLanguage", isLanguage);
        myEditor_SaveDateOfBase.commit();
    }

    // Сохранения начального дизайна
    public void SaveDateOfBaseDising(int typeDising) {
        SharedPreferences.Editor myEditor_SaveDateOfBaseDising = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", getActivity().MODE_PRIVATE).edit(); // сохранение настр.
        // 0 stores phone mode; any other value stores tablet mode. Both branches show the restart
        // text followed by the chosen design's name, worded through localResources.
        if (typeDising == 0) {
            myEditor_SaveDateOfBaseDising.putBoolean("isTabletMode", false);
            Toast.makeText(getContext(), localResources.getString(R.string.restart) + "\n" + localResources.getString(R.string.dising) + " " + localResources.getString(R.string.dising_tel), Toast.LENGTH_LONG).show();
        } else {
            myEditor_SaveDateOfBaseDising.putBoolean("isTabletMode", true);
            Toast.makeText(getContext(), localResources.getString(R.string.restart) + "\n" + localResources.getString(R.string.dising) + " " + localResources.getString(R.string.dising_tab), Toast.LENGTH_LONG).show();
        }
        myEditor_SaveDateOfBaseDising.commit();
    }


    //--- используется для определения был ли выбран режим планшета
    public boolean SetDising() {
        // Gives the same result as isTablet and also writes it to the static isTabletMode, so the
        // first call fixes the value for the whole process.
        if (isTablet(getContext())) {
            isTabletMode = true;
        } else {
            isTabletMode = false;
        }

        return isTabletMode;
    }

    //------------------ Определяем размер экрана мобильного устройства
    //--- Проверяет на какое устройство установлено приложение (телефон/планшет)
    //--- True if device is considered as a 'tablet'
    public static boolean isTablet(Context context) {
        // Only the first call reads the configuration. A smallestScreenWidthDp of 600 or more, for
        // example 720 on a large tablet, sets isTabletMode to true, while 360 leaves it at its
        // current value, false by default. An exception forces false.
        if (!isTabletModeDetermined) {
            try {
                // Verify if the minimum configuration of a tablet is present
                if (context.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                    isTabletMode = true;
                }
            } catch (Exception e) {
                // If that fails, the device is treated as not a tablet
                isTabletMode = false;
            }
            // Set after both the success and the failure path, so a failed check is cached as not
            // a tablet too.
            isTabletModeDetermined = true;
        }
        return isTabletMode;
    }


    //--------------------------------------------

    @Override
    public void onResume() {
        // Runs after onViewCreated has bound llPubBannerOption; any exception from hiding the
        // banner is swallowed inside VisibleOrGonePub.
        VisibleOrGonePub();  // прячем рекламный баннер

        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
