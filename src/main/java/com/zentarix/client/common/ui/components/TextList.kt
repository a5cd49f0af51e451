package com.zentarix.client.common.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.material.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.text.TextStyle

/**
 * Shows [itemCount] rows in a column, each row made of a marker followed by an item.
 */
fun TextList(
    itemCount: Int,
    markerContent: (RowScope, Int, Composer, Int) -> Unit,
    itemContent: (RowScope, Int, Composer, Int) -> Unit,
    modifier: Modifier?,
    verticalArrangement: Arrangement.Vertical?,
    horizontalArrangement: Arrangement.Horizontal?,
    textStyle: TextStyle?,
    composer: Composer,
    changed: Int,
    defaults: Int,
) {
    // Three bits per parameter tell whether it changed since the last composition
    var dirty = changed
    val restartComposer = composer.o(-1374734807)
    // Bit n of defaults marks parameter n as omitted. An omitted parameter's slot is set to 6
    // without calling N on it.
    if ((defaults and 1) != 0) {
        dirty = changed or 6
    } else if ((changed and 0xe) == 0) {
        dirty = (if (restartComposer.i(itemCount)) 4 else 2) or changed
    }
    if ((defaults and 2) != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x70) == 0) {
        dirty = dirty or (if (restartComposer.N(markerContent)) 32 else 16)
    }
    if ((defaults and 4) != 0) {
        dirty = dirty or 0x180
    } else if ((changed and 0x380) == 0) {
        dirty = dirty or (if (restartComposer.N(itemContent)) 256 else 128)
    }
    val modifierDefault = defaults and 8
    var currentModifier = modifier
    if (modifierDefault != 0) {
        dirty = dirty or 0xc00
    } else if ((changed and 0x1c00) == 0) {
        dirty = dirty or (if (restartComposer.N(modifier)) 2048 else 1024)
    }
    val verticalDefault = defaults and 0x10
    var currentVertical = verticalArrangement
    if (verticalDefault != 0) {
        dirty = dirty or 0x6000
    } else if ((changed and 0xe000) == 0) {
        dirty = dirty or (if (restartComposer.N(verticalArrangement)) 16384 else 8192)
    }
    val horizontalDefault = defaults and 0x20
    var currentHorizontal = horizontalArrangement
    if (horizontalDefault != 0) {
        dirty = dirty or 0x30000
    } else if ((changed and 0x70000) == 0) {
        dirty = dirty or (if (restartComposer.N(horizontalArrangement)) 131072 else 65536)
    }
    var currentTextStyle = textStyle
    if ((changed and 0x380000) == 0) {
        // An omitted textStyle gets bit 19 (524288) without calling N. Its slot bits are cleared
        // again once the default has been read.
        dirty = dirty or (if ((defaults and 0x40) == 0 && restartComposer.N(textStyle)) 1048576 else 524288)
    }
    // This tests bit 0 and the low and high bit of each slot. Every slot must hold 2 or 6, and bit
    // 0 must be clear. Seven slots at 2 give 0x92492 = 599186, and any slot at 4 fails the test.
    if ((dirty and 0x2db6db) == 599186 && restartComposer.r()) {
        restartComposer.y()
    } else {
        restartComposer.n()
        // Bit 0 is set by the restart lambda below. This path does not resolve defaults, so the
        // values passed in must already be resolved.
        if ((changed and 1) != 0 && !restartComposer.C()) {
            restartComposer.y()
            if ((defaults and 0x40) != 0) {
                dirty = dirty and 0x380000.inv()
            }
        } else {
            // Omitted parameters are replaced only on this path. The restart lambda passes these
            // resolved values back.
            if (modifierDefault != 0) {
                currentModifier = Modifier.b_5
            }
            if (verticalDefault != 0) {
                currentVertical = Arrangement.a.f()
            }
            if (horizontalDefault != 0) {
                currentHorizontal = Arrangement.a.e()
            }
            if ((defaults and 0x40) != 0) {
                currentTextStyle = restartComposer.z(TextKt.d())
                dirty = dirty and 0x380000.inv()
            }
        }
        restartComposer.M()
        if (ComposerKt.O()) {
            ComposerKt.Z(-1374734807, dirty, -1, "com.zentarix.client.common.ui.components.TextList (TextList.kt:13)")
        }
        // Shifting by 9 moves modifier (bits 10-12) to slot 0 and verticalArrangement (bits 13-15)
        // to slot 1.
        val shifted = dirty shr 9
        val columnChanged = (shifted and 0x70) or (shifted and 0xe)
        restartComposer.e(-483455358)
        val horizontalAlignment = Alignment.a.i()
        // A further shift by 3 brings verticalArrangement's bits into slot 0 for ColumnKt.a.
        val policyShift = columnChanged shr 3
        val measurePolicy = ColumnKt.a(currentVertical, horizontalAlignment, restartComposer,
            (policyShift and 0x70) or (policyShift and 0xe))
        restartComposer.e(-1323940314)
        val density = restartComposer.z(CompositionLocalsKt.e())
        val layoutDirection = restartComposer.z(CompositionLocalsKt.j())
        val viewConfiguration = restartComposer.z(CompositionLocalsKt.o())
        val nodeCompanion = ComposeUiNode.d_4
        val nodeFactory = nodeCompanion.a()
        val materialized = LayoutKt.b(currentModifier)
        val nodeChanged = ((((columnChanged shl 3) and 0x70) shl 9) and 0x1c00) or 6
        if (restartComposer.t() !is Applier<*>) {
            ComposablesKt.c()
        }
        restartComposer.q()
        if (restartComposer.l()) {
            restartComposer.G(nodeFactory)
        } else {
            restartComposer.D()
        }
        restartComposer.s()
        val updater = Updater.a(restartComposer)
        Updater.c(updater, measurePolicy, nodeCompanion.d())
        Updater.c(updater, density, nodeCompanion.b())
        Updater.c(updater, layoutDirection, nodeCompanion.c())
        Updater.c(updater, viewConfiguration, nodeCompanion.f())
        restartComposer.h()
        materialized.invoke(SkippableUpdater.a(SkippableUpdater.b(restartComposer)), restartComposer, (nodeChanged shr 3) and 0x70)
        restartComposer.e(2058660585)
        restartComposer.e(-1163856341)
        if ((((nodeChanged shr 9) and 0xe) and 0xb) == 2 && restartComposer.r()) {
            restartComposer.y()
        } else {
            val columnScope = ColumnScopeInstance.a
            val rowArrangement = currentHorizontal
            // This is a val copy, so the lambda keeps the bits of this pass.
            val outerDirty = dirty
            // One row per index: the marker followed by the item
            val listContent: (Composer, Int) -> Unit = { itemsComposer: Composer, itemsChanged: Int ->
                if ((itemsChanged and 0xb) == 2 && itemsComposer.r()) {
                    itemsComposer.y()
                } else {
                    if (ComposerKt.O()) {
                        ComposerKt.Z(1571118096, itemsChanged, -1, "com.zentarix.client.common.ui.components.TextList.<anonymous>.<anonymous> (TextList.kt:26)")
                    }
                    // A zero or negative itemCount gives an empty range and no rows. The marker
                    // and the item share each index.
                    for (index in 0 until itemCount) {
                        // horizontalArrangement's bits 16-18 land in slot 1. For example, 131072
                        // becomes 0x20, and then 4 after the shift by 3.
                        val rowChanged = (outerDirty shr 12) and 0x70
                        itemsComposer.e(693286680)
                        val rowModifier = Modifier.b_5
                        val verticalAlignment = Alignment.a.j()
                        val rowPolicyShift = rowChanged shr 3
                        val rowMeasurePolicy = RowKt.a(rowArrangement, verticalAlignment, itemsComposer,
                            (rowPolicyShift and 0x70) or (rowPolicyShift and 0xe))
                        itemsComposer.e(-1323940314)
                        val rowDensity = itemsComposer.z(CompositionLocalsKt.e())
                        val rowLayoutDirection = itemsComposer.z(CompositionLocalsKt.j())
                        val rowViewConfiguration = itemsComposer.z(CompositionLocalsKt.o())
                        val rowNodeCompanion = ComposeUiNode.d_4
                        val rowNodeFactory = rowNodeCompanion.a()
                        val rowMaterialized = LayoutKt.b(rowModifier)
                        val rowNodeChanged = ((((rowChanged shl 3) and 0x70) shl 9) and 0x1c00) or 6
                        if (itemsComposer.t() !is Applier<*>) {
                            ComposablesKt.c()
                        }
                        itemsComposer.q()
                        if (itemsComposer.l()) {
                            itemsComposer.G(rowNodeFactory)
                        } else {
                            itemsComposer.D()
                        }
                        itemsComposer.s()
                        val rowUpdater = Updater.a(itemsComposer)
                        Updater.c(rowUpdater, rowMeasurePolicy, rowNodeCompanion.d())
                        Updater.c(rowUpdater, rowDensity, rowNodeCompanion.b())
                        Updater.c(rowUpdater, rowLayoutDirection, rowNodeCompanion.c())
                        Updater.c(rowUpdater, rowViewConfiguration, rowNodeCompanion.f())
                        itemsComposer.h()
                        rowMaterialized.invoke(SkippableUpdater.a(SkippableUpdater.b(itemsComposer)), itemsComposer, (rowNodeChanged shr 3) and 0x70)
                        itemsComposer.e(2058660585)
                        itemsComposer.e(-678309503)
                        if ((((rowNodeChanged shr 9) and 0xe) and 0xb) == 2 && itemsComposer.r()) {
                            itemsComposer.y()
                        } else {
                            val rowScope = RowScopeInstance.a
                            // This evaluates to 6 for any rowChanged. It is the RowScope slot
                            // value given to both lambdas.
                            val scopeChanged = ((((rowChanged shr 6) and 0x70) or 6) and 0xe)
                            // markerContent's bits move from slot 1 up to slot 2, the slot after
                            // its RowScope and index arguments. itemContent's bits already sit in
                            // slot 2.
                            markerContent.invoke(rowScope, index, itemsComposer, ((outerDirty shl 3) and 0x380) or scopeChanged)
                            itemContent.invoke(rowScope, index, itemsComposer, scopeChanged or (outerDirty and 0x380))
                        }
                        itemsComposer.K()
                        itemsComposer.K()
                        itemsComposer.L()
                        itemsComposer.K()
                        itemsComposer.K()
                    }
                    if (ComposerKt.O()) {
                        ComposerKt.Y()
                    }
                }
            }
            // The key 1571118096 matches the trace key inside listContent. textStyle's bits 19-21
            // shift down to slot 0, and 0x30 fills the content slot.
            @Suppress("UNCHECKED_CAST")
            TextKt.a(currentTextStyle, t.c_2.b(restartComposer, 1571118096, true, listContent) as (Composer, Int) -> Unit,
                restartComposer, ((dirty shr 18) and 0xe) or 0x30)
        }
        restartComposer.K()
        restartComposer.K()
        restartComposer.L()
        restartComposer.K()
        restartComposer.K()
        if (ComposerKt.O()) {
            ComposerKt.Y()
        }
    }
    val finalHorizontal = currentHorizontal
    val finalTextStyle = currentTextStyle
    // When v() returns a scope, the lambda runs TextList again with the resolved values and bit 0
    // set. Bit 0 lies inside the 0x2db6db mask, so the y() branch is not taken on that run.
    val scope = restartComposer.v()
    if (scope != null) {
        val finalModifier = currentModifier
        val finalVertical = currentVertical
        scope.a { nextComposer: Composer, _: Int ->
            TextList(itemCount, markerContent, itemContent, finalModifier, finalVertical, finalHorizontal,
                finalTextStyle, nextComposer, changed or 1, defaults)
        }
    }
}
