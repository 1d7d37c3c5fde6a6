/*
 * Keeps the MessageListeners of each conversation id and fans the SDK's message callbacks out to
 * them. One shared instance, from getInstance, serves as the SDK listener. Adding and removing are
 * synchronized on that instance. Each cid's list is a CopyOnWriteArrayList, so dispatch can walk a
 * list while listeners are added or removed. Each batch of added, removed or changed messages is
 * split by cid, wrapped as Message objects and handed to that cid's listeners. Along the way,
 * every message with a non-empty mid records its local-to-remote id pair in localToRemoteIds.
 */
package unnamed;

import com.alibaba.android.ark.AIMMessage;
import com.alibaba.android.ark.AIMMsgListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** MessageListeners by cid, fed from the SDK's message events. */
public class MessageListenerRegistry implements AIMMsgListener {
    private static final MessageListenerRegistry sInstance = new MessageListenerRegistry();
    /** Local to remote message ids, filled as sends complete. */
    public final Map<String, String> localToRemoteIds = new ConcurrentHashMap<>();
    /**
     * Guarded by this object's lock, but the lists it holds are iterated outside that lock, by
     * dispatch and OnSendProgress.
     */
    private final Map<String, CopyOnWriteArrayList<MessageListener>> mListeners = new HashMap<>();

    public static MessageListenerRegistry getInstance() {
        return sInstance;
    }

    public synchronized void addListener(String cid, MessageListener listener) {
        CopyOnWriteArrayList<MessageListener> list = mListeners.get(cid);
        if (list == null) {
            list = new CopyOnWriteArrayList<MessageListener>();
            mListeners.put(cid, list);
        }
        // addIfAbsent keeps one entry per listener, so adding the same listener twice still calls
        // it once per event.
        list.addIfAbsent(listener);
    }

    public synchronized void removeListener(String cid, MessageListener listener) {
        List<MessageListener> list = mListeners.get(cid);
        if (list != null) {
            list.remove(listener);
        }
    }

    public synchronized void removeListeners(String cid) {
        // Drops the whole list. A dispatch already iterating it still finishes with the old
        // listeners.
        mListeners.remove(cid);
    }

    private synchronized List<MessageListener> listeners(String cid) {
        // A cid with no listeners yields a fresh empty list, so callers can loop without null
        // checks.
        return mListeners.containsKey(cid) ? mListeners.get(cid) : new ArrayList<>();
    }

    @Override
    public void OnAddedMessages(List<AIMMessage> msgs) {
        dispatch(msgs, 0);
    }

    @Override
    public void OnRemovedMessages(List<AIMMessage> msgs) {
        dispatch(msgs, 1);
    }

    @Override
    public void OnChangedMessages(List<AIMMessage> msgs) {
        dispatch(msgs, 2);
    }

    @Override
    public void OnSendProgress(String cid, String localid, double progress) {
        SendProgress sendProgress = new SendProgress(cid, localid, progress);
        for (MessageListener l : listeners(cid)) {
            l.onSendProgressChanged(sendProgress);
        }
    }

    /** Hands the messages of each cid to its listeners as added (0), removed (1) or changed (2). */
    private void dispatch(List<AIMMessage> msgs, int kind) {
        // LinkedHashMap keeps cids in the order of their first message, so conversations are
        // served in batch order.
        Map<String, List<Message>> byCid = new LinkedHashMap<>();
        for (AIMMessage m : msgs) {
            // Only messages whose mid is non-empty add a mapping. A later event for the same
            // localid with a mid adds it then, and a repeated pair simply overwrites.
            if (!m.mid.isEmpty()) {
                localToRemoteIds.put(m.localid, m.mid);
            }
            List<Message> list = byCid.get(m.cid);
            if (list == null) {
                list = new ArrayList<Message>();
                byCid.put(m.cid, list);
            }
            list.add(new Message(m));
        }
        // For example, messages from cids A, B, A become A:[m1, m3] and B:[m2]. A's listeners get
        // one call with two messages, then B's listeners get one with one.
        for (Map.Entry<String, List<Message>> e : byCid.entrySet()) {
            for (MessageListener l : listeners(e.getKey())) {
                if (kind == 0) {
                    l.onMessagesAdded(e.getValue());
                } else if (kind == 1) {
                    l.onMessagesRemoved(e.getValue());
                } else {
                    l.onMessagesChanged(e.getValue());
                }
            }
        }
    }
}
