/*
 * Immutable copy of an SDK group member, built singly or for a whole list, and written to JSON
 * through JsonSerializer.object.
 */
package unnamed;

import com.alibaba.android.ark.AIMGroupMember;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A member of a group; role 1 is the owner. */
public class GroupMember {
    public final String cid;
    public final String uid;
    public final String nick;
    public final int role;

    public GroupMember(AIMGroupMember m) {
        cid = m.cid;
        uid = m.uid;
        nick = m.nick;
        role = m.role;
    }

    /**
     * Keeps input order; an empty input gives an empty list.
     */
    static List<GroupMember> of(List<AIMGroupMember> members) {
        List<GroupMember> list = new ArrayList<>();
        for (AIMGroupMember m : members) {
            list.add(new GroupMember(m));
        }
        return list;
    }

    public JSONObject toJson() {
        return JsonSerializer.object("cid", cid, "uid", uid, "nick", nick, "role", role);
    }
}
