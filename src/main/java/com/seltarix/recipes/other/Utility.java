package com.seltarix.recipes.other;

import com.seltarix.recipes.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Utility {

	// Значки списка по группам: прочие, новые на сервере (date_add_rec за 90 дней), недавно загруженные (insert_date за 90 дней);
	// в каждой группе - не просмотрен, просмотрен
	private static final int[] STATE = {R.drawable.state1, R.drawable.state2, R.drawable.state5, R.drawable.state6,
			R.drawable.state9, R.drawable.state10};
	// то же с отметкой: 1 - избранное, 2 - приготовить позже, 3 - уже готовил
	private static final int[][] STATE_FAVORITE = {
			{R.drawable.state3_1, R.drawable.state3_2, R.drawable.state3_3}, {R.drawable.state4_1, R.drawable.state4_2, R.drawable.state4_3},
			{R.drawable.state7_1, R.drawable.state7_2, R.drawable.state7_3}, {R.drawable.state8_1, R.drawable.state8_2, R.drawable.state8_3},
			{R.drawable.state11_1, R.drawable.state11_2, R.drawable.state11_3}, {R.drawable.state12_1, R.drawable.state12_2, R.drawable.state12_3}};

	// Языки в порядке кодов saLanguageCode
	public static ArrayList<LanguageItem> getLanguageList() {
		ArrayList<LanguageItem> languageList = new ArrayList<>();
		for (String name : new String[]{"English", "Русский", "Deutsch", "Español", "Français", "Italiano"}) {
			languageList.add(new LanguageItem(name));
		}
		return languageList;
	}

	/**
	 * Returns 0, the first code, when the code is not in the array.
	 */
	public static int getIndexLanguageCode(String[] languageCodes, String languageCode) {
		for (int i = 0; i < languageCodes.length; i++) {
			if (languageCodes[i].equals(languageCode)) return i;
		}
		return 0;
	}

	// Значок состояния рецепта; iconSet "V" - значки списка
	public static int GetState(int viewRec, int favorite, String dateAddRec, String insertDate, String iconSet) {
		// The cutoff is now minus 90 days. A date on or after that day counts as new.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -90);
		int group = isNewDate(dateAddRec, cal) ? 1 : isNewDate(insertDate, cal) ? 2 : 0;
		// e.g. an old recipe that was viewed and marked cook later: group 0, i = 0 * 2 + 1 = 1,
		// and STATE_FAVORITE[1][1] is state4_2. favorite must be 0 to 3.
		int i = group * 2 + (viewRec == 0 ? 0 : 1);
		return favorite == 0 ? STATE[i] : STATE_FAVORITE[i][favorite - 1];
	}

	// дата yyyyMMdd не раньше, чем 90 дней назад
	private static boolean isNewDate(String date, Calendar cal) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Date date1 = sdf.parse(date);
			// The cutoff goes through format and parse to drop its time of day, so a date equal to
			// the cutoff day counts; e.g. on 20240601 the cutoff is 20240303.
			return date1.compareTo(sdf.parse(sdf.format(cal.getTime()))) >= 0;
		} catch (Exception e) {
			// A null or unparsable date counts as not new.
			return false;
		}
	}
}
