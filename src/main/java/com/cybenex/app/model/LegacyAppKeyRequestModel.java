package com.cybenex.app.model;

/**
 * Body of the legacy app key lookup. No member of it is read or set by the app yet.
 */
public class LegacyAppKeyRequestModel {
}
