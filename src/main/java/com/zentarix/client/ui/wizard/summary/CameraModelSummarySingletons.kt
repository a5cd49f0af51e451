package com.zentarix.client.ui.wizard.summary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import com.zentarix.client.StringIds
import com.zentarix.client.ViewIds
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixButtonDefaults

// Composable lambda singletons used by the camera model summary screen.
object CameraModelSummarySingletons {
  /**
   * The first argument is the key that identifies this lambda's group in composition, and each
   * singleton uses its own key. False means the lambda is not tracked for later updates.
   */
  val lambda1: (Composer, Int) -> Unit = composableLambdaInstance(
      1753163561, false, { composer: Composer, i: Int ->
    if ((i and 0x0000000b) == 0x00000002 && composer.skipping) {
      // Skipping is allowed only when the change flags in i match the unchanged pattern and the
      // composer permits it. For example, i = 2 gives 2 and 0xb = 2, so it may skip, while i = 3
      // forces a rerun.
      composer.skipToGroupEnd()
      return@composableLambdaInstance
    }
    // The start and end calls are guarded by the same check. The skip path returns before any
    // start, so no end is owed there.
    if (isTraceInProgress()) {
      traceEventStart(
          1753163561,
          i, -1,
          "com.zentarix.client.ui.wizard.summary.ComposableSingletons\$CameraModelSummaryScreenKt.lambda-1.<anonymous> (CameraModelSummaryScreen.kt:37)"
      )
    }
    // The final 1 marks the first argument as defaulted, so the null gives way to the app bar's
    // own default.
    CameraModelSummaryTopAppBar(
        null, composer, 0, 1
    )
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }) as (Composer, Int) -> Unit

