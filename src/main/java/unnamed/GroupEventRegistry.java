/*
 * Acts as the SDK's group listener, registered in ImClient.login, and fans each event out to the
 * static listener lists. Changed conversations pass through the conversation cache first, so
 * listeners get the same Conversation objects as other callers. Dismissed or kicked groups are
 * removed from the cache before any listener hears of them. Member events are converted to
 * GroupMember values and are not cached.
 */
package unnamed;

import com.alibaba.android.ark.AIMConversation;
import com.alibaba.android.ark.AIMGroupListener;
import com.alibaba.android.ark.AIMGroupMember;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands the SDK's group events, as cached conversations and members, to the listeners. */
public class GroupEventRegistry implements AIMGroupListener {
    /**
     * Copy-on-write lists: each loop below runs over a snapshot, so a listener may add or remove
     * listeners while it is being called.
     */
    public static final List<GroupChangeListener> groupChangeListeners = new CopyOnWriteArrayList<>();
    public static final List<GroupMemberListener> groupMemberListeners = new CopyOnWriteArrayList<>();

    /**
     * Puts each SDK conversation into the cache and collects the cached objects in input order.
     */
    private static List<Conversation> cached(List<AIMConversation> convs) {
        List<Conversation> list = new ArrayList<>();
        for (AIMConversation c : convs) {
            list.add(ImClient.getInstance().conversationCache.put(c));
        }
        return list;
    }

    /** Takes the groups out of the conversation cache. */
    private static void uncache(List<String> cids) {
        // Removing inside the loop is allowed because the copy-on-write iterator walks a snapshot;
        // cids are matched with List.contains, one linear scan per conversation.
        List<Conversation> conversations = ImClient.getInstance().conversationCache.conversations;
        for (Conversation c : conversations) {
            if (cids.contains(c.cid)) {
                conversations.remove(c);
            }
        }
    }

    @Override
    public void OnTitleChanged(List<AIMConversation> convs) {
        // The cache is updated before any listener runs, so a listener that reads the cache sees
        // the new title.
        List<Conversation> list = cached(convs);
        for (GroupChangeListener l : groupChangeListeners) {
            l.OnTitleChanged(list);
        }
    }

    @Override
    public void OnIconChanged(List<AIMConversation> convs) {
        List<Conversation> list = cached(convs);
        for (GroupChangeListener l : groupChangeListeners) {
            l.OnIconChanged(list);
        }
    }

    @Override
    public void OnMemberCountChanged(List<AIMConversation> convs) {
        List<Conversation> list = cached(convs);
        for (GroupChangeListener l : groupChangeListeners) {
            l.OnMemberCountChanged(list);
        }
    }

    @Override
    public void OnOwnerChanged(List<AIMConversation> convs) {
        List<Conversation> list = cached(convs);
        for (GroupChangeListener l : groupChangeListeners) {
            l.OnOwnerChanged(list);
        }
    }

    @Override
    public void OnDismissed(List<String> cids) {
        // Removal comes first, so listeners no longer find these groups in the cache.
        uncache(cids);
        for (GroupChangeListener l : groupChangeListeners) {
            l.OnDismissed(cids);
        }
    }

    @Override
    public void OnKicked(List<String> cids) {
        uncache(cids);
        for (GroupChangeListener l : groupChangeListeners) {
            l.OnKicked(cids);
        }
    }

    @Override
    public void OnMembersAdded(List<AIMGroupMember> members) {
        // Builds one list that every member listener shares.
        List<GroupMember> list = GroupMember.of(members);
        for (GroupMemberListener l : groupMemberListeners) {
            l.OnAdded(list);
        }
    }

    @Override
    public void OnMembersRemoved(List<AIMGroupMember> members) {
        List<GroupMember> list = GroupMember.of(members);
        for (GroupMemberListener l : groupMemberListeners) {
            l.OnRemoved(list);
        }
    }

    @Override
    public void OnMembersUpdated(List<AIMGroupMember> members) {
        List<GroupMember> list = GroupMember.of(members);
        for (GroupMemberListener l : groupMemberListeners) {
            l.OnUpdated(list);
        }
    }
}
