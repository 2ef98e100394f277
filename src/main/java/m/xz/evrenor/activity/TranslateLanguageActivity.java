/*
 * Lets the user pick a native language from a fixed list, preselecting the entry that matches the
 * system locale. When the user confirms, it downloads an ML Kit translation model from the stored
 * video language to the chosen language while a loading dialog is shown. On success it saves the
 * chosen name and code, opens ParamSettActivity and finishes; on failure it only dismisses the
 * dialog, so the user can try again. The activity and its inner adapter share the language list
 * and the selected index: the adapter reads both to draw rows and writes the index on taps.
 */
package m.xz.evrenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;
import com.umeng.analytics.MobclickAgent;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import m.xz.universal.dialog.LoadingDialog;
import m.xz.universal.util.PrefsHelper;
import app.evrenor.R;
import m.xz.evrenor.model.StringPair;

public class TranslateLanguageActivity extends AppCompatActivity {


    private Button confirmButton;
    private RecyclerView languageList;

    private LoadingDialog progressDialog;
    /**
     * Each pair holds the language code first and the display name second; list order sets the
     * index that selectedIndex and adapter positions refer to.
     */
    private List<StringPair> languages = new ArrayList<>();

    /**
     * Written by the locale match in onCreate and by row taps, and read when binding rows, on
     * confirm and when the download succeeds; it stays 0, the first entry, when no code matches
     * the locale.
     */
    private int selectedIndex = 0;

