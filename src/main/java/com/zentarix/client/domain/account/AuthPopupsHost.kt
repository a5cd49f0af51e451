package com.zentarix.client.domain.account

import app.api.LoginDataRepository

/**
 * The sign-in data the faces screens wait for, as their route binding holds it: the after-login
 * data repository under the name those screens use.
 */
class AuthPopupsHost(repository: LoginDataRepository) : LoginDataRepository by repository
