/*
 * Screen that lists clouds, lets the user pick one, stores the pick in userDataCache and closes
 * with RESULT_OK. Each onStart fetches the customer clouds through the network SDK. On success,
 * updateCloudList merges them with a built-in default cloud and the cached one and hands them to
 * SelectCloudAdapter; on failure, a non-cancelable dialog offers retry or closing. The default
 * cloud is stored as null, and updateCloudList maps null back to the default id, so the two sides
 * stay in step.
 */
package com.zentarix.client.ui.select_cloud

import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import com.zentarix.client.ResourceIds
import com.zentarix.client.ViewIds
import com.zentarix.client.di.createZentarixNetworkSdk as createNetworkSdk
import com.zentarix.client.model.ApiServerUrls
import com.zentarix.client.ui.ToolbarActivity
import com.zentarix.client.utility.AppUtils
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.CloudInfo
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import androidx.appcompat.content.res.AppCompatResources
import app.ui.binding.CloudListBinding
import dialog.AlertDialogBuilder

class SelectCloudController :
    ToolbarActivity(),
    SelectCloudAdapter.OnCloudSelectedListener {

    companion object {

        // Облако по умолчанию, адрес берётся из API_SERVER_DEFAULT_URL без схемы
        private val APP_DEFAULT_CLOUD = ApiServerUrls.API_SERVER_DEFAULT_URL
            .trim()
            .removePrefix("http://")
            .removePrefix("https://")
            .let { url -> CloudInfo(id = "APP DEFAULT CLOUD", api4Host = url, api5Host = url) }
    }

    private lateinit var binding: CloudListBinding

    // region Activity lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CloudListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViews()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back to the screen fetches the list again.
        loadCustomerClouds()
    }

    // endregion

    // region OnCloudSelectedListener

    override fun onCloudSelected(cloudInfo: CloudInfo) {
        // Picking the default clears the cache to null rather than storing the marker cloud.
        userDataCache.cloudInfo = cloudInfo.takeIf { it.id != "APP DEFAULT CLOUD" }
        setResult(RESULT_OK)
        finish()
    }

    // endregion

    override fun requiresLogin(): Boolean = false
    fun initEmptyState() {}

    private fun setupViews() {

        AppUtils.ScreenOrientation.forceLandscape(this)
        AppUtils.ScreenOrientation.forcePortrait(this)

        setupToolbar()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(ResourceIds.servers_dialog_title)

        // The adapter is created once here, and updateCloudList reads it back by cast.
        binding.cloudRecycler.adapter = SelectCloudAdapter(this)

        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)

        AppCompatResources.getDrawable(this, ViewIds.listDivider)?.let {
            itemDecoration.setDrawable(it)
        }

        binding.cloudRecycler.addItemDecoration(itemDecoration)
    }

    private fun loadCustomerClouds() {
        val customerClouds = createNetworkSdk().customerClouds

        createDialogResult<List<CloudInfo>>()
            .setCallback(object : CallStatusListener<List<CloudInfo>> {
                override fun onChanged(
                    call: NetworkCall<List<CloudInfo>>?,
                    status: CallStatusListener.CallStatus,
                    data: List<CloudInfo>?,
                    error: NetworkError?,
                ) {
                    when {
                        // A success with null data still shows the default and cached clouds, and
                        // any status other than these two is ignored.
                        status == CallStatusListener.CallStatus.SUCCEEDED -> updateCloudList(data ?: emptyList())
                        status == CallStatusListener.CallStatus.FAILED -> {
                            // Retry calls loadCustomerClouds again with a fresh call, and cancel
                            // closes the screen; setCancelable(false) leaves those two buttons as
                            // the only way out.
                            AlertDialogBuilder(this@SelectCloudController)
                                .setTitle(ResourceIds.app_name)
                                .setMessage(ResourceIds.caption_failed_to_load_cloud)
                                .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }
                                .setPositiveButton(ResourceIds.label_button_retry) { _, _ -> loadCustomerClouds() }
                                .setCancelable(false)
                                .show()
                        }
                    }
                }
            })
            .enqueue(customerClouds)
    }

    /**
     * Список облаков формируем на клиенте:
     * 1. Добавим APP DEFAULT CLOUD, если такового нет
     * 2. Добавим локально сохраненное облако, если его не было в списке
     * 3. Найдем ранее выбранное облако и выделим его
     */
    private fun updateCloudList(clouds: List<CloudInfo>) {
        val selectedCloud = userDataCache.cloudInfo
        // The set keeps insertion order and drops entries equal to one already added, keeping the
        // first. Because sortedBy is stable, ties in idPrefix keep that order.
        val cloudList = buildSet<CloudInfo> {
            add(APP_DEFAULT_CLOUD)
            addAll(clouds)
            selectedCloud?.let(::add)
        }.sortedBy { it.idPrefix }

        val adapter = binding.cloudRecycler.adapter as SelectCloudAdapter
        adapter.submitList(cloudList)
        // setSelectedId looks in the adapter's currentList, so it only marks a row that the list
        // already holds.
        adapter.setSelectedId(selectedCloud?.id ?: "APP DEFAULT CLOUD")
    }
}
