/* Part of the stand-in for the IM SDK (no registry serves it): the group events it pushes. */
package com.alibaba.android.ark;

import java.util.List;

public interface AIMGroupListener {
    void OnTitleChanged(List<AIMConversation> convs);

    void OnIconChanged(List<AIMConversation> convs);

    void OnMemberCountChanged(List<AIMConversation> convs);

    void OnOwnerChanged(List<AIMConversation> convs);

    void OnDismissed(List<String> cids);

    void OnMembersAdded(List<AIMGroupMember> members);

    void OnMembersRemoved(List<AIMGroupMember> members);

    /** Members whose role changed. */
    void OnMembersUpdated(List<AIMGroupMember> members);

    /** Groups whose owner removed this user. */
    void OnKicked(List<String> cids);
}