    private void startDownload(String sourceLanguage, String targetLanguage) {

        // A translator is built for each confirm, for this one source and target pair.
        TranslatorOptions.Builder builder = new TranslatorOptions.Builder();
        builder.setSourceLanguage(sourceLanguage);
        builder.setTargetLanguage(targetLanguage);

        TranslatorOptions translatorOptions = builder.build();

        // 需要下载翻译模型
        Translator translator = Translation.getClient(translatorOptions);
        // The conditions are built with no requirements, so the model may download over any
        // network; the listeners run on the main thread, which lets them touch the dialog and
        // start activities.
        translator.downloadModelIfNeeded(new DownloadConditions.Builder().build()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                MobclickAgent.onEvent(getApplicationContext(), "event_trans_download_suc");

                // selectedIndex is read again when the download finishes, not taken from the code
                // passed in, so the saved pair is whatever row is selected at that moment.
                String selectedCode = languages.get(selectedIndex).getFirst();

                PrefsHelper.saveNativeLanguage(getApplicationContext(), languages.get(selectedIndex).getSecond());
                PrefsHelper.saveNativeLanCode(getApplicationContext(), selectedCode);
                // 1 means success and is the only value that leaves this screen; failure passes
                // -1.
                onDownloadResult(1);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("aaaaaaa", "download error");
                onDownloadResult(-1);
            }
        }).addOnCompleteListener(task -> translator.close());
    }

    /**
     * Hides the dialog for any result, then navigates only on 1; any other value keeps the
     * activity open with the list unchanged.
     */
    private void onDownloadResult(int result) {

        if (progressDialog != null) {
            // Allowing state loss avoids an IllegalStateException when the download finishes after
            // the activity has saved its state.
            progressDialog.dismissAllowingStateLoss();
        }

        if (result == 1) {
            startActivity(new Intent(getApplicationContext(), ParamSettActivity.class));
            finish();
        }
    }

    private void onConfirmClick(View view) {
        MobclickAgent.onEvent(getApplicationContext(), "event_tarns_confirm_click");

        if (progressDialog != null) {
            // The dialog stays up until onDownloadResult dismisses it.
            progressDialog.showDialog(getSupportFragmentManager());
        }

        String nativeCode = languages.get(selectedIndex).getFirst();
        // The source code comes from preferences and the target is the selected entry's code, so
        // the model translates video language into the chosen native language.
        startDownload(PrefsHelper.getVideoLanCode(getApplicationContext()), nativeCode);
    }

    /**
     * Appends the 55 entries and does not clear first, so a second call would duplicate every row;
     * it must run before the locale match and before the adapter reads the list.
     */
    public void populateLanguages() {
        StringPair af = new StringPair("af", "AfrikaansName");
        StringPair ar = new StringPair("ar", "عربى");
        StringPair sq = new StringPair("sq", "Shqiptare");
        StringPair be = new StringPair("be", "Беларуская");
        StringPair bg = new StringPair("bg", "български");
        StringPair bn = new StringPair("bn", "বাংলা");
        StringPair ca = new StringPair("ca", "Catalan");
        StringPair cs = new StringPair("cs", "čeština");
        StringPair hr = new StringPair("hr", "Hrvatski");
        StringPair da = new StringPair("da", "dansk");
        StringPair nl = new StringPair("nl", "Nederlands");
        StringPair el = new StringPair("el", "Ελληνικά");
        StringPair en = new StringPair("en", "English");
        StringPair eo = new StringPair("eo", "Esperanto");
        StringPair et = new StringPair("et", "Eesti");
        StringPair fa = new StringPair("fa", "فارسی");
        StringPair fi = new StringPair("fi", "Suomi");
        StringPair fr = new StringPair("fr", "français");
        StringPair ga = new StringPair("ga", "Éireann");
        StringPair gl = new StringPair("gl", "Galiciano");
        StringPair gu = new StringPair("gu", "Gujarati");
        StringPair he = new StringPair("he", "עִבְרִית");
        StringPair hi = new StringPair("hi", "हिंदी");
        StringPair hu = new StringPair("hu", "Magyar");
        StringPair id = new StringPair("id", "IndonesiaName");
        StringPair is = new StringPair("is", "ÍslandName");
        StringPair it = new StringPair("it", "italiano");
        StringPair ja = new StringPair("ja", "日本語");
        StringPair ka = new StringPair("ka", "ქართველი");
        StringPair kn = new StringPair("kn", "ಕನ್ನಡ್");
        StringPair ko = new StringPair("ko", "한국어");
        StringPair lt = new StringPair("lt", "Lietuvis");
        StringPair mk = new StringPair("mk", "Македонски");
        StringPair ms = new StringPair("ms", "Bahasa Melayu");
        StringPair mt = new StringPair("mt", "Malti");
        StringPair no = new StringPair("no", "Norge");
        StringPair pl = new StringPair("pl", "Polski");
        StringPair pt = new StringPair("pt", "Português");
        StringPair ro = new StringPair("ro", "Română");
        StringPair ru = new StringPair("ru", "русский");
        StringPair sk = new StringPair("sk", "Slovenská");
        StringPair sv = new StringPair("sv", "svenska");
        StringPair sw = new StringPair("sw", "Kiswahili");
        StringPair ta = new StringPair("ta", "தமிழ்");
        StringPair te = new StringPair("te", "తెలుగు");
        StringPair th = new StringPair("th", "ไทย");
        StringPair tl = new StringPair("tl", "Tagalog");
        StringPair tr = new StringPair("tr", "Türkçe");
        StringPair uk = new StringPair("uk", "Український");
        StringPair ur = new StringPair("ur", "اردو");
        StringPair vi = new StringPair("vi", "Tiếng Việt");
        StringPair es = new StringPair("es", "Español");
        StringPair ht = new StringPair("ht", "Ayiti");
        StringPair cy = new StringPair("cy", "WelegName");
        StringPair zh = new StringPair("zh", "中文");

        // Insertion order defines the indices used for selection; for example "ja" ends up at
        // index 27.
        languages.add(af);
        languages.add(ar);
        languages.add(sq);
        languages.add(be);
        languages.add(bg);
        languages.add(bn);
        languages.add(ca);
        languages.add(cs);
        languages.add(hr);
        languages.add(da);
        languages.add(nl);
        languages.add(el);
        languages.add(en);
        languages.add(eo);
        languages.add(et);
        languages.add(fa);
        languages.add(fi);
        languages.add(fr);
        languages.add(ga);
        languages.add(gl);
        languages.add(gu);
        languages.add(he);
        languages.add(hi);
        languages.add(hu);
        languages.add(id);
        languages.add(is);
        languages.add(it);
        languages.add(ja);
        languages.add(ka);
        languages.add(kn);
        languages.add(ko);
        languages.add(lt);
        languages.add(mk);
        languages.add(ms);
        languages.add(mt);
        languages.add(no);
        languages.add(pl);
        languages.add(pt);
        languages.add(ro);
        languages.add(ru);
        languages.add(sk);
        languages.add(sv);
        languages.add(sw);
        languages.add(ta);
        languages.add(te);
        languages.add(th);
        languages.add(tl);
        languages.add(tr);
        languages.add(uk);
        languages.add(ur);
        languages.add(vi);
        languages.add(es);
        languages.add(ht);
        languages.add(cy);
        languages.add(zh);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobclickAgent.onEvent(getApplicationContext(), "event_trans_show");

        setContentView(R.layout.activity_translate_language);
        populateLanguages();

        // The language tag has the current codes (he, id) where getLanguage may give the old ones.
        String systemLan = Locale.getDefault().toLanguageTag().split("-")[0];

        // The loop does not break, so the last matching entry wins. For example, tag "ja-JP" gives
        // "ja", which matches only index 27.
        for (int i = 0; i < languages.size(); i++) {

            if (languages.get(i).getFirst().contains(systemLan)) {
                selectedIndex = i;
            }
        }
        confirmButton = findViewById(R.id.confirm_btn);
        languageList = findViewById(R.id.language_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        languageList.setLayoutManager(layoutManager);

        LanguageAdapter adapter = new LanguageAdapter();
        languageList.setAdapter(adapter);

        // Brings the preselected row into view, since it may sit far down the list.
        languageList.scrollToPosition(selectedIndex);

        progressDialog = new LoadingDialog();
        progressDialog.setMessage(getString(R.string.downloading));

        // The listener is set last, after the dialog exists, so a confirm always has a dialog to
        // show.
        confirmButton.setOnClickListener(view -> {
            onConfirmClick(view);
        });
    }


    private class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

        private class ViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout container;
            private TextView titleView;
            private ImageView checkIcon;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                this.container = itemView.findViewById(R.id.item_container);
                this.titleView = itemView.findViewById(R.id.language_title);
                this.checkIcon = itemView.findViewById(R.id.check_icon);
            }
        }

        /**
         * notifyDataSetChanged rebinds every visible row, which clears the old check mark and
         * draws the new one in one pass.
         */
        private void onItemClick(int position, View view) {
            selectedIndex = position;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.titleView.setText(languages.get(position).getSecond());
            // The listener is replaced on each bind, so a recycled row reports the position it
            // currently shows.
            holder.container.setOnClickListener(view -> {
                onItemClick(position, view);
            });

            // Both branches set size, colour and icon visibility, because recycled holders keep
            // whatever styling the previous row gave them.
            if (selectedIndex == position) {
                holder.titleView.setTextSize(20.0f);
                holder.titleView.setTextColor(getResources().getColor(R.color.colorPrimary));
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setTextSize(18.0f);
                holder.titleView.setTextColor(getResources().getColor(R.color.color_666666));
                holder.checkIcon.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Passing the parent with false gives the row the parent's layout params while leaving
            // it to RecyclerView to attach the view.
            View itemView = LayoutInflater.from(TranslateLanguageActivity.this).inflate(R.layout.language_item_view, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // The count follows the shared list, which is filled in onCreate before the adapter is
            // attached.
            return languages.size();
        }
    }
}
