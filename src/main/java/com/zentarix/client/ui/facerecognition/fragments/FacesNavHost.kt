/*
 * Navigation host fragment for the face-recognition screens, with nothing added.
 */
package com.zentarix.client.ui.facerecognition.fragments

import androidx.navigation.fragment.NavHostFragment

class FacesNavHost : NavHostFragment()
