/*
 * Keeps the LoginFragment passed to its constructor in a public final field and adds no other
 * members.
 */
package app.valnovan.list;

public class AccountListenerAdapter implements LoginFragment.ItemSelectListener {
    public final LoginFragment fragment;

    public AccountListenerAdapter(LoginFragment fragment) {
        this.fragment = fragment;
    }

}
