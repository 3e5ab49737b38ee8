package com.github.kr328.clash

/** A signed-in portal account: the session id the portal gave and the account name. */
data class PortalSession(val id: String, val name: String)
