package unnamed;

/** A member to add or remove: uid and nick. */
public class GroupMemberInfo {
    public final String uid;
    public final String nick;

    public GroupMemberInfo(String uid, String nick) {
        this.uid = uid;
        this.nick = nick;
    }
}
