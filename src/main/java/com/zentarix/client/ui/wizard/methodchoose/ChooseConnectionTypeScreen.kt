/*
 * Draws the screen where the user chooses between a wired and a wireless camera connection.
 * ChooseConnectionTypeScreen wraps the body in a Scaffold whose top bar and button contents come
 * from ChooseConnectionTypeSingletons. The body stacks, from top to bottom, a swipeable two-image
 * pager, a dot indicator tied to the same pager state, a description text and two side-by-side
 * buttons. Apart from the pager position, no state is kept, and both clicks go straight to the
 * caller's lambdas.
 */
package com.zentarix.client.ui.wizard.methodchoose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.google.accompanist.pager.rememberPagerState
import com.zentarix.client.DrawableIds
import com.zentarix.client.StringIds
import com.zentarix.client.common.ui.components.ZentarixOutlinedButton
import com.zentarix.client.common.ui.components.ZentarixButton
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.states.stateBody

@Composable
fun ChooseConnectionTypeScreen(
    onWiredConnectionClick: () -> Unit,
    onWirelessConnectionClick: () -> Unit
) = Scaffold(
    topBar = ChooseConnectionTypeSingletons.topBar,
    content = {
        ChooseConnectionTypeBody(
            onWiredConnectionClick = onWiredConnectionClick,
            onWirelessConnectionClick = onWirelessConnectionClick,
            modifier = Modifier.padding(it)
        )
    }
)

@OptIn(ExperimentalPagerApi::class)
@Composable
private fun ChooseConnectionTypeBody(
    onWiredConnectionClick: () -> Unit,
    onWirelessConnectionClick: () -> Unit,
    modifier: Modifier = Modifier
) = Column(
    modifier = modifier.stateBody()
        .padding(vertical = 24.dp),
    horizontalAlignment = Alignment.CenterHorizontally
) {
    // One pagerState drives both HorizontalPager and HorizontalPagerIndicator, so the dots follow
    // swipes. rememberPagerState keeps the current page across recompositions.
    val pagerState = rememberPagerState()
    // The pager's page count is this list's size, so adding a painter here adds both a page and a
    // dot with no other change.
    val imageList = listOf(
        painterResource(DrawableIds.img_android_phone_choose_cable),
        painterResource(DrawableIds.img_camera_choose_cable)
    )
    // This spacer and the one below the text each take weight(1f), so they split the leftover
    // height equally. That centres the pager, indicator and text between the top of the body and
    // the button row.
    Spacer(Modifier.weight(1f))
    // Each page shows the painter at its index. A 400 dp width with aspect ratio 1.31 asks for
    // about 305 dp of height (400 / 1.31). If the screen caps the width, the height follows the
    // same ratio.
    HorizontalPager(
        count = imageList.size,
        modifier = Modifier.fillMaxWidth(),
        state = pagerState,
        itemSpacing = 16.dp,
        contentPadding = PaddingValues(horizontal = 16.dp)
    ) { page ->
        Image(
            painter = imageList[page],
            contentDescription = null,
            modifier = Modifier
                .width(400.dp)
                .aspectRatio(1.31f)
        )
    }
    Spacer(Modifier.height(16.dp))
    HorizontalPagerIndicator(
        pagerState = pagerState,
        activeColor = AppTheme.colors.text,
        indicatorWidth = 8.dp,
        indicatorHeight = 8.dp,
        spacing = 6.dp
    )
    Spacer(Modifier.height(16.dp))
    Text(
        modifier = Modifier
            .padding(horizontal = 16.dp),
        text = stringResource(StringIds.choose_connection_type_description),
        textAlign = TextAlign.Center,
        style = AppTheme.typography.body2
    )
    Spacer(Modifier.weight(1f))
    Row(
        modifier = Modifier.padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Both buttons take weight(1f), so the Row splits its width equally after the 8 dp gap.
        // The wired choice is the filled button, and the wireless choice is the outlined one.
        ZentarixButton(
            onClick = onWiredConnectionClick,
            modifier = Modifier.weight(1f),
            content = ChooseConnectionTypeSingletons.primaryButtonContent
        )
        ZentarixOutlinedButton(
            onClick = onWirelessConnectionClick,
            modifier = Modifier.weight(1f),
            content = ChooseConnectionTypeSingletons.outlinedButtonContent
        )
    }
}
