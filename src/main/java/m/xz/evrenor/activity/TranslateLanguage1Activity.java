/*
 * Lets the user pick a target language from a fixed list and downloads the ML Kit translation
 * model from the stored video language to that choice, saving it as the native language on
 * success. onCreate fills the list, preselects the system language and wires a RecyclerView whose
 * row taps write the shared selectedIndex. Pressing confirm shows the loading dialog and starts
 * the download. The download callbacks read selectedIndex again, save the chosen code and label to
 * preferences, then hand the result to onDownloadFinished, which dismisses the dialog and either
 * closes the screen or shows an error toast.
 */
package m.xz.evrenor.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import m.xz.universal.dialog.LoadingDialog;
import m.xz.universal.util.PrefsHelper;
import m.xz.universal.util.ToastUtil;
import app.evrenor.R;
import m.xz.evrenor.model.StringPair;

public class TranslateLanguage1Activity extends AppCompatActivity {
    /**
     * Ordered code/label pairs filled by loadLanguageList; a pair's position here is both its
     * adapter row and the value stored in selectedIndex.
     */
    private List<StringPair> languages = new ArrayList<>();
    /**
     * Index into languages of the highlighted row, written by the system-language match in
     * onCreate and by row taps and read when a download succeeds; it stays 0, the first entry, if
     * nothing else sets it.
     */
    private int selectedIndex = 0;
    private RecyclerView languageList;
    private Button confirmButton;
    /**
     * Created in onCreate before the confirm listener is attached, so by the time confirm can be
     * pressed it is non-null.
     */
    private LoadingDialog progressDialog;

