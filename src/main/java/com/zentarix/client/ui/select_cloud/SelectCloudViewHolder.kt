package com.zentarix.client.ui.select_cloud

/** The cloud row the adapter binds is the app's own cloud holder (name, id prefix, host, selection mark). */
typealias SelectCloudViewHolder = app.cloud.CloudViewHolder
