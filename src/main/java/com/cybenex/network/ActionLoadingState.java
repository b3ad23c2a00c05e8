package com.cybenex.network;

/**
 * Progress of the channel actions of a social channel screen: loading the channel details and
 * subscribing (joining) it.
 */
public enum ActionLoadingState {
    /**
     * Each STARTED value is paired with the COMPLETED value of the same action.
     */
    LOADING_STARTED_GET_CHANNEL_DETAILS,
    LOADING_COMPLETED_GET_CHANNEL_DETAILS,
    LOADING_STARTED_SUBSCRIBE_CHANNEL,
    LOADING_COMPLETED_SUBSCRIBE_CHANNEL
}
