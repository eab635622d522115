package lib.ocr.app.core.util;

import android.graphics.Bitmap;

import com.tencent.app.ocr.TheApplication;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDResources;
import com.tom_roush.pdfbox.pdmodel.graphics.PDXObject;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.io.IOException;

/**
 * Writes a copy of a PDF with its pictures re-encoded as JPEG at the given quality (0 to 100).
 */
public class PdfCompressor {

    private final String source;
    private final String target;
    private final int quality;

    public PdfCompressor(String source, String target, int quality) {
        this.source = source;
        this.target = target;
        this.quality = quality;
    }

    public void compress() throws IOException {
        PDFBoxResourceLoader.init(TheApplication.getInstance());
        try (PDDocument document = PDDocument.load(new File(source))) {
            for (PDPage page : document.getPages()) {
                PDResources resources = page.getResources();
                for (COSName name : resources.getXObjectNames()) {
                    PDXObject object = resources.getXObject(name);
                    if (object instanceof PDImageXObject) {
                        Bitmap image = ((PDImageXObject) object).getImage();
                        resources.put(name, JPEGFactory.createFromImage(document, image, quality / 100f));
                    }
                }
            }
            document.save(target);
        }
    }
}
