package app.account;

import app.valnovan.list.LoginFragment;

/**
 * The logged-in reader's session, one for the app. LoginTask sets account and password, and
 * AccountInfoHandler fills the rest from the ReaderLogin reply; logout() empties it again,
 * and a page that needs a login then asks for one again.
 * The callers read the same values under several names, so each name is kept and set together.
 */
public class UserSession {

    /**
     * Created eagerly, so getInstance, getCurrent and checkSession never return null and always
     * return this same object.
     */
    private static final UserSession instance = new UserSession();

    // reader id: the login account and the ids the reply gives
    public String account;
    public String password;
    public String accountId;
    public String userId;
    public String userCode;
    public String memberId;

    // names
    public String name;
    public String displayName;
    public String userName;
    public String nickname;

    // messages sent with the login reply
    public String loginMessage;
    public String message;
    public String notice;
    public String remark;

    // message count shown as the badge
    public int userCount;
    public int badgeCount;
    public int loginStatus;

    // session id given by the server; null when nobody is logged in
    public String session;
    public String loginInfo;
    public String tokenId;
    public String userData;

    public static UserSession getInstance() {
        return instance;
    }

    public static UserSession getCurrent() {
        return instance;
    }

    public static UserSession checkSession() {
        return instance;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Same value as getUserId; both read userId, which AccountInfoHandler fills from ReaderId.
     */
    public String getUser() {
        return userId;
    }

    public String getSessionId() {
        return session;
    }

    public String getLoginInfo() {
        return loginInfo;
    }

    public String getLoginData() {
        return loginInfo;
    }

    public String getLoginToken() {
        return tokenId;
    }

    /**
     * Same as getLoginToken: tokenId holds the login reply's SessionId, as do session, loginInfo
     * and userData.
     */
    public String getToken() {
        return tokenId;
    }

    /**
     * Nulls every field, sets the counts back to 0 and drops LoginFragment.loginOK, so the login
     * flag and the session stay in step.
     */
    public void logout() {
        account = password = accountId = userId = userCode = memberId = null;
        name = displayName = userName = nickname = null;
        loginMessage = message = notice = remark = null;
        userCount = badgeCount = loginStatus = 0;
        session = loginInfo = tokenId = userData = null;
        LoginFragment.loginOK = false;
    }

    public void clear() {
        logout();
    }

    // the logout task's call
    public void refresh() {
        logout();
    }
}
