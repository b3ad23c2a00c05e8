package com.cybenex.app.model;

/**
 * Answer of the legacy access token update. No member of it is read or set by the app yet.
 */
public class UpdateAccessTokenResponseModel {
}
