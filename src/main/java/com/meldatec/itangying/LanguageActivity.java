/*
 * Lets the user pick the app language from a fixed list or follow the system. Rows are inflated at
 * run time, each given a generated view id stored in its LanguageItem so onClick can map a click
 * back to its item. The saved choice is read from SharedPrefsManager under sp_language, an empty
 * value meaning follow-system. Choosing a row calls MultiLanguageUtils.changeLanguage, finishes
 * all activities through ActivityManager and posts the returned list to a Handler with zero delay.
 */
package com.meldatec.itangying;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.x0_2;

import devicesetup.LanguageItem;

import com.meldatec.itangying.utils.ActivityManager;
import com.meldatec.itangying.utils.MultiLanguageUtils;
import com.meldatec.itangying.utils.SharedPrefsManager;

import java.util.List;
import java.util.Locale;

/**
 * onCreate reaches Activity.onCreate only through setupWindow, so lint's missing-super-call check
 * is silenced.
 */
@SuppressLint("MissingSuperCall")
public class LanguageActivity extends CheckPermission implements View.OnClickListener {
    public LinearLayout languageContainer;
    /**
     * Array order is display order; each code is also used as the Locale language for that row's
     * native-name lookup.
     */
    public final LanguageItem[] languages = {
            new LanguageItem("zh", "zh", R.string.zh),
            new LanguageItem("en", "en", R.string.en),
            new LanguageItem("fr", "fr", R.string.fr),
            new LanguageItem("de", "de", R.string.de),
            new LanguageItem("es", "es", R.string.es),
            new LanguageItem("ja", "ja", R.string.ja),
            new LanguageItem("ko", "ko", R.string.ko),
            new LanguageItem("ru", "ru", R.string.ru),
            new LanguageItem("th", "th", R.string.th),
            new LanguageItem("it", "it", R.string.it),
            new LanguageItem("ar", "ar", R.string.ar),
            new LanguageItem("vi", "vi", R.string.vi),
            new LanguageItem("in", "in", R.string.in),
            new LanguageItem("ms", "ms", R.string.ms),

    };
    /**
     * Holds the inflated row for languages[i] at index i.
     */
    public View[] languageItems;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setupWindow(savedInstanceState,true);
        setContentView(R.layout.activity_language);
        languageContainer = findViewById(R.id.ll_container);
        findViewById(R.id.rl_follow_system).setOnClickListener(this);
        findViewById(R.id.iv_Back).setOnClickListener(this);
        languageItems = new View[languages.length];
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < languages.length; i++) {
            LanguageItem item = languages[i];
            View v = inflater.inflate(R.layout.include_language_item, null);
            RelativeLayout rl_wrapper = v.findViewById(R.id.rl_wrapper);
            // Every row comes from the same layout and so shares R.id.rl_wrapper; a generated
            // unique id is needed for onClick to tell the rows apart.
            rl_wrapper.setId(item.viewId = View.generateViewId());
            TextView txt_cur = v.findViewById(R.id.txt_cur);
            TextView txt_local = v.findViewById(R.id.txt_local);
            ImageView img_select = v.findViewById(R.id.img_select);
            rl_wrapper.setOnClickListener(this);
            txt_local.setText(getString(item.nameRes));
            // A context configured for the item's locale reads the same string resource in that
            // language, so txt_cur shows the fr resource text for the fr row while txt_local shows
            // it in the current language.
            Locale locale = new Locale(item.code);
            Configuration configuration = new Configuration(getResources().getConfiguration());
            configuration.setLocale(locale);
            Context context = createConfigurationContext(configuration);
            CharSequence localName = context.getText(item.nameRes);
            // Set the local language name from the Resources object.
            txt_cur.setText(localName.toString());
            languageContainer.addView(v);
            languageItems[i] = v;
            String language = SharedPrefsManager.getString("sp_language", "");
            // Exact match against the stored code; a stored value that matches no item marks no
            // row at all.
            if (language.equals(item.code)) {
                img_select.setVisibility(View.VISIBLE);
            }
        }
        if (TextUtils.isEmpty(SharedPrefsManager.getString("sp_language", ""))) {
            findViewById(R.id.img_system_select).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_follow_system) {
            Locale locale = MultiLanguageUtils.getSystemLanguage().a.a.get(0);
            MultiLanguageUtils.changeLanguage(this, locale.getLanguage(), locale.getCountry());
            MultiLanguageUtils.changeLanguage(this, null, null);
            List list = ActivityManager.getInstance().finishAllActivities();
            // Handler() binds to the calling thread's Looper, so even with zero delay the posted
            // work runs only after this click callback returns.
            new Handler().postDelayed(new x0_2(11, list), 0);
        } else if (v.getId() == R.id.iv_Back) {
            finish();
        } else {
            // The first item whose generated id equals the clicked view's id wins; an unmatched id
            // changes nothing.
            for (LanguageItem item : languages) {
                if (item.viewId == v.getId()) {
                    MultiLanguageUtils.changeLanguage(this, item.code, item.country);

                    List list = ActivityManager.getInstance().finishAllActivities();
                    new Handler().postDelayed(new x0_2(11, list), 0);
                    break;
                }
            }

        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }
}
