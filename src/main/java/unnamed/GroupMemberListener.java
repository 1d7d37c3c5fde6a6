/*
 * Receives member additions, removals and updates from GroupEventRegistry as GroupMember lists.
 */
package unnamed;

import java.util.List;

/** Changes of group members. */
public interface GroupMemberListener {
    void OnAdded(List<GroupMember> members);

    void OnRemoved(List<GroupMember> members);

    void OnUpdated(List<GroupMember> members);
}