    /**
     * Builds a translator for the source/target pair only to fetch its model; default
     * DownloadConditions add no network or charging requirement, and the outcome is passed on as 1
     * or -1 to onDownloadFinished.
     */
    private void downloadLanguageModel(String source, String target) {
        TranslatorOptions.Builder builder = new TranslatorOptions.Builder();
        builder.setSourceLanguage(source); //设置源语言
        builder.setTargetLanguage(target); //设置目标语言

        Translator translator = Translation.getClient(builder.build());
        // The complete listener closes the translator after either outcome, since it is needed
        // only for the download.
        translator
                .downloadModelIfNeeded(new DownloadConditions.Builder().build())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void v) {
                        Log.e("aaaaaaa", "download success");
                        // selectedIndex is read when the download ends, not when confirm was
                        // pressed, so the row selected at that moment is what gets saved: its
                        // label becomes the native language name and its code the native language
                        // code.
                        String dstCode = languages.get(selectedIndex).getFirst();
                        PrefsHelper.saveNativeLanguage(getApplicationContext(),languages.get(selectedIndex).getSecond());
                        PrefsHelper.saveNativeLanCode(getApplicationContext(),dstCode);
                        onDownloadFinished(1);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // On failure no preference is written, so any previously saved native
                        // language stays in place.
                        Log.e("aaaaaaa", "download error");
                        onDownloadFinished(-1);
                    }
                })
                .addOnCompleteListener(task -> translator.close());
    }

    private void onDownloadFinished(int resCode) {
        // Both results dismiss the dialog. Only 1 counts as success and closes the screen; any
        // other code shows a toast and leaves the screen open.
        if (progressDialog != null)
            progressDialog.dismissAllowingStateLoss();
        if (resCode == 1) {
            finish();
        } else {
            ToastUtil.show2(getApplicationContext(), "download error");
        }
    }

    /**
     * The source code comes from the stored video language and the target from the current
     * selection; the dialog stays up until onDownloadFinished dismisses it.
     */
    private void onConfirmClick(View view) {
        if (progressDialog != null) {
            progressDialog.showDialog(getSupportFragmentManager());
        }

        /*获取目标语种代码*/
        String dstCode = languages.get(selectedIndex).getFirst();

        /*开始下载*/
        downloadLanguageModel(PrefsHelper.getVideoLanCode(getApplicationContext()), dstCode);
    }

    /**
     * Appends 55 fixed pairs of ML Kit language code and display label; it only appends, so a
     * second call would duplicate every entry and shift nothing already stored in selectedIndex.
     */
    public void loadLanguageList() {
        StringPair language1 = new StringPair("af", "AfrikaansName");
        StringPair language2 = new StringPair("ar", "عربى");
        StringPair language3 = new StringPair("sq", "Shqiptare");

        StringPair language4 = new StringPair("be", "Беларуская");
        StringPair language5 = new StringPair("bg", "български");
        StringPair language6 = new StringPair("bn", "বাংলা");

        StringPair language7 = new StringPair("ca", "Catalan");
        StringPair language8 = new StringPair("cs", "čeština");
        StringPair language9 = new StringPair("hr", "Hrvatski");

        StringPair language10 = new StringPair("da", "dansk");
        StringPair language11 = new StringPair("nl", "Nederlands");
        StringPair language12 = new StringPair("el", "Ελληνικά");

        StringPair language13 = new StringPair("en", "English");
        StringPair language14 = new StringPair("eo", "Esperanto");
        StringPair language15 = new StringPair("et", "Eesti");

        StringPair language16 = new StringPair("fa", "فارسی");
        StringPair language17 = new StringPair("fi", "Suomi");
        StringPair language18 = new StringPair("fr", "français");

        StringPair language19 = new StringPair("ga", "Éireann");
        StringPair language20 = new StringPair("gl", "Galiciano");
        StringPair language21 = new StringPair("gu", "Gujarati");

        StringPair language22 = new StringPair("he", "עִברִית");
        StringPair language23 = new StringPair("hi", "हिंदी");
        StringPair language24 = new StringPair("hu", "Magyar");

        StringPair language25 = new StringPair("id", "IndonesiaName");
        StringPair language26 = new StringPair("is", "ÍslandName");
        StringPair language27 = new StringPair("it", "italiano");

        StringPair language28 = new StringPair("ja", "日本語");
        StringPair language29 = new StringPair("ka", "ქართველი");
        StringPair language30 = new StringPair("kn", "ಕನ್ನಡ್");

        StringPair language31 = new StringPair("ko", "한국어");
        StringPair language32 = new StringPair("lt", "Lietuvis");
        StringPair language33 = new StringPair("mk", "Македонски");

        StringPair language34 = new StringPair("ms", "Bahasa Melayu");
        StringPair language35 = new StringPair("mt", "Malti");
        StringPair language36 = new StringPair("no", "Norge");

        StringPair language37 = new StringPair("pl", "Polski");
        StringPair language38 = new StringPair("pt", "Português");
        StringPair language39 = new StringPair("ro", "Română");

        StringPair language40 = new StringPair("ru", "русский");
        StringPair language41 = new StringPair("sk", "Slovenská");
        StringPair language42 = new StringPair("sv", "svenska");

        StringPair language43 = new StringPair("sw", "Kiswahili");
        StringPair language44 = new StringPair("ta", "தமிழ்");
        StringPair language45 = new StringPair("te", "తెలుగు");

        StringPair language46 = new StringPair("th", "ไทย");
        StringPair language47 = new StringPair("tl", "Tagalog");
        StringPair language48 = new StringPair("tr", "Türkçe");

        StringPair language49 = new StringPair("uk", "Український");
        StringPair language50 = new StringPair("ur", "اردو");
        StringPair language51 = new StringPair("vi", "Tiếng Việt");

        StringPair language52 = new StringPair("es", "Español");
        StringPair language53 = new StringPair("ht", "Ayiti");
        StringPair language54 = new StringPair("cy", "WelegName");

        StringPair language55 = new StringPair("zh", "中文");

        // Entries are appended in the numbered order, so language1 ("af") is index 0 and
        // language55 ("zh") is index 54; this order is the row order on screen.
        languages.add(language1);
        languages.add(language2);
        languages.add(language3);

        languages.add(language4);
        languages.add(language5);
        languages.add(language6);

        languages.add(language7);
        languages.add(language8);
        languages.add(language9);

        languages.add(language10);
        languages.add(language11);
        languages.add(language12);

        languages.add(language13);
        languages.add(language14);
        languages.add(language15);

        languages.add(language16);
        languages.add(language17);
        languages.add(language18);

        languages.add(language19);
        languages.add(language20);
        languages.add(language21);

        languages.add(language22);
        languages.add(language23);
        languages.add(language24);

        languages.add(language25);
        languages.add(language26);
        languages.add(language27);

        languages.add(language28);
        languages.add(language29);
        languages.add(language30);

        languages.add(language31);
        languages.add(language32);
        languages.add(language33);

        languages.add(language34);
        languages.add(language35);
        languages.add(language36);

        languages.add(language37);
        languages.add(language38);
        languages.add(language39);

        languages.add(language40);
        languages.add(language41);
        languages.add(language42);

        languages.add(language43);
        languages.add(language44);
        languages.add(language45);

        languages.add(language46);
        languages.add(language47);
        languages.add(language48);

        languages.add(language49);
        languages.add(language50);
        languages.add(language51);

        languages.add(language52);
        languages.add(language53);
        languages.add(language54);

        languages.add(language55);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);

        /*加载语言列表*/
        loadLanguageList();

        /*设置默认选择系统语言*/
        // The language tag has the current codes (he, id) where getLanguage may give the old ones.
        String systemLang = Locale.getDefault().toLanguageTag().split("-")[0];
        // Each code is tested with contains against the primary subtag and the loop never breaks,
        // so the last matching index wins and no match leaves selectedIndex at 0; a tag such as
        // zh-Hans-CN gives "zh", which selects index 54.
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).getFirst().contains(systemLang)) {
                selectedIndex = i;
            }
        }

        /*初始化视图*/
        confirmButton = findViewById(R.id.translate_confirm_button);
        // The list must be filled before the adapter is attached because getItemCount reads its
        // size, and scrolling comes after setAdapter so the preselected row is brought into view.
        languageList = findViewById(R.id.translate_language_list);
        languageList.setLayoutManager(new LinearLayoutManager(this));
        languageList.setAdapter(new LanguageAdapter());
        languageList.scrollToPosition(selectedIndex);

        progressDialog = new LoadingDialog();
        progressDialog.setMessage(getString(R.string.download_language_model));
        // The click listener is attached last, after the dialog exists, so onConfirmClick always
        // has a dialog to show.
        confirmButton.setOnClickListener(view -> onConfirmClick(view));
    }

    /**
     * Reads the outer languages and selectedIndex directly instead of keeping its own copies, so a
     * change to selectedIndex shows up on the next bind.
     */
    private class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
        /**
         * Sets the shared index and rebinds every row, which restyles the previously highlighted
         * row as unselected along with the newly chosen one.
         */
        private void selectLanguage(int index, View view) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(LanguageViewHolder holder, int position) {
            holder.nameView.setText(languages.get(position).getSecond());
            // The listener captures the position at bind time; this stays correct because no code
            // here changes languages after onCreate.
            holder.container.setOnClickListener(view -> selectLanguage(position, view));

            // Both branches set text size in sp, colour and check visibility because holders are
            // recycled; setting them in only one branch would leave a reused row with stale
            // styling.
            if (selectedIndex == position) {
                holder.nameView.setTextSize(20);
                holder.nameView.setTextColor(getResources().getColor(R.color.colorPrimary));
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.nameView.setTextSize(18);
                holder.nameView.setTextColor(getResources().getColor(R.color.black));
                holder.checkView.setVisibility(View.GONE);
            }
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates against parent without attaching; RecyclerView adds the view itself, while
            // parent still supplies the layout params.
            View view = LayoutInflater.from(TranslateLanguage1Activity.this).inflate(R.layout.item_language, parent, false);
            return new LanguageViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }

        /**
         * Looks up the three row views once per inflated row so each bind reuses them instead of
         * searching the hierarchy again.
         */
        private class LanguageViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout container;
            private TextView nameView;
            private ImageView checkView;

            public LanguageViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.language_item_container);
                nameView = itemView.findViewById(R.id.language_item_name);
                checkView = itemView.findViewById(R.id.language_item_check);
            }
        }
    }
}
