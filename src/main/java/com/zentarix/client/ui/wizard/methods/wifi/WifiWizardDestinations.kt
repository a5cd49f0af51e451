/*
 * Supplies home navigation as an ActionOnlyNavDirections, which carries only the action id and no
 * arguments.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zentarix.client.R

public class WifiWizardDestinations {
  companion object {
    public fun getHomeAction(): NavDirections = ActionOnlyNavDirections(R.id.action_home)
  }
}
