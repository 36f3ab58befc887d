/*
 * Pairs a user name with a password as immutable credentials; the user name doubles as the
 * principal that IAuthenticationToken asks for.
 */
package ch.schiller.security.simple.data;

/**
 * Credentials made of a user name and a password.
 */
public class UsernamePasswordToken implements IAuthenticationToken {

    private final String username;
    private final String password;

    /**
     * @param username the user name
     * @param password the password
     */
    public UsernamePasswordToken(final String username, final String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public String getPrincipal() {
        // The principal is the user name exactly as given to the constructor.
        return username;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }
}
