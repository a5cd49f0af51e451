package com.zentarix.client.utility

/**
 * Helper the calling receiver hands to the ringing CallingService together with the cameras; the
 * service reads none of its members yet. Registered once in Koin (UtilityDefinition).
 */
class UtilityHelper
