package com.zentarix.client.services.firebase.fcm;

/** Empty class kept in the FCM package. */
public final class FcmEmptyHolderI {
}
