package maxicode;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import com.google.zxing.maxicode.decoder.Decoder;

/**
 * This implementation can detect and decode a MaxiCode in an image.
 */
public final class MaxiCodeReader implements Reader {

  /**
   * Shared empty array: this reader reports no location points, since it never finds finder
   * patterns.
   */
  public static final ResultPoint[] NO_POINTS = new ResultPoint[0];

  public final Decoder decoder = new Decoder();

  /**
   * Locates and decodes a MaxiCode in an image.
   *
   * @return the decoded result of the MaxiCode
   * @throws NotFoundException if a MaxiCode cannot be found
   * @throws FormatException if a MaxiCode cannot be decoded
   * @throws ChecksumException if error correction fails
   */
  @Override
  public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
    return decode(image, null);
  }

  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
      throws NotFoundException, ChecksumException, FormatException {

    // Note that MaxiCode reader effectively always assumes PURE_BARCODE mode
    // and can't detect it in an image
    BitMatrix bits = sampleBits(image.getBlackMatrix());

    // The decoder receives only the 30x33 module grid; hints may be null when the single-argument
    // overload is used.
    DecoderResult decoderResult = decoder.decode(bits, hints);

    Result result = new Result(decoderResult.getText(),
        decoderResult.getRawBytes(),
        NO_POINTS,
        BarcodeFormat.MAXICODE);

    String ecLevel = decoderResult.getECLevel();
    // The level is stored only when the decoder supplied one, so callers must tolerate a missing
    // entry.
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }

    return result;
  }

  @Override
  public void reset() {
    // do nothing
  }

  /**
   * This method detects a code in a "pure" image -- that is, pure monochrome image
   * which contains only an unrotated, unskewed, image of a code, with some white border
   * around it. This is a specialized method that works exceptionally fast in this special
   * case.
   */
  public static BitMatrix sampleBits(BitMatrix image) throws NotFoundException {

    // Now need to determine module size in pixels

    final int horizontalDimension = 30;
    final int verticalDimension = 33;

    // Bounds of all set pixels; the code is assumed to fill them exactly, so any stray dark pixel
    // skews every sample.
    int[] enclosingRectangle = image.getEnclosingRectangle();
    // A null rectangle means no set pixels at all, so nothing can be sampled.
    if (enclosingRectangle == null) {
      throw NotFoundException.getNotFoundInstance();
    }
    
    int left = enclosingRectangle[0];
    int top = enclosingRectangle[1];
    int width = enclosingRectangle[2];
    int height = enclosingRectangle[3];

    // Now just read off the bits
    BitMatrix bits = new BitMatrix(horizontalDimension, verticalDimension);
    for (int y = 0; y < verticalDimension; y++) {
      // Sample each row at its vertical center: with height 66 and 33 rows, row 0 reads pixel
      // top+1, row 1 top+3.
      int iy = top + (y * height + height / 2) / verticalDimension;
      for (int x = 0; x < horizontalDimension; x++) {
        // odd rows are shifted by half a module
        int ix = left + (x * width + width / 2 + (y & 0x01) * width / 2) / horizontalDimension;
        if (image.get(ix, iy)) {
          bits.set(x, y);
        }
      }
    }
    return bits;
  }

}