  val lambda2: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
      592738776, false, { rowScope: RowScope, composer: Composer, i: Int ->
    if ((i and 0x00000051) == 0x00000010 && composer.skipping) {
      // Row content uses a wider mask: i = 0x10 matches and may skip, while 0x11 or any 0x40 bit
      // forces the body to run.
      composer.skipToGroupEnd()
      return@composableLambdaInstance
    }
    if (isTraceInProgress()) {
      traceEventStart(
          592738776,
          i, -1,
          "com.zentarix.client.ui.wizard.summary.ComposableSingletons\$CameraModelSummaryScreenKt.lambda-2.<anonymous> (CameraModelSummaryScreen.kt:55)"
      )
    }
    // The trailing 8 marks tint as defaulted, so Color.Unspecified here yields to Icon's default
    // tint.
    Icon(
        painter = painterResource(
            ViewIds.summaryFirstActionIcon,
            composer,
            0
        ),
        contentDescription = null,
        modifier = Modifier.size(ZentarixButtonDefaults.iconSize),
        tint = Color.Unspecified,
        composer, 56, 8
    )
    Spacer(
        Modifier.width(ZentarixButtonDefaults.iconSpacing),
        composer, 0
    )
    // The last mask, 65534, marks every parameter after text as defaulted, so these nulls and
    // Unspecified values give way to Text's own defaults.
    Text(
        text = stringResource(StringIds.summaryFirstActionText, composer, 0),
        modifier = null,
        color = Color.Unspecified,
        fontSize = TextUnit.Unspecified,
        fontStyle = null,
        fontWeight = null,
        fontFamily = null,
        letterSpacing = TextUnit.Unspecified,
        textDecoration = null,
        textAlign = null,
        lineHeight = TextUnit.Unspecified,
        overflow = TextOverflow.Clip,
        softWrap = false,
        maxLines = 0,
        onTextLayout = null,
        style = null,
        composer,
        0,
        0,
        65534
    )
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }) as (RowScope, Composer, Int) -> Unit

  val lambda3: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
      -1159427697, false, { rowScope: RowScope, composer: Composer, i: Int ->
    if ((i and 0x00000051) == 0x00000010 && composer.skipping) {
      composer.skipToGroupEnd()
      return@composableLambdaInstance
    }
    if (isTraceInProgress()) {
      traceEventStart(
          -1159427697,
          i, -1,
          "com.zentarix.client.ui.wizard.summary.ComposableSingletons\$CameraModelSummaryScreenKt.lambda-3.<anonymous> (CameraModelSummaryScreen.kt:70)"
      )
    }
    Icon(
        painter = painterResource(
            ViewIds.summarySecondActionIcon,
            composer,
            0
        ),
        contentDescription = null,
        modifier = Modifier.size(ZentarixButtonDefaults.iconSize),
        tint = Color.Unspecified,
        composer, 56, 8
    )
    Spacer(
        Modifier.width(ZentarixButtonDefaults.iconSpacing),
        composer, 0
    )
    Text(
        text = stringResource(StringIds.summarySecondActionText, composer, 0),
        modifier = null,
        color = Color.Unspecified,
        fontSize = TextUnit.Unspecified,
        fontStyle = null,
        fontWeight = null,
        fontFamily = null,
        letterSpacing = TextUnit.Unspecified,
        textDecoration = null,
        textAlign = null,
        lineHeight = TextUnit.Unspecified,
        overflow = TextOverflow.Clip,
        softWrap = false,
        maxLines = 0,
        onTextLayout = null,
        style = null,
        composer,
        0,
        0,
        65534
    )
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }) as (RowScope, Composer, Int) -> Unit

  val lambda4: (Composer, Int) -> Unit = composableLambdaInstance(
      -705411659, false, { composer: Composer, i: Int ->
    if ((i and 0x0000000b) == 0x00000002 && composer.skipping) {
      composer.skipToGroupEnd()
      return@composableLambdaInstance
    }
    if (isTraceInProgress()) {
      traceEventStart(
          -705411659,
          i, -1,
          "com.zentarix.client.ui.wizard.summary.ComposableSingletons\$CameraModelSummaryScreenKt.lambda-4.<anonymous> (CameraModelSummaryScreen.kt:91)"
      )
    }
    // This renders the same content as lambda1 under its own key, so each call site keeps a
    // distinct group.
    CameraModelSummaryTopAppBar(
        null, composer, 0, 1
    )
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }) as (Composer, Int) -> Unit

  val lambda5: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
      -1107208412, false, { rowScope: RowScope, composer: Composer, i: Int ->
    if ((i and 0x00000051) == 0x00000010 && composer.skipping) {
      composer.skipToGroupEnd()
      return@composableLambdaInstance
    }
    if (isTraceInProgress()) {
      traceEventStart(
          -1107208412,
          i, -1,
          "com.zentarix.client.ui.wizard.summary.ComposableSingletons\$CameraModelSummaryScreenKt.lambda-5.<anonymous> (CameraModelSummaryScreen.kt:103)"
      )
    }
    // Unlike the other two action rows, this one shows only text, with no icon or spacer.
    Text(
        text = stringResource(StringIds.summaryThirdActionText, composer, 0),
        modifier = null,
        color = Color.Unspecified,
        fontSize = TextUnit.Unspecified,
        fontStyle = null,
        fontWeight = null,
        fontFamily = null,
        letterSpacing = TextUnit.Unspecified,
        textDecoration = null,
        textAlign = null,
        lineHeight = TextUnit.Unspecified,
        overflow = TextOverflow.Clip,
        softWrap = false,
        maxLines = 0,
        onTextLayout = null,
        style = null,
        composer,
        0,
        0,
        65534
    )
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }) as (RowScope, Composer, Int) -> Unit

  val lambda6: (Composer, Int) -> Unit = composableLambdaInstance(
      -1725777221, false, { composer: Composer, i: Int ->
    if ((i and 0x0000000b) == 0x00000002 && composer.skipping) {
      composer.skipToGroupEnd()
      return@composableLambdaInstance
    }
    if (isTraceInProgress()) {
      traceEventStart(
          -1725777221,
          i, -1,
          "com.zentarix.client.ui.wizard.summary.ComposableSingletons\$CameraModelSummaryScreenKt.lambda-6.<anonymous> (CameraModelSummaryScreen.kt:117)"
      )
    }
    // The final 2 marks the second argument as defaulted, so only the title string is supplied.
    AppBarTitleText(
        stringResource(StringIds.summaryTitle, composer, 0),
        null,
        composer,
        0,
        2
    )
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }) as (Composer, Int) -> Unit

  val lambda7: (Composer, Int) -> Unit = composableLambdaInstance(
      -1299222723, false, { composer: Composer, i: Int ->
    if ((i and 0x0000000b) == 0x00000002 && composer.skipping) {
      composer.skipToGroupEnd()
      return@composableLambdaInstance
    }
    if (isTraceInProgress()) {
      traceEventStart(
          -1299222723,
          i, -1,
          "com.zentarix.client.ui.wizard.summary.ComposableSingletons\$CameraModelSummaryScreenKt.lambda-7.<anonymous> (CameraModelSummaryScreen.kt:120)"
      )
    }
    // The final 1 marks the first argument as defaulted, so the null gives way to the button's
    // default.
    AppBarBackIconButton(
        null,
        composer,
        0,
        1
    )
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }) as (Composer, Int) -> Unit
}
