/*
 * Feeds barcode images to the PDF417 detector and decoder and to the MaxiCode reader. Each image
 * is built from an encoder's bit matrix: set bits become black pixels and the rest white. The
 * first test encodes a PDF417 code and decodes it upright and rotated 180 degrees, then checks
 * that a blank image yields no code. The second test expects the MaxiCode reader to throw on a
 * PDF417 image.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import maxicode.MaxiCodeReader;
import pdf417.detect.DetectorResult;
import pdf417.detect.Pdf417Detector;

/** The barcode readers over images: PDF417 corners found (also upside down), MaxiCode refusing non-codes. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeReaderTest {

    private static BinaryBitmap image(BitMatrix matrix) {
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Row-major layout: in a 400 by 160 matrix, bit (x=3, y=2) goes to pixels[2*400+3]
                // = pixels[803].
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels)));
    }

    private static String read(DetectorResult found) throws Exception {
        ResultPoint[] p = found.getPoints().get(0);
        int min = Integer.MAX_VALUE;
        int max = 0;
        // Four row widths from the detected corners. The spans measured across the stop pattern
        // are scaled by 17/18 so they compare as codeword widths; for example, 36 becomes 34.
        // Casting to int drops any fraction.
        for (float width : new float[]{Math.abs(p[0].getX() - p[4].getX()), Math.abs(p[6].getX() - p[2].getX()) * 17 / 18,
                Math.abs(p[1].getX() - p[5].getX()), Math.abs(p[7].getX() - p[3].getX()) * 17 / 18}) {
            min = Math.min(min, (int) width);
            max = Math.max(max, (int) width);
        }
        // The smallest and largest of those widths bound the codeword width that the decoder
        // accepts.
        return PDF417ScanningDecoder.decode(found.getBits(), p[4], p[5], p[6], p[7], min, max).getText();
    }

    @Test
    public void pdf417DetectorFindsTheCodeUprightAndUpsideDown() throws Exception {
        BitMatrix code = new PDF417Writer().encode("HUB-BADGE-0042", BarcodeFormat.PDF_417, 400, 160);
        DetectorResult upright = Pdf417Detector.detect(image(code), null, false);
        assertEquals(1, upright.getPoints().size());
        assertEquals("HUB-BADGE-0042", read(upright));

        // The code is cloned before rotating, so the upright matrix stays unchanged.
        BitMatrix turned = code.clone();
        turned.rotate180();
        assertEquals("HUB-BADGE-0042", read(Pdf417Detector.detect(image(turned), null, false)));

        // A blank image holds no code.
        assertTrue(Pdf417Detector.detect(image(new BitMatrix(200, 80)), null, false).getPoints().isEmpty());
    }

    @Test(expected = ReaderException.class)
    public void maxiCodeReaderRefusesAnImageWithoutACode() throws Exception {
        // A PDF417 image gives the MaxiCode reader something to scan that is not a MaxiCode, and
        // the test expects a ReaderException.
        BitMatrix code = new PDF417Writer().encode("HUB", BarcodeFormat.PDF_417, 200, 80);
        new MaxiCodeReader().decode(image(code));
    }
}
