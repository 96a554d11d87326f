/*
 * Process-wide holder for a token, a user id and a local user id; every field stays null until
 * set, and VideoCallManager reads the local user id as the caller id of outgoing calls.
 */
package cn.drabenor.glassmanager.videocall;

public class VideoInfo {
    private String token;
    private String userId;
    private String localUserId;
    private static VideoInfo mSharedInstance = new VideoInfo();

    public static VideoInfo getInstance() {
        return mSharedInstance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLocalUserId() {
        return localUserId;
    }

    public void setLocalUserId(String localUserId) {
        this.localUserId = localUserId;
    }

    @Override
    public String toString() {
        // Prints the token in full along with both ids.
        return "VideoInfo{" +
                "token='" + token + '\'' +
                ", userId='" + userId + '\'' +
                ", localUserId='" + localUserId + '\'' +
                '}';
    }
}
