package lib.ocr.app.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.IOException;
import java.util.List;

/**
 * Makes a PDF of pictures: one page per picture, in order, each page the picture's size.
 */
public class PdfMaker {

    public void imagesToPdf(List<String> paths, String pdfPath) throws IOException {
        try (PDDocument document = new PDDocument()) {
            for (String path : paths) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                PDImageXObject image = JPEGFactory.createFromImage(document, bitmap);
                PDPage page = new PDPage(new PDRectangle(bitmap.getWidth(), bitmap.getHeight()));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.drawImage(image, 0, 0);
                }
            }
            document.save(pdfPath);
        }
    }
}
