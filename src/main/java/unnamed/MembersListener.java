package unnamed;

import java.util.List;

/** All members of a group. */
public interface MembersListener {
    void onRefresh(List<GroupMember> members);

    void onFailure(ImError error);
}
