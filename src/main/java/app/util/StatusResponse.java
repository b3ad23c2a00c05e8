package app.util;

import serialization.JsonKey;

public class StatusResponse {

    /**
     * Bound to the JSON "status" key; there is no getter, so it is only ever written.
     */
    @JsonKey("status")
    private boolean status;

    public void setStatus(boolean flag){
        this.status = flag;
    }

}
