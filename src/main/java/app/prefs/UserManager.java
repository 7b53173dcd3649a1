/*
 * Tracks the signed-in user from the "account" JSON kept in user.json, exposing login state,
 * balance and coupons. Each isLoggedIn call re-reads and re-parses that JSON, and parsing also
 * pushes the token back into the store, the private_key value into PublicKeyCipher and the stat
 * switch into StatService.
 */
package app.prefs;

import android.text.TextUtils;

import app.security.PublicKeyCipher;
import app.stat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserManager {
    public JsonPreference store;

    public UserInfo user;

    public static volatile UserManager instance;

    public static UserManager getInstance() {
        if(instance == null) {
            synchronized(UserManager.class) {
                if(instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public UserManager() {
        // Passing null skips any SharedPreferences migration; the getString call blocks until
        // user.json has loaded.
        store = new JsonPreference("user.json", true, null);
        parseUser(store.getString("account", ""));
    }

    public boolean isLoggedIn() {
        // If account is empty or unparseable the previous user stays; a null user becomes an empty
        // UserInfo, whose userId of 0 counts as logged out.
        parseUser(store.getString("account", ""));
        return this.user.userId > 0;
    }

    public int getBalance() {
        return this.user == null ? 0:this.user.balance;
    }

    public int getCoupon() {
        return this.user == null ? 0:this.user.coupon;
    }

    /**
     * A balance of 120 plus a coupon of 30 gives 150; both count as 0 without a user.
     */
    public int getTotalAssets() {
        return getBalance() + getCoupon();
    }

    public void setToken(String val) {
        this.saveToken(val, true);
    }

    public void saveToken(String val, boolean commit) {
        // With commit false the token is held only in memory until some later save.
        store.putString("token", val, commit);
    }

    public String getDeviceId() {
        return store.getString("device_id", "");
    }

    /**
     * Builds a new UserInfo and assigns it only when the whole parse succeeds; any JSON error
     * keeps the current user, though side effects from fields read before the error remain.
     */
    public final void parseUser(String jsonString) {
        try {
            if(TextUtils.isEmpty(jsonString)) {
                return;
            }

            UserInfo user = new UserInfo();
            JSONObject json = new JSONObject(jsonString);
            if(json.has("id")) {
                user.userId = json.getInt("id");
            }
            if(json.has("nickname")) {
                json.getString("nickname");
            }
            if(json.has("email")) {
                json.getString("email");
            }
            if(json.has("token")) {
                user.token = json.getString("token");
                if(!TextUtils.isEmpty(user.token)) {
                    // putString skips unchanged values, so re-parsing the same account does not
                    // queue another save.
                    setToken(user.token);
                }
            }
            if(json.has("sex")) {
                json.getInt("sex");
            }
            if(json.has("balance")) {
                user.balance = json.getInt("balance");
            }
            if(json.has("coupon")) {
                user.coupon = json.getInt("coupon");
            }
            if(json.has("avatar")) {
                json.getString("avatar");
            }
            if(json.has("level")) {
                json.getInt("level");
            }
            if(json.has("score")) {
                json.getInt("score");
            }
            if(json.has("last_login")) {
                json.getString("last_login");
            }
            if(json.has("last_ip")) {
                json.getString("last_ip");
            }
            if(json.has("private_key")) {
                user.privateKey = json.getString("private_key");
                PublicKeyCipher.getInstance().setPublicKey(user.privateKey);
            }
            if(json.has("prev_login")) {
                json.getString("prev_login");
            }
            if(json.has("prev_ip")) {
                json.getString("prev_ip");
            }
            if(json.has("msg_count")) {
                json.getInt("msg_count");
            }
            if(json.has("open_stat_report")) {
                user.statReportSwitch = json.getString("open_stat_report");
                StatService.getInstance().setEnabledEvents(user.statReportSwitch, false);
            }
            if(json.has("union")) {
                json.getString("union");
            }
            if(json.has("open_ids")) {
                JSONArray openIdJson = json.getJSONArray("open_ids");
                List<UserInfo.OpenId> openIDS = new ArrayList<UserInfo.OpenId>();
                if(openIdJson != null) {
                    for(int i = 0; i < openIdJson.length(); ++i) {
                        JSONObject data = openIdJson.getJSONObject(i);
                        UserInfo.OpenId openId = new UserInfo.OpenId(
                                data.getString("app_id"),
                                data.getString("open_id")
                        );
                        openIDS.add(openId);
                    }
                }
            }
            this.user = user;
        } catch (Exception exc) {
        } finally {
            if(this.user == null) {
                this.user = new UserInfo();
            }
        }
    }

    /**
     * user is normally set by the constructor; this fallback re-parses the stored account.
     */
    public UserInfo getUser() {
        if(this.user != null) {
            return this.user;
        }

        isLoggedIn();
        return this.user;
    }

    public static class UserInfo {
        public int userId;
        public String token;
        public int balance;
        public int coupon;
        public String privateKey;
        public String statReportSwitch;
        public static class OpenId {
            public OpenId(String appId, String openId) {

            }
        }
    }

}
