package app.valnovan.list;

/**
 * Links an AddAccountFragment back to the login fragment that opened it; the add page hands the
 * account it saved to owner when it closes.
 */
public class AccountAddedCallback implements LoginFragment.ListCallback {

    /**
     * Held so the saved account reaches the same login page that opened the add page.
     */
    public final LoginFragment owner;

    public AccountAddedCallback(LoginFragment owner) {
        this.owner = owner;
    }
}
