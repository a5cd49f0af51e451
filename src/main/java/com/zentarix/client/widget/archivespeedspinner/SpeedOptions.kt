/*
 * Maps list rows to power-of-two speeds. Labels cover 1, 2, 4, 8 and 16, index i means speed 2^i,
 * and toIndex reverses this with log2.
 */
package com.zentarix.client.widget.archivespeedspinner

import android.content.Context
import com.zentarix.client.R
import kotlin.math.log2
import kotlin.math.pow

internal object SpeedOptions {
    fun getSpeedLabels(ctx: Context): List<String> {
        return generateSequence(1) { it * 2 }
            .takeWhile { it <= 16 }
            .map { n -> ctx.getString(R.string.archiveSpeedSpinnerOption2, n) }
            .toList()
    }

    fun toSpeed(idx: Int): Int {
        return 2.0.pow(idx).toInt()
    }

    fun toIndex(speed: Int): Int {
        // Speeds that are not powers of two round down, e.g. 6 gives index 2, which is speed 4.
        return log2(speed.toFloat()).toInt()
    }
}
