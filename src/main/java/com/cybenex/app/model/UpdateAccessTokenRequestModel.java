package com.cybenex.app.model;

/**
 * Body of the legacy access token update. No member of it is read or set by the app yet.
 */
public class UpdateAccessTokenRequestModel {
}
