/*
 * Locates PDF417 barcodes in a binarized image by finding their start and stop guard patterns,
 * returning eight points per barcode. detect searches the image and, if nothing is found, a
 * 180-degree rotated copy. scanRows walks down the matrix calling findRowPoints, which uses
 * findBoundaryPoints to find the vertical extent of the start pattern and then of the stop
 * pattern. findBoundaryPoints tests single rows with findPattern, which slides a window of
 * alternating black and white runs along the row and scores it with patternMatchVariance.
 */
package pdf417.detect;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;

public final class Pdf417Detector {

    /**
     * The highest average deviation per pixel, as returned by patternMatchVariance, that still
     * counts as a match.
     */
    private static final float MAX_AVG_VARIANCE = 0.42f;

    // start, stop
    public static final int[] START_PATTERN = {8, 1, 1, 1, 1, 1, 1, 3};
    /**
     * Run widths in modules, alternating black and white and starting with black; the start
     * pattern spans 17 modules and the stop pattern 18.
     */
    public static final int[] STOP_PATTERN = {7, 1, 1, 3, 1, 1, 1, 2, 1};
    // slots of the eight result points that the four points of each pattern are written to
    public static final int[] LEFT_INDICES = {0, 4, 1, 5};
    /**
     * Together the indices give the layout of the findRowPoints result: 0 and 1 are the top and
     * bottom of the start pattern's left edge, and 2 and 3 the top and bottom of the stop
     * pattern's right end. 4 and 5 mark where the start pattern ends, and 6 and 7 where the stop
     * pattern begins.
     */
    public static final int[] RIGHT_INDICES = {6, 2, 7, 3};

