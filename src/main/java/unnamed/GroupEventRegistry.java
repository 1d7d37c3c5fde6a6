package unnamed;

import com.alibaba.android.ark.AIMConversation;
import com.alibaba.android.ark.AIMGroupListener;
import com.alibaba.android.ark.AIMGroupMember;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands the SDK's group events, as cached conversations and members, to the listeners. */
public class GroupEventRegistry implements AIMGroupListener {
    public static final List<GroupChangeListener> groupChangeListeners = new CopyOnWriteArrayList<>();
    public static final List<GroupMemberListener> groupMemberListeners = new CopyOnWriteArrayList<>();

    private static List<Conversation> cached(List<AIMConversation> convs) {
        List<Conversation> list = new ArrayList<>();
        for (AIMConversation c : convs) {
            list.add(ImClient.getInstance().conversationCache.put(c));
        }
        return list;
    }

    @Override
    public void OnTitleChanged(List<AIMConversation> convs) {
        List<Conversation> list = cached(convs);
        groupChangeListeners.forEach(l -> l.OnTitleChanged(list));
    }

    @Override
    public void OnIconChanged(List<AIMConversation> convs) {
        List<Conversation> list = cached(convs);
        groupChangeListeners.forEach(l -> l.OnIconChanged(list));
    }

    @Override
    public void OnMemberCountChanged(List<AIMConversation> convs) {
        List<Conversation> list = cached(convs);
        groupChangeListeners.forEach(l -> l.OnMemberCountChanged(list));
    }

    @Override
    public void OnOwnerChanged(List<AIMConversation> convs) {
        List<Conversation> list = cached(convs);
        groupChangeListeners.forEach(l -> l.OnOwnerChanged(list));
    }

    @Override
    public void OnDismissed(List<String> cids) {
        ImClient.getInstance().conversationCache.conversations.removeIf(c -> cids.contains(c.cid));
        groupChangeListeners.forEach(l -> l.OnDismissed(cids));
    }

    @Override
    public void OnMembersAdded(List<AIMGroupMember> members) {
        List<GroupMember> list = GroupMember.of(members);
        groupMemberListeners.forEach(l -> l.OnAdded(list));
    }

    @Override
    public void OnMembersRemoved(List<AIMGroupMember> members) {
        List<GroupMember> list = GroupMember.of(members);
        groupMemberListeners.forEach(l -> l.OnRemoved(list));
    }
}
