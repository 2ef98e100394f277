/*
 * Backs a two-line list of OCR languages. Each row shows a language's display name and a status of
 * downloading, installed or not installed, and the selected row is highlighted. setLanguages
 * replaces the rows and refreshes the list. setDownloading and setSelectedPosition change state
 * without refreshing, so callers must call notifyDataSetChanged to redraw.
 */
package m.xz.evrenor.language;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.evrenor.R;

/**
 * Rows of OCR languages: the display name and whether it is installed or downloading.
 */
public class LanguageAdapter extends BaseAdapter {
    private final Context context;
    private final boolean installedOnly;
    private final List<OcrLanguage> languages = new ArrayList<>();
    /**
     * -1 means no row is selected, so no row matches it and none is highlighted.
     */
    private int selectedPosition = -1;

    /**
     * @param installedOnly list only the installed languages
     */
    public LanguageAdapter(Context context, boolean installedOnly) {
        this.context = context;
        this.installedOnly = installedOnly;
    }

    public void setLanguages(List<OcrLanguage> list) {
        // The rows hold the caller's OcrLanguage objects, not copies, so setDownloading also
        // changes them for the caller.
        languages.clear();
        for (OcrLanguage language : list) {
            // With installedOnly set, languages not installed are left out. Positions then count
            // only the kept rows.
            if (!installedOnly || language.isInstalled()) {
                languages.add(language);
            }
        }
        notifyDataSetChanged();
    }

    /** Marks the language of that name as downloading or not. */
    public void setDownloading(String name, boolean downloading) {
        // Marks every row with a matching name. It does not refresh the list.
        for (OcrLanguage language : languages) {
            if (language.getName().equals(name)) {
                language.setDownloading(downloading);
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever setLanguages changes the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        OcrLanguage language = languages.get(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(language.getDisplayName());
        // Downloading takes priority: a language being downloaded again shows as downloading even
        // if installed.
        int status = language.isDownloading() ? R.string.downloading
                : language.isInstalled() ? R.string.installed : R.string.not_installed;
        ((TextView) row.findViewById(android.R.id.text2)).setText(status);
        // Reused rows must be reset to transparent, or a recycled view would keep the highlight.
        row.setBackgroundColor(position == selectedPosition
                ? context.getResources().getColor(R.color.selected_row) : Color.TRANSPARENT);
        return row;
    }
}
