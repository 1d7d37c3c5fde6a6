package unnamed;

/** Whether a user is signed in. */
public class LoginState {
    public static final int OFFLINE = 0;
    public static final int ONLINE = 1;
    public int status = OFFLINE;
}
