package approvers

import app.api.LoginDataRepository

/** Holds the login data repository whose after-login data carries the account's approvals. */
class ApprovalsStore(val loginDataRepository: LoginDataRepository)
