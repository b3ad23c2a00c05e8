/*
 * Pairs the bit matrix that was searched, possibly a rotated copy of the input, with one
 * eight-point array per barcode found, so the points are read in that matrix's coordinates.
 */
package pdf417.detect;

import com.google.zxing.ResultPoint;

import java.util.List;

import com.google.zxing.common.BitMatrix;

public final class DetectorResult {
    public final BitMatrix bits;
    public final List<ResultPoint[]> points;

    public DetectorResult(BitMatrix bits, List<ResultPoint[]> points) {
        this.bits = bits;
        this.points = points;
    }

    public BitMatrix getBits() {
        return bits;
    }

    public List<ResultPoint[]> getPoints() {
        return points;
    }
}
