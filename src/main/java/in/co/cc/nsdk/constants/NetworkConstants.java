/*
 * Holds the server endpoints the SDK talks to and a few error codes. The base addresses are
 * mutable statics, and the URL enum supplies relative paths, each tagged with an identifier.
 */
package in.co.cc.nsdk.constants;

public class NetworkConstants {

    /**
     * Not final, so it can be repointed at runtime. URL paths start with a slash and this base has
     * none at the end, so joining them gives a single separator.
     */
    public static String BASE_URL = "http://api-dev.example/api/v1";


    public static String BASE_URL_V2 = "http://203.0.113.10/api/v2";

    /**
     * Ends in a question mark, so query parameters can be appended directly.
     */
    public static String INSTALL_REFERRER_BASE_URL = "http://install-tracking.example/ContentAPI/App.asmx/AppInstallTracking?";

    /**
     * Several constants share a path, such as the two user-profile entries, so only the id (always
     * the constant's own name) tells them apart.
     */
    public enum URL{
        AUTH_CREATE("AUTH_CREATE" , "/users"),
        AUTH_LOGIN("AUTH_LOGIN" , "/auth/login"),
        GET_USER_PROFILE("GET_USER_PROFILE" , "/users/_self"),
        UPDATE_USER_PROFILE("UPDATE_USER_PROFILE", "/users/_self"),
        UPDATE_APP_ATTRIBUTES("UPDATE_APP_ATTRIBUTES" , "/apps/_self"),
        GET_APP_ATTRIBUTES("GET_APP_ATTRIBUTES", "/apps/_self"),
        DELETE_APP_ATTRIBUTES("DELETE_APP_ATTRIBUTES", "/apps"),
        GET_NOTIFICATIONS("GET_NOTIFICATIONS", "/notifications"),
        POST_NOTIFICATIONS("POST_NOTIFICATIONS", "/notifications"),
        ENABLE_NOTIFICATIONS("ENABLE_NOTIFICATIONS", "/notifications/enable"),
        DISABLE_NOTIFICATIONS("DISABLE_NOTIFICATIONS", "/notifications/disable"),
        /**
         * The $1 token is left as is by this enum.
         */
        SUBSCRIBE_TOPIC("SUBSCRIBE_TOPIC", "/notifications/topics/$1/subscribe"),
        UNSUBSCRIBE_TOPIC("UNSUBSCRIBE_TOPIC", "/notifications/topics/$1/unsubscribe"),
        REFRESH_ACCESS_TOKEN("REFRESH_ACCESS_TOKEN", "/auth/token"),
        EVENT_POST("EVENT_POST", "/events"),
        LIFE_CYCLE_EVENTS("LIFE_CYCLE_EVENTS", "/events"),
        INSTALL_REFERRER_EVENT("INSTALL_REFERRER_EVENT", "");


        String id;
        String url;

        URL(String id, String url) {
            this.id = id;
            this.url = url;
        }

        public String getId() {
            return id;
        }


        public String getUrl() {
            return url;
        }
    }



    public enum ErrorCodes {
        PARAM_ERROR,
        ADVERTISEMENT_ID_NOT_FETHED,
        PARSE_ERROR,
        UNABLE_TO_GET_GCM_TOKEN;

    }
}
