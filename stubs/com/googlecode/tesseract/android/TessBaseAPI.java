// Replacement for tess-two's TessBaseAPI, whose natives only load on Android: the same calls do
// real OCR through tess4j over the machine's libtesseract.
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

import java.awt.image.BufferedImage;
import java.io.File;

public class TessBaseAPI {
    public static final class PageSegMode {
        public static final int PSM_AUTO = 3;
    }

    private final Tesseract tesseract = new Tesseract();
    private BufferedImage image;

    /**
     * @param dataPath the folder that holds tessdata/
     * @return false when tessdata/language.traineddata is missing
     */
    public boolean init(String dataPath, String language) {
        File tessdata = new File(dataPath, "tessdata");
        if (!new File(tessdata, language + ".traineddata").isFile()) {
            return false;
        }
        tesseract.setDatapath(tessdata.getAbsolutePath());
        tesseract.setLanguage(language);
        return true;
    }

    public void setPageSegMode(int mode) {
        tesseract.setPageSegMode(mode);
    }

    public void setImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
    }

    public String getUTF8Text() {
        try {
            return tesseract.doOCR(image);
        } catch (TesseractException e) {
            throw new IllegalStateException(e);
        }
    }
}
