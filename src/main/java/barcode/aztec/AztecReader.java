/*
 * Decodes an Aztec symbol from a binary image by building one Detector over the image's black
 * matrix and running detect-then-decode up to twice, first with detect(false) and, only if that
 * attempt yields no decoder result, with detect(true). When both attempts fail, the first
 * attempt's exception is rethrown ahead of the second's. After a success, the winning attempt's
 * points go to an optional NEED_RESULT_POINT_CALLBACK hint. They are then packed with the decoded
 * text, raw bytes and bit count into an AZTEC Result, and byte segments and error-correction level
 * are added as metadata only when present. The reader keeps no state between calls, so reset has
 * nothing to do.
 */
package barcode.aztec;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import java.util.List;
import java.util.Map;

import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.aztec.decoder.Decoder;
import com.google.zxing.aztec.detector.Detector;
import com.google.zxing.common.DecoderResult;

public final class AztecReader implements Reader {
    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, FormatException {
        // With null hints, no result-point callback is looked up.
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> map) throws NotFoundException, FormatException {
        NotFoundException notFoundException;
        FormatException formatException;
        AztecDetectorResult detectorResult;
        // Stays null until a decode succeeds, and that null is what triggers the second attempt.
        DecoderResult decoderResult = null;
        // The same detector, over the same black matrix, serves both attempts.
        Detector detector = new Detector(image.getBlackMatrix());
        ResultPoint[] resultPoints = null;
        try {
            detectorResult = detector.detect(false);
            resultPoints = detectorResult.getPoints();
            decoderResult = new Decoder().decode(detectorResult);
            // Both saved exceptions are cleared on success so the retry block below is skipped
            // cleanly.
            formatException = null;
            notFoundException = null;
        } catch (NotFoundException e) {
            notFoundException = e;
            formatException = null;
        } catch (FormatException e) {
            formatException = e;
            notFoundException = null;
        }
        // Retry with the mirrored symbol; report the first failure if both attempts fail
        if (decoderResult == null) {
            try {
                detectorResult = detector.detect(true);
                // Overwrites any points from a first attempt whose detection succeeded but whose
                // decode failed, so the callback and Result see this attempt's points.
                resultPoints = detectorResult.getPoints();
                decoderResult = new Decoder().decode(detectorResult);
            } catch (NotFoundException e) {
                if (notFoundException != null) {
                    throw notFoundException;
                } else if (formatException != null) {
                    throw formatException;
                } else {
                    throw e;
                }
            } catch (FormatException e) {
                if (notFoundException != null) {
                    throw notFoundException;
                } else if (formatException != null) {
                    throw formatException;
                } else {
                    throw e;
                }
            }
        }
        if (map != null) {
            // The hint value is cast to ResultPointCallback, so any other object stored under this
            // key throws ClassCastException here.
            ResultPointCallback resultPointCallback = (ResultPointCallback) map.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
            if (resultPointCallback != null) {
                for (ResultPoint resultPoint : resultPoints) {
                    resultPointCallback.foundPossibleResultPoint(resultPoint);
                }
            }
        }
        // The Result is timestamped with the wall-clock time at which decoding finished.
        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), decoderResult.getNumBits(), resultPoints, com.google.zxing.BarcodeFormat.AZTEC, System.currentTimeMillis());
        List<byte[]> byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    /**
     * Left empty because decode keeps everything in locals.
     */
    @Override
    public void reset() {
    }
}
