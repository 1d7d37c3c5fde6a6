package unnamed;

/** A member to add or remove: uid and nick. */
public class GroupMemberInfo {
    public final String uid, nick;

    public GroupMemberInfo(String uid, String nick) {
        this.uid = uid;
        this.nick = nick;
    }
}
