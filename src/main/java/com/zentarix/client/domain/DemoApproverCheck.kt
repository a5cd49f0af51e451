package com.zentarix.client.domain

import com.zentarix.client.common.BiometricApprover

/** The approver under the name the start screen and group screens use. */
typealias DemoApproverCheck = BiometricApprover