    /**
     * Copies src[i] into dst[indices[i]]; src needs at least indices.length entries.
     */
    public static void placePoints(ResultPoint[] dst, ResultPoint[] src, int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            dst[indices[i]] = src[i];
        }
    }

    /**
     * The matrix is cloned before rotate180, so the matrix obtained from the bitmap is not
     * modified in place. The result carries whichever matrix produced the points, so coordinates
     * match it.
     */
    public static DetectorResult detect(BinaryBitmap binaryBitmap, Map<DecodeHintType, ?> hints, boolean multiple) throws NotFoundException {
        BitMatrix bitMatrix = binaryBitmap.getBlackMatrix();
        List<ResultPoint[]> barcodeCoordinates = scanRows(multiple, bitMatrix);
        if (barcodeCoordinates.isEmpty()) {
            bitMatrix = bitMatrix.clone();
            bitMatrix.rotate180();
            barcodeCoordinates = scanRows(multiple, bitMatrix);
        }
        return new DetectorResult(bitMatrix, barcodeCoordinates);
    }

    /**
     * Returns an empty list when the first search finds nothing. In multiple mode, each hit
     * restarts the search at the right end of the barcode just found, and a miss after a hit
     * restarts at column 0 below the lowest barcode found.
     */
    public static List<ResultPoint[]> scanRows(boolean multiple, BitMatrix bitMatrix) {
        List barcodeCoordinates = new ArrayList<>();
        int row = 0;
        int column = 0;
        boolean foundBarcodeInRow = false;
        while (row < bitMatrix.getHeight()) {
            ResultPoint[] res = findRowPoints(bitMatrix, row, column);
            // findBoundaryPoints fills all four of its points or none. So res[0] null means no
            // start pattern and res[3] null means no stop pattern; the pass ends only when both
            // are missing.
            if (res[0] == null && res[3] == null) {
                if (!foundBarcodeInRow) {
                    // we didn't find any barcode so that's the end of searching
                    break;
                }
                // we didn't find a barcode starting at the given column and row. Try again from the first column and slightly
                // below the lowest barcode we found so far.
                foundBarcodeInRow = false;
                column = 0;
                for (ResultPoint[] barcodeCoordinate : (List<ResultPoint[]>) barcodeCoordinates) {
                    if (barcodeCoordinate[1] != null) {
                        // Points 1 and 3 are the bottom corners, so row becomes the lowest bottom
                        // edge among all barcodes found. For example, bottoms at y=120 and y=140
                        // with row 100 restart the scan at row 145.
                        row = (int) Math.max(row, barcodeCoordinate[1].getY());
                    }
                    if (barcodeCoordinate[3] != null) {
                        row = Math.max(row, (int) barcodeCoordinate[3].getY());
                    }
                }
                row += 5;
                continue;
            }
            barcodeCoordinates.add(res);
            foundBarcodeInRow = true;
            if (!multiple) {
                break;
            }
            // if we didn't find a right row indicator column, then continue the search for the next barcode after the
            // start pattern of the barcode just found.
            if (res[2] == null) {
                // Points come in complete sets, so a null res[2] means the stop pattern is
                // missing; the start pattern, and so res[4], must then be present.
                column = (int) res[4].getX();
                row = (int) res[4].getY();
            } else {
                column = (int) res[2].getX();
                row = (int) res[2].getY();
            }
        }
        return barcodeCoordinates;
    }

    /**
     * Returns the first column and the column after the last run for the first window of
     * pattern.length alternating runs, black first, whose variance is below MAX_AVG_VARIANCE;
     * returns null if there is none. counts is scratch space of pattern.length entries that is
     * zeroed here.
     */
    public static int[] findPattern(BitMatrix matrix, int startX, int y, int maxWidth, int[] pattern, int[] counts) {
        Arrays.fill(counts, 0, counts.length, 0);
        int patternStart = startX;
        int counterPosition = 0;

        int patternLength = pattern.length;
        boolean isWhite = false;
        int trimSkippedPixels = 0;
        // step back over at most three set pixels so that the match starts at the beginning of the bar
        while (matrix.get(patternStart, y) && patternStart > 0 && trimSkippedPixels < 3) {
            patternStart--;
            ++trimSkippedPixels;
        }
        for (int x = patternStart; x < maxWidth; x++) {
            // isWhite is the colour of the run being counted: a pixel of that colour extends
            // counts[counterPosition], and a pixel of the other colour closes the run.
            if (matrix.get(x, y) != isWhite) {
                counts[counterPosition]++;
            } else {
                if (counterPosition == patternLength - 1) {
                    float variance = patternMatchVariance(counts, pattern);
                    if (variance < MAX_AVG_VARIANCE) {
                        return new int[]{patternStart, x};
                    } else {
                        // No match, so the window slides by one black and one white run. With the
                        // 8-run start pattern, counts[2..7] move to counts[0..5] and the last two
                        // slots clear. Counting resumes in slot 6 with the new pixel, so the
                        // window still begins on a black run.
                        patternStart += counts[0] + counts[1];
                        System.arraycopy(counts, 2, counts, 0, counterPosition - 1);
                        counts[counterPosition - 1] = 0;
                        counts[counterPosition] = 0;
                        counterPosition--;
                    }
                } else {
                    counterPosition++;
                }
                counts[counterPosition] = 1;
                isWhite = !isWhite;
            }
        }
        // A window that ends at the right border is still scored, and its end is reported as
        // maxWidth - 1.
        if (counterPosition == patternLength - 1) {
            float variance = patternMatchVariance(counts, pattern);
            if (variance < MAX_AVG_VARIANCE) {
                return new int[]{patternStart, maxWidth - 1};
            }
        }
        return null;
    }

    /**
     * Returns the top-left and top-right points of the pattern in entries 0 and 1 and the
     * bottom-left and bottom-right in 2 and 3. It returns four nulls if the pattern is not found
     * or spans fewer than 10 rows. The first hit is sought every fifth row from startY and then
     * extended upward row by row while the pattern still matches.
     */
    public static ResultPoint[] findBoundaryPoints(BitMatrix matrix, int height, int width, int startY, int x, int[] pattern) {
        boolean found = false;
        ResultPoint[] result = new ResultPoint[4];
        int[] counters = new int[pattern.length];
        int y = startY;
        while (y < height) {
            int[] loc = findPattern(matrix, x, y, width, pattern, counters);
            if (loc != null) {
                // move up while the rows above still contain the pattern
                while (y > 0) {
                    y--;
                    // The upward walk searches from the original x, while the downward walk below
                    // searches from the last start column matched.
                    int[] previousLoc = findPattern(matrix, x, y, width, pattern, counters);
                    if (previousLoc == null) {
                        y++;
                        break;
                    }
                    loc = previousLoc;
                }
                result[0] = new ResultPoint(loc[0], y);
                result[1] = new ResultPoint(loc[1], y);
                found = true;
                break;
            }
            y += 5;
        }
        int stopY = y + 1;
        // Follow the pattern down to the last row that still contains it:
        if (found) {
            int[] locHolder = new int[]{(int) result[0].getX(), (int) result[1].getX()};
            int skippedRowCount = 0;
            while (stopY < height) {
                int[] loc = findPattern(matrix, locHolder[0], stopY, width, pattern, counters);
                // A row continues the pattern only if both ends lie within 5 pixels of the
                // previous match, so a different pattern further along the row cannot drag the
                // edge.
                if (loc != null && (Math.abs(locHolder[0] - loc[0]) < 5) && (Math.abs(locHolder[1] - loc[1]) < 5)) {
                    locHolder = loc;
                    skippedRowCount = 0;
                } else {
                    // Up to 26 consecutive rows without a match are tolerated, and the 27th ends
                    // the walk.
                    if (skippedRowCount > 25) {
                        break;
                    }
                    skippedRowCount++;
                }
                stopY++;
            }
            // Moves stopY back to the last matching row. A match at row 200 followed by 27 misses
            // leaves stopY at 227 and skippedRowCount at 26, so 227 - 27 = 200. The same holds
            // when the walk reaches the bottom of the matrix.
            stopY -= (skippedRowCount + 1);
            result[2] = new ResultPoint(locHolder[0], stopY);
            result[3] = new ResultPoint(locHolder[1], stopY);
        }
        // When nothing was found, stopY is y + 1, so this also clears that case; a found pattern
        // must cover at least 10 rows to be kept.
        if (stopY - y < 10) {
            Arrays.fill(result, null);
        }
        return result;
    }

    /*Scan through each row and find the start, end, left and right boundaries for the barcode(s) */
    public static ResultPoint[] findRowPoints(BitMatrix matrix, int startY, int x) {
        int height = matrix.getHeight();
        int width = matrix.getWidth();

        // Filled through LEFT_INDICES and RIGHT_INDICES; the slots of a pattern that was not found
        // stay null.
        ResultPoint[] results = new ResultPoint[8];
        ResultPoint[] leftRes = findBoundaryPoints(matrix, height, width, startY, x, START_PATTERN);
        placePoints(results, leftRes, LEFT_INDICES);
        // When the start pattern was found, the stop search begins at the start pattern's end
        // column and top row; otherwise it uses the caller's position.
        if (results[4] != null) {
            x = (int) results[4].getX();
            startY = (int) results[4].getY();
        }

        ResultPoint[] rightRes = findBoundaryPoints(matrix, height, width, startY, x, STOP_PATTERN);
        placePoints(results, rightRes, RIGHT_INDICES);
        return results;
    }

    /**
     * Scales the pattern to the observed total width and returns the summed absolute deviation per
     * pixel. It returns infinity if the region is narrower than one pixel per module or any run
     * deviates by more than 0.8 module widths. counters must not be longer than pattern.
     */
    public static float patternMatchVariance(int[] counters, int[] pattern) {
        int total = 0;
        int patternLength = 0;
        int numCounters = counters.length;
        for (int i = 0; i < numCounters; i++) {
            total += counters[i];
            patternLength += pattern[i];
        }
        if (total < patternLength) {
            // If we don't even have one pixel per unit of bar width, assume this is too small
            // to reliably match, so fail:
            return Float.POSITIVE_INFINITY;
        }
        // For example, start-pattern counts {17,2,2,2,2,2,2,5} total 34 pixels over 17 modules, so
        // unitBarWidth is 2.0. They differ from the scaled {16,2,2,2,2,2,2,6} by 1 and 1, each
        // under the 1.6 limit, giving 2/34 ≈ 0.059, which is a match.
        float unitBarWidth = (float) total / patternLength;
        float maxIndividualVariance = 0.8f * unitBarWidth;

        float totalVariance = 0.0f;
        for (int x = 0; x < numCounters; x++) {
            int counter = counters[x];
            float scaledPattern = pattern[x] * unitBarWidth;
            float variance = counter > scaledPattern ? counter - scaledPattern : scaledPattern - counter;
            if (variance > maxIndividualVariance) {
                return Float.POSITIVE_INFINITY;
            }
            totalVariance += variance;
        }
        return totalVariance / total;
    }
}
