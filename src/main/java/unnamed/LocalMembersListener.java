package unnamed;

import java.util.List;

/** A page of group members. */
public interface LocalMembersListener {
    void onSuccess(List<GroupMember> members);

    void onFailure(ImError error);
}
