/* Part of the stand-in for the IM SDK (no registry serves it): the message events it pushes. */
package com.alibaba.android.ark;

import java.util.List;

public interface AIMMsgListener {
    void OnAddedMessages(List<AIMMessage> msgs);

    void OnRemovedMessages(List<AIMMessage> msgs);

    void OnChangedMessages(List<AIMMessage> msgs);

    void OnSendProgress(String cid, String localid, double progress);
}
