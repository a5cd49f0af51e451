/*
 * Holds a detected Aztec symbol's sampled bit matrix and corner points, which go to
 * DetectorResult, plus three values fixed at construction: whether the symbol is compact, its data
 * block count and its layer count, each exposed through a read-only getter.
 */
package barcode.aztec;

import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;

public final class AztecDetectorResult extends DetectorResult {
    private final boolean compact;
    private final int dataBlocks;
    private final int layers;

    public AztecDetectorResult(BitMatrix bitMatrix, ResultPoint[] resultPoints, boolean compact, int dataBlocks, int layers) {
        super(bitMatrix, resultPoints);
        this.compact = compact;
        this.layers = layers;
        this.dataBlocks = dataBlocks;
    }

    public int getLayers() {
        return this.layers;
    }

    public int getDataBlocks() {
        return this.dataBlocks;
    }

    public boolean isCompact() {
        return this.compact;
    }
}
