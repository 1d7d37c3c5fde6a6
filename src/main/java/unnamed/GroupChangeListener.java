/*
 * Receives group changes forwarded by GroupEventRegistry: most callbacks get the changed groups as
 * cached conversations, while OnDismissed and OnKicked get only cids, because those groups have
 * already been removed from the cache.
 */
package unnamed;

import java.util.List;

/** Changes of groups. */
public interface GroupChangeListener {
    void OnTitleChanged(List<Conversation> conversations);

    void OnIconChanged(List<Conversation> conversations);

    void OnMemberCountChanged(List<Conversation> conversations);

    void OnOwnerChanged(List<Conversation> conversations);

    void OnGroupSilenceAllChanged(List<Conversation> conversations);

    void OnGroupSilencedStatusChanged(List<Conversation> conversations);

    void OnGroupSilencedEndtimeChanged(List<Conversation> conversations);

    void OnGroupAdminChanged(List<Conversation> conversations);

    void OnDismissed(List<String> cids);

    void OnKicked(List<String> cids);
}
