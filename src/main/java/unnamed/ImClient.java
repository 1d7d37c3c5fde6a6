/*
 * Holds the process-wide IM state in one lazily built instance: config, app context, the SDK
 * services, the conversation cache and the sign-in state. login must run after context is set,
 * because it starts the SDK with that context. On success it wires the listeners, clears the cache
 * and fills services, and logout sets them back to null. Calls such as getConversation read
 * services and fail while they are null. ConversationCache is the shared store that the SDK
 * callbacks put conversations into.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.ark.AIMAuth;
import com.alibaba.android.ark.AIMCallback;
import com.alibaba.android.ark.AIMConversation;
import com.alibaba.android.ark.AIMConvService;
import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMManager;
import com.alibaba.android.ark.AIMUserId;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's IM client: sign-in, the signed-in user's services and the conversations loaded. */
public class ImClient {
    public static ImConfig config;
    private static ImClient sInstance;

    /** The app's context. */
    public Context context;
    public final ImServices services = new ImServices();
    public final ConversationCache conversationCache = new ConversationCache();
    private final LoginState mLoginState = new LoginState();
    /**
     * Keyed by app key, with one BizRegistry per key, made on first request.
     */
    private final Map<String, BizRegistry> mBizRegistries = new HashMap<>();
    private final GroupEventRegistry mGroupEventRegistry = new GroupEventRegistry();

    public static void init(ImConfig imConfig) {
        config = imConfig;
    }

    public static synchronized ImClient getInstance() {
        if (sInstance == null) {
            sInstance = new ImClient();
        }
        return sInstance;
    }

    /** Signs in as the user the token stands for, and tells the registered businesses. */
    public void login(String token, final LoginCallback callback) {
        // Starts the SDK on the first login only; on later logins this call does nothing.
        ImSdkInitializer.getInstance().init(context);
        AIMAuth.Login(token, new AIMCallback<String>() {
            @Override
            public void OnSuccess(String uid) {
                AIMManager manager = AIMManager.Login(uid);
                manager.msgService.AddMsgListener(MessageListenerRegistry.getInstance());
                manager.groupService.AddGroupListener(mGroupEventRegistry);
                // Drops any previous user's conversations before the new services are used.
                conversationCache.conversations.clear();
                // Services and the user id are set before the status change is announced, so
                // status listeners can already make calls.
                services.convService = manager.convService;
                services.msgService = manager.msgService;
                services.groupService = manager.groupService;
                services.mediaService = manager.mediaService;
                ImUserHelper.currentUserId = new AIMUserId(uid);
                mLoginState.status = LoginState.ONLINE;
                CallbackRegistry.getInstance().onLoginStatusChanged(mLoginState.status, uid);
                callback.onSuccess();
            }

            @Override
            public void OnFailure(AIMError error) {
                // A failed sign-in leaves status, services and cache as they were.
                callback.onFailure(new ImError(error));
            }
        });
    }

    public void logout(LoginCallback callback) {
        // Read before the status is reset, so the change is announced only when a user was signed
        // in; the callback succeeds in either case.
        boolean wasOnline = isLogin();
        services.convService = null;
        services.msgService = null;
        services.groupService = null;
        services.mediaService = null;
        ImUserHelper.currentUserId = null;
        conversationCache.conversations.clear();
        mLoginState.status = LoginState.OFFLINE;
        if (wasOnline) {
            CallbackRegistry.getInstance().onLoginStatusChanged(mLoginState.status, "");
        }
        callback.onSuccess();
    }

    public LoginState getLoginState() {
        return mLoginState;
    }

    public boolean isLogin() {
        return mLoginState.status == LoginState.ONLINE;
    }

    /** The conversation, fresh from the SDK; fails for a cid the user does not have. */
    public void getConversation(String cid, ConversationCallback callback) {
        AIMConvService convService = services.convService;
        if (convService == null) {
            // Code -4 marks the not-signed-in case.
            callback.onFailure(new ImError(-4, "getConversation fail, you are not login."));
        } else {
            convService.GetConversation(cid, new CreateSingleCallback(callback));
        }
    }

    /** The businesses registered under the config's app key. */
    public BizRegistry getBizRegistry(ImConfig imConfig) {
        // Two configs with the same appKey share one registry.
        BizRegistry registry = mBizRegistries.get(imConfig.appKey);
        if (registry == null) {
            registry = new BizRegistry();
            mBizRegistries.put(imConfig.appKey, registry);
        }
        return registry;
    }

    /** The business types registered; each call returns whether it changed them. */
    public static class BizRegistry {
        private final Set<String> mTypes = new HashSet<>();

        /**
         * Returns false for a type that is already registered.
         */
        public synchronized boolean register(String bizType) {
            return mTypes.add(bizType);
        }

        /**
         * Returns false for a type that is not registered.
         */
        public synchronized boolean unregister(String bizType) {
            return mTypes.remove(bizType);
        }
    }

    /** The conversations loaded so far, each kept up to date. */
    public static class ConversationCache {
        public final List<Conversation> conversations = new CopyOnWriteArrayList<>();

        /**
         * Matches by cid with a linear scan: a known cid is updated in place and the result of
         * update is returned; otherwise a new Conversation is filled and appended. Synchronized,
         * so two puts of the same new cid cannot both append.
         */
        synchronized Conversation put(AIMConversation c) {
            for (Conversation known : conversations) {
                if (known.cid.equals(c.cid)) {
                    return known.update(c);
                }
            }
            Conversation added = new Conversation(c.cid).update(c);
            conversations.add(added);
            return added;
        }
    }
}
