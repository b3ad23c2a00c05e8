package reactions;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a like (reaction) on a post: whether it is set or removed.
 */
public class ReactionRequest {

    /**
     * Sent as {"status": true} to set the like and false to remove it.
     */
    @SerializedName("status")
    private boolean status;

    public ReactionRequest(boolean status) {
        this.status = status;
    }

    public boolean getStatus() {
        return status;
    }
}
