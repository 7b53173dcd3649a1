package sdk.core.res;

import com.raltarel.app.R;

/**
 * String resource ids of the login screens, by name.
 */
public final class StringIds {
    public static final int login = R.string.login;
    public static final int login_bindphone_hint = R.string.login_bindphone_hint;
    public static final int login_come = R.string.login_come;
    public static final int login_set_password = R.string.login_set_password;
}
