// Stand-in for ML Kit translation (not served). There is no translation model here: the model
// "download" succeeds for any two non-empty language codes, and translate() cannot really
// translate, so it answers the text itself marked with the target language, as "[fr] text".
package com.google.mlkit.nl.translate;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;

public class Translation {
    public static Translator getClient(TranslatorOptions options) {
        return new Translator() {
            @Override
            public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
                if (TextUtils.isEmpty(options.sourceLanguage) || TextUtils.isEmpty(options.targetLanguage)) {
                    return Tasks.forException(new IllegalArgumentException("source and target languages are needed"));
                }
                return Tasks.forResult(null);
            }

            @Override
            public Task<String> translate(String text) {
                return Tasks.forResult("[" + options.targetLanguage + "] " + text);
            }

            @Override
            public void close() {
                // No model is held here, so there is nothing to release.
            }
        };
    }
}
