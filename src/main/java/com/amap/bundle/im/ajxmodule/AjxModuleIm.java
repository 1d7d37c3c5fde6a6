package com.amap.bundle.im.ajxmodule;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.ark.AIMConvCreateSingleConvParam;
import com.alibaba.android.ark.AIMConvService;
import com.alibaba.android.ark.AIMGroupLeave;
import com.alibaba.android.ark.AIMGroupService;
import com.alibaba.android.ark.AIMGroupUpdateIcon;
import com.alibaba.android.ark.AIMGroupUpdateTitle;
import com.alibaba.android.ark.AIMMediaService;
import com.alibaba.android.ark.AIMMsgLocalExtensionUpdateInfo;
import com.alibaba.android.ark.AIMMsgReSendMessage;
import com.alibaba.android.ark.AIMMsgService;
import com.alibaba.android.ark.AIMUserId;
import com.autonavi.foundation.network.NetworkParam;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.exception.JsException;
import com.autonavi.minimap.ajx3.modules.AbstractModule;
import com.autonavi.minimap.ajx3.modules.AjxMethod;
import com.autonavi.minimap.ajx3.modules.AjxModule;
import com.autonavi.server.aos.serverkey;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.KeepName;
import proguard.annotation.KeepPublicClassMembers;

import unnamed.ImError;
import unnamed.ImClient;
import unnamed.CallbackRegistry;
import unnamed.LoginCallback;
import unnamed.ImSdkInitializer;
import unnamed.ImConfig;
import unnamed.LoginState;
import unnamed.GroupMember;
import unnamed.GroupMemberInfo;
import unnamed.TaggedCallback;
import unnamed.GroupEventRegistry;
import unnamed.CreateGroupCallback;
import unnamed.CreateSingleCallback;
import unnamed.ListConversationsCallback;
import unnamed.AddMembersCallback;
import unnamed.ListAllMembersCallback;
import unnamed.ListLocalMembersCallback;
import unnamed.GroupOpCallback;
import unnamed.RecallCallback;
import unnamed.AddMembersListener;
import unnamed.GroupChangeListener;
import unnamed.MembersListener;
import unnamed.LocalMembersListener;
import unnamed.GroupMemberListener;
import unnamed.CompletionCallback;
import unnamed.Conversation;
import unnamed.ClearUnreadCallback;
import unnamed.GroupCallback;
import unnamed.ConversationListListener;
import unnamed.ConversationCallback;
import unnamed.UrlUtils;
import unnamed.DownloadCallback;
import unnamed.AudioLoader;
import unnamed.MessageListenerRegistry;
import unnamed.ResendCallback;
import unnamed.LocalExtensionCallback;
import unnamed.AudioContent;
import unnamed.CustomContent;
import unnamed.GeoContent;
import unnamed.CompressTypeMapper;
import unnamed.ImageContent;
import unnamed.MessageListCallback;
import unnamed.Message;
import unnamed.ContentType;
import unnamed.MessageListener;
import unnamed.SendCallback;
import unnamed.SendProgress;
import unnamed.TextContent;
import unnamed.ExtensionParser;
import unnamed.JsonSerializer;
import unnamed.ImLogger;
import unnamed.MessageJsonSerializer;
import unnamed.ImUserHelper;

/**
 * IM模块的AJX接口层
 */

@KeepName
@KeepPublicClassMembers
@AjxModule("im")
public class AjxModuleIm extends AbstractModule implements GroupChangeListener,
        GroupMemberListener {
    /**
     * Log tag passed to ImLogger.
     */
    private static final String TAG = "AjxModuleIm";
    public static final String MODULE_NAME = "im";

    /**
     * A zero-length array used only as a monitor; it serialises changes to mGroupListenerList with
     * the group-event fan-out, and because it is static, every instance of this module shares the
     * one lock.
     */
    private static final byte[] LOCK_GROUP = new byte[0];

    /**
     * Lowest latitude or longitude sendGeo accepts; the parser's default of MIN_GEO_VALUE - 1,
     * that is -361, marks a missing coordinate so the range check rejects it.
     */
    private static final double MIN_GEO_VALUE = -360;

    /**
     * Maps a cid to the script callback that receives message events for it; created lazily by
     * setConversationEventListener, read by mMessageListener, and emptied in onModuleDestroy. It
     * stays null until the first listener call, so every reader checks for null.
     */
    private HashMap<String, JsFunctionCallback> mConversationCallbackMap;

    /**
     * The single business-event callback; each registerBiz or setServiceEventListener call
     * replaces it after unregistering the previous one from CallbackRegistry.
     */
    private JsFunctionCallback mBizServiceCallback;
    /**
     * The key under which mBizServiceCallback was registered; it is kept so a later replacement or
     * onModuleDestroy can unregister under the same key.
     */
    private String mBizType;


    /**
     * Final and null, so each success callback built from it passes null as its first argument,
     * with the payload (if any) after it.
     */
    private final String mCallbackStr = null;
    /**
     * Copy-on-write, so the for-each loops in the notify methods walk a snapshot and never throw
     * if the list changes during a callback.
     */
    private CopyOnWriteArrayList<JsFunctionCallback> mGroupListenerList = new CopyOnWriteArrayList<>();

    public AjxModuleIm(IAjxContext context) {
        // Every construction of the module repeats the client setup below, so the config passed to
        // ImClient.init is rebuilt from the current network identifiers each time.
        super(context);
        // The engine's context is the only one at hand: the client keeps its application context.
        ImClient.getInstance().context = context.getNativeContext().getApplicationContext();
        // Fields set below are read by the client during init; registerBiz and unregisterBiz later
        // read ImClient.config back and skip SDK registration while it is null.
        ImConfig config = new ImConfig();
        config.appKey = serverkey.getDingTalkIMKey();

        // The device id prefers the DIU; only when it is null or empty does the second identifier
        // from NetworkParam take its place.
        String diu = NetworkParam.getDiu();
        config.deviceId =
                TextUtils.isEmpty(diu) ? NetworkParam.getTaobaoID() : diu;
        config.appName = "amap";
        // Three endpoints follow: the long-lived connection host with its port, the file download
        // host, and the short-connection address.
        config.longLinkUrl = "tls-amap.dingtalk.com:443";
        config.fileUrl = "https://down.dingtalk.com";
        config.shortLinkUrl = "lws://lws-short-impaas.dingtalk.com:443";
        ImClient.init(config);
    }

    /**
     * 设置全局目前仅支持一个业务方（bizType）的回调
     */
    @AjxMethod(value = "setServiceEventListener", invokeMode = "sync")
    public void setServiceEventListener(JsFunctionCallback jsFunctionCallback) {
        // The previous callback is removed under its own stored key before being replaced, so
        // CallbackRegistry never holds two callbacks from this module.
        if (this.mBizServiceCallback != null) {
            CallbackRegistry.getInstance().unregister(this.mBizType, this.mBizServiceCallback);
        }
        this.mBizServiceCallback = jsFunctionCallback;
        // The key stored here is the method's own name rather than a business type, so
        // onModuleDestroy and the next registerBiz unregister under "setServiceEventListener".
        this.mBizType = "setServiceEventListener";

        // Passing null only clears the old registration; nothing new is registered and mBizType
        // still holds the fixed key.
        if (this.mBizServiceCallback != null) {
            // 更新一下CallbackRegistry中的callback
            CallbackRegistry.getInstance().register("setServiceEventListener", jsFunctionCallback);
        }
    }

    @AjxMethod("login")
    public void login(final String token, final JsFunctionCallback callback) {
        // The outcome arrives asynchronously: success calls back with only a null argument, and
        // failure sends a JsException built from the ImError code and message.
        ImClient.getInstance().login(token, new LoginCallback() {
            @Override
            public final void onSuccess() {
                successCallback(callback);
            }

            @Override
            public final void onFailure(ImError error) {
                failCallback(callback, error);
            }
        });
    }

    @AjxMethod("logout")
    public void logout(final JsFunctionCallback callback) {
        // Same shape as login: the LoginCallback forwards success as a bare null argument and
        // failure as a JsException.
        ImClient.getInstance().logout(new LoginCallback() {
            @Override
            public final void onSuccess() {
                successCallback(callback);
            }

            @Override
            public final void onFailure(ImError error) {
                failCallback(callback, error);
            }
        });
    }

    /**
     * 注册业务方，
     * 业务方必须注册才能处理该业务方的事件
     * 直接保存业务方的callback
     */
    @AjxMethod(value = "registerBiz", invokeMode = "sync")
    public boolean registerBiz(String bizType,
                               JsFunctionCallback jsFunctionCallback) {
        // An empty or null bizType returns false at once and leaves the current callback and its
        // registration untouched.
        if (TextUtils.isEmpty(bizType)) {
            return false;
        }
        // The replaced callback is unregistered under the bizType it was registered with.
        if (this.mBizServiceCallback != null) {
            // 移除业务方的callback
            CallbackRegistry.getInstance().unregister(this.mBizType, this.mBizServiceCallback);
        }
        // The new callback and bizType are stored even when the callback is null; in that case the
        // old registration has already been removed and the method returns false without touching
        // the SDK.
        this.mBizServiceCallback = jsFunctionCallback;
        this.mBizType = bizType;
        if (this.mBizServiceCallback != null) {
            // 更新一下CallbackRegistry中的callback
            CallbackRegistry.getInstance().register(bizType, jsFunctionCallback);

            // result stays false when ImClient.config is null, so the return value reports only
            // the SDK-side registration, not whether the callback was stored.
            boolean result = false;
            ImClient client = ImClient.getInstance();
            ImConfig config = ImClient.config;
            if (config != null) {
                // The SDK initialiser is run with the client's application context before each
                // registration, so this method works even if no other SDK call has yet run.
                ImSdkInitializer.getInstance().init(client.context);
                result = client.getBizRegistry(config).register(bizType);
            }

            // The current login state is pushed to the new callback straight away, so script code
            // learns the status without waiting for the next change event.
            LoginState state = ImClient.getInstance().getLoginState();
            // Payload is a two-element JSON array of status and uid; a status of 1 and uid u1
            // produce the string [1,"u1"], and an empty uid becomes "".
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(state.status);
            String currentId = ImUserHelper.getCurrentUid();
            jsonArray.put(TextUtils.isEmpty(currentId) ? "" : currentId);
            jsFunctionCallback.callback("onLoginStatusChanged", jsonArray.toString());

            // Returned synchronously to script because the method is declared with invokeMode
            // "sync".
            return result;
        }
        return false;
    }

    /**
     * 移除callback
     */
    @AjxMethod(value = "unregisterBiz", invokeMode = "sync")
    public void unregisterBiz(String bizType) {
        // Empty bizType returns without changing any state.
        if (TextUtils.isEmpty(bizType)) {
            return;
        }
        // The stored callback is unregistered under the bizType passed in, which need not equal
        // mBizType.
        if (this.mBizServiceCallback != null) {
            CallbackRegistry.getInstance().unregister(bizType, this.mBizServiceCallback);
        }
        // Only the callback is cleared; mBizType keeps its last value.
        this.mBizServiceCallback = null;

        // Mirrors registerBiz: SDK init with the client context, then SDK-side unregister, skipped
        // while ImClient.config is null.
        ImClient client = ImClient.getInstance();
        ImConfig config = ImClient.config;
        if (config != null) {
            ImSdkInitializer.getInstance().init(client.context);
            client.getBizRegistry(config).unregister(bizType);
        }
    }

    /**
     * 是否已登录
     */
    @AjxMethod(value = "isLogin", invokeMode = "sync")
    public boolean isLogin() {
        // Synchronous pass-through to the shared client's login flag.
        return ImClient.getInstance().isLogin();
    }

    /**
     * 获取当前登录状态
     */
    @AjxMethod(value = "loginStatus", invokeMode = "sync")
    public int loginStatus() {
        // Returns the raw numeric status from the client's login state, the same value registerBiz
        // sends as the first array element.
        return ImClient.getInstance().getLoginState().status;
    }

    /**
     * 分页加载本地会话列表
     *
     * @param count 数量，取值1~100
     */
    @AjxMethod(value = "loadConversationList")
    public void loadConversationList(String cid, int count,
                                     final JsFunctionCallback callback) {
        // The listener is built first so every failure path below reports through the same
        // failCallback route.
        ImClient client = ImClient.getInstance();
        ConversationListListener listener = new ConversationListListener() {
            @Override
            public final void onSuccess(List<Conversation> conversations,
                                        boolean hasMore) {
                if (callback != null) {
                    String result = JsonSerializer.toJsonArray(conversations)
                            .toString();
                    // hasMore is sent as the integer 1 or 0, for example 1 when more pages exist,
                    // unlike loadMessageList which passes the boolean itself.
                    callback.callback(mCallbackStr, result,
                            hasMore ? 1 : 0);
                }
            }

            @Override
            public final void onFailure(ImError error) {
                failCallback(callback, error);
            }
        };
        // The count range is checked before the login check, so a count of 0 or 101 yields error
        // -2 even while logged out.
        if (count > 0 && count <= 100) {
            AIMConvService convService = client.services.convService;
            // A null conversation service on the client is treated as not logged in and reported
            // with code -4.
            if (convService == null) {
                listener.onFailure(new ImError(-4, "you are not login."));
            } else {
                // The callback wrapper is given the client's conversation cache and the requested
                // count, the same cache that getCachedConversationList reads.
                convService.ListLocalConversationsWithCid(cid, count,
                        new ListConversationsCallback(client.conversationCache, count, listener));
            }
        } else {
            listener.onFailure(new ImError(-2, "count must between 1 and 100."));
        }
    }

    /**
     * 返回已加载的会话列表
     */
    @AjxMethod(value = "getCachedConversationList")
    public void getCachedConversationList(JsFunctionCallback callback) {
        // Answers from memory without any SDK call; the callback must not be null, and its only
        // argument is the JSON array, with no leading null.
        callback.callback(JsonSerializer.toJsonArray(ImClient.getInstance().conversationCache.conversations).toString());
    }

    /**
     * 获取单个会话
     */
    @AjxMethod(value = "getConversationById")
    public void getConversationById(String cid,
                                    final JsFunctionCallback callback) {
        // getConversation resolves the cid asynchronously; on success the conversation is
        // serialised with toJson, and a lookup failure is forwarded unchanged.
        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                if (callback != null) {
                    callback.callback(mCallbackStr, conversation.toJson()
                            .toString());
                }
            }

            @Override
            public final void onFailure(ImError error) {
                failCallback(callback, error);
            }
        });
    }

    /**
     * 创建单聊会话
     *
     * @param uid    对方的用户ID
     * @param params JSON参数，包含bizType与extension
     */
    @AjxMethod(value = "createSingleConversation")
    public void createSingleConversation(String uid, String params,
                                         final JsFunctionCallback callback) {
        // params must be a non-empty JSON string; otherwise error -2 is sent and nothing else
        // happens.
        if (TextUtils.isEmpty(params)) {
            if (callback != null) {
                callback.callback(new JsException(-2, "param is null."));
            }
            return;
        }

        // ext stays null when the JSON has no "extension" object, and that null is passed through
        // to the SDK parameter.
        HashMap<String, String> ext = null;
        String type = null;
        try {
            JSONObject obj = new JSONObject(params);
            // A missing bizType becomes "" here and is rejected by the empty check below.
            type = obj.optString("bizType", "");
            JSONObject json = obj.optJSONObject("extension");
            if (json != null) {
                ext = new HashMap<String, String>();
                // Each extension value is flattened with optString, so a nested object or number
                // is stored as its JSON text, e.g. {"a":1} gives the entry a -> "1".
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    ext.put(key, json.optString(key, ""));
                }
            }
        } catch (JSONException e) {
            // A parse error is reported to the callback and also logged, then the method stops
            // before any SDK call.
            if (callback != null) {
                callback.callback(new JsException(-2, "parse param error: " + e.getMessage()));
            }
            ImLogger.log(TAG, "createSingleConversation parse param error: " + e.getMessage(), "e");
            return;
        }

        if (TextUtils.isEmpty(type)) {
            if (callback != null) {
                callback.callback(new JsException(-2, "bizType is null."));
            }
            return;
        }

        // As in hideConversation, this reads the service straight from the client instead of
        // resolving the conversation first.
        ImClient client = ImClient.getInstance();
        ConversationCallback conversationCallback = new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                if (callback != null) {
                    String obj = conversation.toJson()
                            .toString();
                    callback.callback(mCallbackStr, obj);
                }
            }

            @Override
            public final void onFailure(ImError error) {
                failCallback(callback, error);
            }
        };
        AIMConvService convService = client.services.convService;
        if (convService == null) {
            conversationCallback.onFailure(new ImError(-4, "you are not login."));
        } else {
            AIMConvCreateSingleConvParam param = new AIMConvCreateSingleConvParam();
            param.bizType = type;
            // The member list always holds exactly two ids: the current user first, then the peer
            // converted from uid.
            ArrayList<AIMUserId> uids = new ArrayList<AIMUserId>();
            uids.add(ImUserHelper.currentUserId);
            uids.add(ImUserHelper.toUserId(uid));
            param.uids = uids;
            param.ext = ext;
            // The callback wrapper converts the SDK result into a Conversation for
            // conversationCallback; the last argument is null.
            convService.CreateSingleConversation(param, new CreateSingleCallback(conversationCallback), null);
        }
    }

    /**
     * 隐藏会话
     */
    @AjxMethod(value = "hideConversation")
    public void hideConversation(String cid,
                                 final JsFunctionCallback callback) {
        ImClient client = ImClient.getInstance();
        // One completion callback serves both the not-logged-in path and the SDK result, so script
        // code sees a single outcome either way.
        CompletionCallback completionCallback = new CompletionCallback() {
            @Override
            public final void onSuccess() {
                successCallback(callback);
            }

            @Override
            public final void onFailure(ImError error) {
                failCallback(callback, error);
            }
        };
        AIMConvService convService = client.services.convService;
        if (convService == null) {
            completionCallback.onFailure(new ImError(-4, "you are not login."));
        } else {
            // The tag combines the operation name and cid, for example cid c1 gives
            // "hideConversation: c1", and travels with the wrapper into the SDK call.
            TaggedCallback taggedCallback = new TaggedCallback(completionCallback);
            taggedCallback.tag = "hideConversation: " + cid;
            convService.Hide(cid, taggedCallback);
        }
    }

    /**
     * 获取会话未读消息数目
     */
    @AjxMethod(value = "getConversationUnreadMessageCount")
    public void getConversationUnreadMessageCount(String cid,
                                                  final JsFunctionCallback callback) {
        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                if (callback != null) {
                    // The unread count is sent as the second argument after the null first
                    // argument.
                    callback.callback(mCallbackStr, conversation.unreadCount);
                }
            }

            @Override
            public final void onFailure(ImError error) {
                ImLogger.log(TAG, "getConversationUnreadMessageCount getConversation fail: " + error.toString(), "e");
                failCallback(callback, error);
            }
        });
    }

    /**
     * 清除会话未读消息数目
     */
    @AjxMethod(value = "clearConversationUnreadMessageCount")
    public void clearConversationUnreadMessageCount(String cid,
                                                    final JsFunctionCallback callback) {
        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                final CompletionCallback completionCallback = new CompletionCallback() {
                    @Override
                    public final void onSuccess() {
                        successCallback(callback);
                    }

                    @Override
                    public final void onFailure(ImError error) {
                        failCallback(callback, error);
                    }
                };
                // With no last message there is nothing to mark as read, so success is reported
                // without calling the SDK.
                if (conversation.lastMessage == null) {
                    completionCallback.onSuccess();
                } else {
                    // The last message's id is the point up to which the unread count is cleared.
                    String messageId = conversation.lastMessage.messageId;
                    if (TextUtils.isEmpty(messageId)) {
                        // 没有消息ID时，先加载最近的消息再清除未读数
                        conversation.loadMessages(-1L, 99,
                                new ClearUnreadCallback(conversation, completionCallback));
                    } else {
                        // 根据消息ID来清除未读数
                        conversation.clearUnreadCount(messageId, completionCallback);
                    }
                }
            }

            @Override
            public final void onFailure(ImError error) {
                ImLogger.log(TAG, "clearConversationUnreadMessageCount getConversation fail: " + error.toString(), "e");
                failCallback(callback, error);
            }
        });
    }

    /**
     * 保存草稿
     */
    @AjxMethod(value = "saveConversationDraft")
    public void saveConversationDraft(String cid, final String draft,
                                      final JsFunctionCallback callback) {
        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                // The final parameter cannot be reassigned, so it is copied into a local before
                // the null check below changes it.
                String draftText = draft;
                final CompletionCallback completionCallback = new CompletionCallback() {
                    @Override
                    public final void onSuccess() {
                        successCallback(callback);
                    }

                    @Override
                    public final void onFailure(ImError error) {
                        failCallback(callback, error);
                    }
                };
                // A null draft is stored as empty text rather than being rejected.
                if (draftText == null) {
                    draftText = "";
                }
                // Uses the services held by the resolved conversation; a null service there is
                // reported with code -3 instead of the -4 used elsewhere.
                AIMConvService convService = conversation.services.convService;
                if (convService != null) {
                    // DraftCallback is an inner class of Conversation, so it is bound to this
                    // conversation instance and also receives the text that was saved.
                    convService.UpdateDraftMessage(conversation.cid, draftText,
                            conversation.new DraftCallback(completionCallback, draftText));
                } else {
                    String error = String.format("%s, you are not login.", "setDraft fail");
                    completionCallback.onFailure(new ImError(-3, error));
                }
            }

            @Override
            public final void onFailure(ImError error) {
                ImLogger.log(TAG, "saveConversationDraft getConversation fail: " + error.toString(), "e");
                failCallback(callback, error);
            }
        });
    }

    @AjxMethod(value = "setConversationActive")
    public void setConversationActive(String cid, final int active,
                                      final JsFunctionCallback callback) {
        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                // The login check runs only after the conversation has resolved, so a lookup
                // failure is reported first when both apply.
                if (!ImClient.getInstance().isLogin()) {
                    failCallback(callback, new ImError(-4, String.format("%s, you are not login.", "setConversationActive fail")));
                    return;
                }
                // Only exactly 1 activates the conversation; any other value, such as 0 or 2,
                // passes "" to the SDK.
                boolean status = active == 1;
                AIMConvService convService = conversation.services.convService;
                if (convService != null) {
                    // SetActiveCid takes no callback, so success is reported straight after the
                    // call returns.
                    convService.SetActiveCid(status ? conversation.cid : "");
                } else {
                    ImLogger.log("IMConversation",
                            String.format("%s, you are not login.", "setActive fail: " + conversation.cid + "/" + status), "e");
                    failCallback(callback, new ImError(-4, String.format("%s, you are not login.", "setConversationActive fail")));
                    return;
                }
                successCallback(callback);
            }

            @Override
            public final void onFailure(ImError error) {
                ImLogger.log(TAG, "setConversationActive getConversation fail: " + error.toString(), "e");
                failCallback(callback, error);
            }
        });
    }

    @AjxMethod(value = "setConversationEventListener")
    public void setConversationEventListener(String cid,
                                             JsFunctionCallback jsFunctionCallback) {
        // The map is created on first use; every reader checks it for null because it may never be
        // created.
        if (mConversationCallbackMap == null) {
            mConversationCallbackMap = new HashMap<String, JsFunctionCallback>();
        }
        if (jsFunctionCallback != null) {
            // A second call for the same cid replaces the earlier callback; the shared
            // mMessageListener is added to the registry for that cid.
            mConversationCallbackMap.put(cid, jsFunctionCallback);
            MessageListenerRegistry.getInstance().addListener(cid, mMessageListener);
        } else {
            // A null callback both drops the cid from the map and asks the registry to remove the
            // listeners kept for that cid, whereas onModuleDestroy removes only this module's
            // listener per cid.
            mConversationCallbackMap.remove(cid);
            MessageListenerRegistry.getInstance().removeListeners(cid);
        }
    }

    /**
     * 获取消息列表
     */
    @AjxMethod(value = "loadMessageList")
    public void loadMessageList(String cid, final long timestamp,
                                final int count, final JsFunctionCallback callback) {
        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                // timestamp and count are passed to the conversation unchecked;
                // clearConversationUnreadMessageCount uses this same method with -1 and 99.
                conversation.loadMessages(timestamp, count, new MessageListCallback() {
                    @Override
                    public final void onSuccess(ArrayList<Message> messages,
                                                boolean hasMore) {
                        if (callback != null) {
                            String result = MessageJsonSerializer.toJsonArray(
                                    messages).toString();
                            // hasMore is passed as a boolean here, not converted to 1 or 0 as in
                            // loadConversationList.
                            callback.callback(mCallbackStr, result, hasMore);
                        }

                    }

                    @Override
                    public final void onFailure(ImError error) {
                        failCallback(callback, error);
                    }
                });
            }

            @Override
            public final void onFailure(ImError error) {
                ImLogger.log(TAG, "loadMessageList getConversation fail: " + error.toString(), "e");
                failCallback(callback, error);
            }
        });
    }

    @AjxMethod(value = "readMessageList")
    public void readMessageList(String cid, final String ids,
                                final JsFunctionCallback callback) {
        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                // ids is a serialised id list that MessageJsonSerializer turns into a list before
                // the read call.
                ArrayList<String> messageIds = MessageJsonSerializer
                        .parseIds(ids);
                // readMessages takes no completion callback, so success is reported as soon as it
                // returns.
                conversation.readMessages(messageIds);
                successCallback(callback);
            }

            @Override
            public final void onFailure(ImError error) {
                failCallback(callback, error);
                ImLogger.log(TAG, "readMessageList getConversation fail: " + error.getMessage(), "e");
            }
        });
    }

    @AjxMethod(value = "readMessage")
    public void readMessage(String cid, final String id,
                            final JsFunctionCallback callback) {
        // The id is checked before the conversation lookup, so an empty id never reaches the
        // client.
        if (TextUtils.isEmpty(id)) {
            if (callback != null) {
                callback.callback(new JsException(-2, "message is null."));
            }
            return;
        }
        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                // The single id is wrapped in a one-element list to reuse the same readMessages
                // call as readMessageList.
                ArrayList<String> ids = new ArrayList<String>();
                ids.add(id);
                conversation.readMessages(ids);
                successCallback(callback);
            }

            @Override
            public final void onFailure(ImError error) {
                failCallback(callback, error);
                ImLogger.log(TAG, "readMessage getConversation fail: " + error.getMessage(), "e");
            }
        });
    }

    @AjxMethod(value = "updateMessageLocalExtension")
    public void updateMessageLocalExtension(String cid, final String id, final String localExtension,
                                            final JsFunctionCallback callback) {
        // With an empty localExtension the map stays empty, and the update below is still sent
        // with no entries.
        final HashMap<String, String> ext = new HashMap<String, String>();
        if (!TextUtils.isEmpty(localExtension)) {
            JSONObject object = null;
            try {
                // Only the top-level object is parsed; values are flattened with optString in the
                // loop below, as in createSingleConversation.
                object = new JSONObject(localExtension);
            } catch (JSONException e) {
                if (callback != null) {
                    callback.callback(new JsException(-2, "parse local extension error: " + e.getMessage()));
                }
                return;
            }
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                ext.put(key, object.optString(key, ""));
            }
        }

        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                final CompletionCallback completionCallback = new CompletionCallback() {
                    @Override
                    public final void onSuccess() {
                        successCallback(callback);
                    }

                    @Override
                    public final void onFailure(ImError error) {
                        failCallback(callback, error);
                    }
                };

                // Unlike readMessage, the id is checked only after the conversation resolves, so
                // an unknown cid with an empty id reports the lookup error.
                if (TextUtils.isEmpty(id)) {
                    completionCallback.onFailure(new ImError(-2, "message is null."));
                    return;
                }
                AIMMsgService msgService = conversation.services.msgService;
                if (msgService != null) {
                    ArrayList<AIMMsgLocalExtensionUpdateInfo> updateInfos = new ArrayList<AIMMsgLocalExtensionUpdateInfo>();
                    // One update entry carrying the conversation's cid, the message id and the
                    // whole extension map.
                    updateInfos.add(new AIMMsgLocalExtensionUpdateInfo(conversation.cid, id, ext));
                    msgService.UpdateLocalExtension(updateInfos,
                            new LocalExtensionCallback(completionCallback));
                } else {
                    completionCallback.onFailure(new ImError(-4, "you are not login."));
                    ImLogger.log("IMConversation", String.format("%s, you are not login.", "updateMessageLocalExtension fail"), "e");
                    return;
                }
            }

            @Override
            public final void onFailure(ImError error) {
                ImLogger.log(TAG, "updateMessageLocalExtension getConversation fail: " + error.getMessage(), "e");
                failCallback(callback, error);
            }
        });
    }

    @AjxMethod(value = "deleteMessageList")
    public void deleteMessageList(String cid, final String ids,
                                  final JsFunctionCallback callback) {
        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                // Ids are parsed the same way as in readMessageList, but deletion reports through
                // a completion callback instead of at once.
                ArrayList<String> messageIds = MessageJsonSerializer
                        .parseIds(ids);
                conversation.deleteMessages(messageIds, new CompletionCallback() {
                    @Override
                    public final void onSuccess() {
                        successCallback(callback);
                    }

                    @Override
                    public final void onFailure(ImError error) {
                        failCallback(callback, error);
                    }
                });
            }

            @Override
            public final void onFailure(final ImError error) {
                ImLogger.log(TAG, "deleteMessageList getConversation fail: " + cid + "/" + ids + "/" + error.getMessage(), "e");
                failCallback(callback, error);
            }
        });
    }

    @AjxMethod(value = "deleteMessage")
    public void deleteMessage(String cid, final String id,
                              final JsFunctionCallback callback) {
        // An empty id is rejected before any lookup, as in readMessage.
        if (TextUtils.isEmpty(id)) {
            if (callback != null) {
                callback.callback(new JsException(-2, "message is null."));
            }
            return;
        }

        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                // The id is wrapped in a one-element list so the same deleteMessages call serves
                // both delete methods.
                ArrayList<String> ids = new ArrayList<String>();
                ids.add(id);
                conversation.deleteMessages(ids, new CompletionCallback() {
                    @Override
                    public final void onSuccess() {
                        successCallback(callback);
                    }

                    @Override
                    public final void onFailure(ImError error) {
                        failCallback(callback, error);
                    }
                });
            }

            @Override
            public final void onFailure(ImError error) {
                ImLogger.log(TAG, "deleteMessage getConversation fail: " + cid + "/" + id + "/" + error.getMessage(), "e");
                failCallback(callback, error);
            }
        });
    }

    @AjxMethod(value = "recallMessage")
    public void recallMessage(String cid, final String id,
                              final JsFunctionCallback callback) {
        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                final CompletionCallback completionCallback = new CompletionCallback() {
                    @Override
                    public final void onSuccess() {
                        successCallback(callback);
                    }

                    @Override
                    public final void onFailure(ImError error) {
                        failCallback(callback, error);
                    }
                };

                // The id check runs inside the lookup callback, so it is skipped when the
                // conversation cannot be found.
                if (TextUtils.isEmpty(id)) {
                    completionCallback.onFailure(new ImError(-2, "messageId is null."));
                    return;
                }

                // Recall needs the server-side id; the conversation's own map from local to remote
                // ids is consulted first.
                String remoteId = conversation.remoteIdMap.get(id);
                if (TextUtils.isEmpty(remoteId)) {
                    // 会话中没有时，再从全局的本地ID到远端ID映射中查找
                    Map<String, String> localIds = MessageListenerRegistry.getInstance().localToRemoteIds;
                    if (localIds != null) {
                        remoteId = localIds.get(id);
                    }
                }
                // When neither map yields a remote id, for example for a message never confirmed
                // by the server, the recall fails with code -2.
                if (TextUtils.isEmpty(remoteId)) {
                    completionCallback.onFailure(new ImError(-2, "remote message id is null."));
                    return;
                }
                AIMMsgService msgService = conversation.services.msgService;
                if (msgService != null) {
                    // The SDK is given the remote id, never the local id the script passed.
                    msgService.RecallMessage(conversation.cid,
                            remoteId, new RecallCallback(completionCallback));
                } else {
                    completionCallback.onFailure(new ImError(-4, "you are not login."));
                    ImLogger.log("IMConversation", String.format("%s, you are not login.", "recallMessage fail"), "e");
                    return;
                }
            }

            @Override
            public final void onFailure(ImError error) {
                ImLogger.log(TAG, "recallMessage getConversation fail: " + cid + "/" + id + "/" + error.getMessage(), "e");
                failCallback(callback, error);
            }
        });
    }

    /**
     * 发送文字消息
     */
    @AjxMethod(value = "sendText")
    public void sendText(String cid, String param,
                         final JsFunctionCallback callback) {
        JSONObject object = null;
        String text = null;
        HashMap<String, String> extension;
        // param must parse as a JSON object; text defaults to "" and extension is converted by
        // ExtensionParser from a possibly absent object.
        try {
            object = new JSONObject(param);
            text = object.optString("text", "");
            extension = ExtensionParser.toMap(object.optJSONObject("extension"));
        } catch (JSONException e) {
            if (callback != null) {
                callback.callback(new JsException(-2, "content parse error: " + e.getMessage()));
            }
            return;
        }

        // Missing or empty text is rejected before the conversation lookup.
        if (TextUtils.isEmpty(text)) {
            if (callback != null) {
                callback.callback(new JsException(-2, "text is null."));
            }
            return;
        }
        // The content is built before the lookup so the asynchronous callback only has to tag and
        // send it.
        final TextContent content = new TextContent();
        content.text = text;

        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                SendCallback sendCallback = new SendCallback() {
                    @Override
                    public void onSuccess(Message message) {
                        if (callback != null) {
                            callback.callback(mCallbackStr,
                                    message.toJson().toString());
                        }
                    }

                    @Override
                    public void onFailure(ImError error) {
                        failCallback(callback, error);
                    }
                };
                // This repeats the emptiness check inside the callback, so content sent to the SDK
                // always has non-empty text.
                if (content != null && !TextUtils.isEmpty(content.text)) {
                    content.setContentType(ContentType.CONTENT_TYPE_TEXT);
                    // The last argument labels the send; the send callback returns the sent
                    // message serialised with toJson.
                    conversation.sendMessage(content, extension, sendCallback, "sendText");
                } else {
                    sendCallback.onFailure(new ImError(-2, "text is null."));
                }
            }

            @Override
            public final void onFailure(ImError error) {
                // Failure logs include the whole param string alongside the cid and the error
                // message.
                ImLogger.log(TAG, "sendText getConversation fail: " + cid + "/" + param + "/" + error.getMessage(), "e");
                failCallback(callback, error);
            }
        });
    }

    /**
     * 发送图片消息
     */
    @AjxMethod(value = "sendImage")
    public void sendImage(String cid, String param,
                          final JsFunctionCallback callback) {
        JSONObject object = null;
        String localPath = null;
        String mimeType = null;
        // The -1 defaults apply when a key is absent, so width, height and compressType are
        // optional and only localPath is required.
        int width = -1;
        int height = -1;
        int compressType = -1;
        HashMap<String, String> extension;
        try {
            object = new JSONObject(param);
            localPath = object.optString("localPath", "");
            mimeType = object.optString("mimeType", "");
            width = object.optInt("width", -1);
            height = object.optInt("height", -1);
            compressType = object.optInt("compressType", -1);
            extension = ExtensionParser.toMap(object.optJSONObject("extension"));
        } catch (JSONException e) {
            if (callback != null) {
                callback.callback(new JsException(-2, "content parse error: " + e.getMessage()));
            }
            return;
        }

        if (TextUtils.isEmpty(localPath)) {
            if (callback != null) {
                callback.callback(new JsException(-2, "localPath is null."));
            }
            return;
        }

        final ImageContent content = new ImageContent();
        content.localPath = localPath;
        content.mimeType = mimeType;
        content.width = width;
        content.height = height;
        // The integer from JSON is translated to the SDK's compress type by CompressTypeMapper,
        // including the -1 default.
        content.compressType = CompressTypeMapper.fromValue(compressType);

        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                SendCallback sendCallback = new SendCallback() {
                    @Override
                    public void onSuccess(Message message) {
                        if (callback != null) {
                            callback.callback(mCallbackStr,
                                    message.toJson().toString());
                        }
                    }

                    @Override
                    public void onFailure(ImError error) {
                        failCallback(callback, error);
                    }
                };
                if (content != null && !TextUtils.isEmpty(content.localPath)) {
                    content.setContentType(ContentType.CONTENT_TYPE_IMAGE);
                    // Sent with the image content type set just before; the image file is named by
                    // localPath.
                    conversation.sendMessage(content, extension, sendCallback, "sendImage");
                } else {
                    sendCallback.onFailure(new ImError(-2, "image local path is null."));
                }
            }

            @Override
            public final void onFailure(ImError error) {
                ImLogger.log(TAG, "sendImage getConversation fail: " + cid + "/" + param + "/" + error.getMessage(), "e");
                failCallback(callback, error);
            }
        });
    }

    /**
     * 发送Geo地理位置消息
     */
    @AjxMethod(value = "sendGeo")
    public void sendGeo(String cid, String param,
                        final JsFunctionCallback callback) {
        JSONObject object = null;
        String localPath = null;
        HashMap<String, String> extension;
        // Both coordinates start at -361 so that a missing value, with optDouble returning the
        // same default, fails the range check below.
        double latitude = MIN_GEO_VALUE - 1;
        double longitude = MIN_GEO_VALUE - 1;
        String locationName = null;
        try {
            object = new JSONObject(param);
            localPath = object.optString("imageLocalPath", "");
            latitude = object.optDouble("latitude", MIN_GEO_VALUE - 1);
            longitude = object.optDouble("longitude", MIN_GEO_VALUE - 1);
            locationName = object.optString("locationName", "");
            extension = ExtensionParser.toMap(object.optJSONObject("extension"));
        } catch (JSONException e) {
            if (callback != null) {
                callback.callback(new JsException(-2, "content parse error: " + e.getMessage()));
            }
            return;
        }

        // A coordinate passes when it is at least -360, so -90 is accepted while an absent one
        // (-361) is rejected; there is no upper bound, and the image path is also required.
        if (TextUtils.isEmpty(localPath) || latitude < MIN_GEO_VALUE
                || longitude < MIN_GEO_VALUE) {
            if (callback != null) {
                callback.callback(new JsException(-2, "invalid param."));
            }
            return;
        }

        // Only imageLocalPath is checked again in the callback; locationName may be empty.
        final GeoContent content = new GeoContent();
        content.imageLocalPath = localPath;
        content.latitude = latitude;
        content.longitude = longitude;
        content.locationName = locationName;

        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                SendCallback sendCallback = new SendCallback() {
                    @Override
                    public void onSuccess(Message message) {
                        if (callback != null) {
                            callback.callback(mCallbackStr,
                                    message.toJson().toString());
                        }
                    }

                    @Override
                    public void onFailure(ImError error) {
                        failCallback(callback, error);
                    }
                };
                if (content != null && !TextUtils.isEmpty(content.imageLocalPath)) {
                    content.setContentType(ContentType.CONTENT_TYPE_GEO);
                    conversation.sendMessage(content, extension, sendCallback, "sendGeo");
                } else {
                    sendCallback.onFailure(new ImError(-2, "local image path is null."));
                }
            }

            @Override
            public final void onFailure(ImError error) {
                ImLogger.log(TAG, "sendGeo getConversation fail: " + cid + "/" + param + "/" + error.getMessage(), "e");
                failCallback(callback, error);
            }
        });
    }

    /**
     * 发送自定义消息
     *
     * @param cid   会话ID
     * @param param 消息JSON字符串
     */
    @AjxMethod(value = "sendData")
    public void sendData(String cid, String param,
                         final JsFunctionCallback callback) {
        JSONObject object = null;
        String stringData = null;
        // subType uses -1 as its absent marker, so -1 itself can never be sent.
        int subType = -1;
        HashMap<String, String> extension;
        try {
            object = new JSONObject(param);
            stringData = object.optString("stringData", "");
            subType = object.optInt("subType", -1);
            extension = ExtensionParser.toMap(object.optJSONObject("extension"));
        } catch (JSONException e) {
            if (callback != null) {
                callback.callback(new JsException(-2, "content parse error: " + e.getMessage()));
            }
            return;
        }

        // Both a non-empty stringData and an explicit subType are required before lookup.
        if (TextUtils.isEmpty(stringData) || subType == -1) {
            if (callback != null) {
                callback.callback(new JsException(-2, "stringData is null or subType is -1."));
            }
            return;
        }

        final CustomContent content = new CustomContent();
        // String.getBytes() uses the platform default charset, which is UTF-8 on Android, so the
        // payload is the UTF-8 bytes of stringData.
        content.data = stringData.getBytes();
        content.subType = subType;

        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                SendCallback sendCallback = new SendCallback() {
                    @Override
                    public void onSuccess(Message message) {
                        if (callback != null) {
                            callback.callback(mCallbackStr,
                                    message.toJson().toString());
                        }
                    }

                    @Override
                    public void onFailure(ImError error) {
                        failCallback(callback, error);
                    }
                };
                // The byte array is checked instead of a string, so data is sent only when at
                // least one byte exists.
                if (content != null && content.data != null && content.data.length != 0) {
                    content.setContentType(ContentType.CONTENT_TYPE_CUSTOM);
                    // The send is labelled "sendCustom" even though the script method is named
                    // sendData.
                    conversation.sendMessage(content, extension, sendCallback, "sendCustom");
                } else {
                    sendCallback.onFailure(new ImError(-2, "binary data is null."));
                }
            }

            @Override
            public final void onFailure(ImError error) {
                ImLogger.log(TAG, "sendData getConversation fail: " + cid + "/" + param + "/" + error.getMessage(), "e");
                failCallback(callback, error);
            }
        });
    }

    /**
     * 发送语音消息
     */
    @AjxMethod(value = "sendAudio")
    public void sendAudio(String cid, String param,
                          final JsFunctionCallback callback) {
        JSONObject object = null;
        long duration = -1;
        String localPath = null;
        HashMap<String, String> extension;
        try {
            object = new JSONObject(param);
            localPath = object.optString("localPath", "");
            // duration is read with optInt and widened to long, so a fractional value is
            // truncated, e.g. 2.9 becomes 2.
            duration = object.optInt("duration", -1);
            extension = ExtensionParser.toMap(object.optJSONObject("extension"));
        } catch (JSONException e) {
            if (callback != null) {
                callback.callback(new JsException(-2, "content parse error: " + e.getMessage()));
            }
            return;
        }

        // A duration of 0 or below, including the -1 default for a missing key, is rejected
        // together with an empty path.
        if (TextUtils.isEmpty(localPath) || duration <= 0) {
            if (callback != null) {
                callback.callback(new JsException(-2, "localPath is null or duration is -1."));
            }
            return;
        }

        final AudioContent content = new AudioContent();
        content.localPath = localPath;
        content.duration = duration;

        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                SendCallback sendCallback = new SendCallback() {
                    @Override
                    public void onSuccess(Message message) {
                        if (callback != null) {
                            // A literal null is passed here, the same value mCallbackStr holds in
                            // the other send methods.
                            callback.callback(null,
                                    message.toJson().toString());
                        }
                    }

                    @Override
                    public void onFailure(ImError error) {
                        failCallback(callback, error);
                    }
                };
                if (content != null && !TextUtils.isEmpty(content.localPath)) {
                    content.setContentType(ContentType.CONTENT_TYPE_AUDIO);
                    conversation.sendMessage(content, extension, sendCallback, "sendAudio");
                } else {
                    sendCallback.onFailure(new ImError(-2, "local path is null."));
                }
            }

            @Override
            public final void onFailure(ImError error) {
                ImLogger.log(TAG, "sendAudio getConversation fail: " + cid + "/" + param + "/" + error.getMessage(), "e");
                failCallback(callback, error);
            }
        });
    }

    /**
     * 重新发送消息
     */
    @AjxMethod(value = "resendMessage")
    public void resendMessage(String cid, final String id,
                              final JsFunctionCallback callback) {
        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                SendCallback sendCallback = new SendCallback() {
                    @Override
                    public void onSuccess(Message message) {
                        if (callback != null) {
                            callback.callback(mCallbackStr,
                                    message.toJson().toString());
                        }
                    }

                    @Override
                    public void onFailure(ImError error) {
                        failCallback(callback, error);
                    }
                };
                // cid and id are validated inside the lookup callback, so an empty cid is first
                // handled by getConversation.
                if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(id)) {
                    sendCallback.onFailure(new ImError(-2, "conversation or message id is null."));
                    return;
                }

                AIMMsgService msgService = conversation.services.msgService;
                if (msgService != null) {
                    // The resend request carries the cid and local id; ResendCallback turns the
                    // SDK result into the same SendCallback used by the send methods.
                    msgService.ResendMessage(new AIMMsgReSendMessage(cid, id, null), new ResendCallback(sendCallback), null);
                } else {
                    sendCallback.onFailure(new ImError(-4, "you are not login."));
                    return;
                }
            }

            @Override
            public final void onFailure(ImError error) {
                ImLogger.log(TAG, "resendMessage getConversation fail: " + cid + "/" + id + "/" + error.getMessage(), "e");
                failCallback(callback, error);
            }
        });

    }

    /**
     * 创建群聊会话
     *
     * @param param    初始信息 {
     *                 title               群聊标题
     *                 icon                群聊图标
     *                 memberIds           成员uid数组（数组元素为String类型），不能为空
     *                 bizType             业务类型
     *                 creatorNick         创建者昵称
     *                 extension           扩展字段
     *                 }
     * @param callback 创建回调
     */
    @AjxMethod(value = "createGroupConversation")
    public void createGroupConversation(final String param,
                                        final JsFunctionCallback callback) {
        // Without a callback there is nowhere to report, so the call is only logged and dropped.
        if (callback == null) {
            ImLogger.log(TAG, "createGroupConversation() callback is null.", "e");
            return;
        }

        if (TextUtils.isEmpty(param)) {
            callback.callback(new JsException(-2, "param is null."));
            ImLogger.log(TAG, "createGroupConversation() param is null.", "e");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(param);

            JSONArray members = jsonObject.optJSONArray("memberIds");
            List<String> uidList = new ArrayList<String>();
            if (members != null) {
                int length = members.length();
                for (int i = 0; i < length; i++) {
                    // Each memberIds element is cast to String, so elements must be JSON strings;
                    // an absent array leaves the list empty and fails the check below.
                    uidList.add((String) members.opt(i));
                }
            }
            JSONObject extension = jsonObject.optJSONObject("extension");
            // The map is sized to the number of extension keys, zero when extension is absent.
            final int size = (extension == null ? 0 : extension.length());
            HashMap<String, String> ext = new HashMap<String, String>(size);
            if (extension != null) {
                Iterator<String> iterator = extension.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    ext.put(key, extension.optString(key));
                }
            }

            ImClient client = ImClient.getInstance();
            // optString returns "" for missing keys, so title, icon, bizType and creatorNick are
            // all optional here.
            String title = jsonObject.optString("title");
            String icon = jsonObject.optString("icon");
            String bizType = jsonObject.optString("bizType");
            String creatorNick = jsonObject.optString("creatorNick");
            GroupCallback groupCallback = new GroupCallback() {
                @Override
                public final void onSuccess(final Conversation conversation) {
                    if (callback != null) {
                        callback.callback(mCallbackStr, conversation.toJson()
                                .toString());
                    }
                }

                @Override
                public final void onFailure(final ImError error) {
                    failCallback(callback, error);
                    ImLogger.log(TAG,
                            "onFailure(),error:" + error.toString(), "e");
                }
            };
            AIMGroupService groupService = client.services.groupService;
            // Both a logged-in group service and at least one member are required; either gap is
            // reported as error -2, not -4.
            if (groupService != null && uidList.size() != 0) {
                // JsonSerializer builds the SDK request from the parsed fields, and
                // CreateGroupCallback delivers the new Conversation to groupCallback.
                groupService.CreateGroupConversation(
                        JsonSerializer.buildCreateGroupParam(uidList, title, icon, bizType, creatorNick, ext),
                        new CreateGroupCallback(groupCallback));
            } else {
                groupCallback.onFailure(new ImError(-2, "create group param is invalid."));
                ImLogger.log("IMService", "create group param is invalid.,aimGroupService:" + groupService + ",uidList:" + uidList, "e");
            }
        } catch (JSONException e) {
            callback.callback(new JsException(-2, "exception:" + e.getMessage()));
            ImLogger.log(TAG,
                    "createGroupConversation() exception:" + e.getMessage(),
                    "e");
        }
    }

    /**
     * 解散群
     *
     * @param cid      会话ID
     * @param callback 执行回调
     */
    @AjxMethod(value = "disbandGroup")
    public void disbandGroup(final String cid, final JsFunctionCallback callback) {
        if (callback == null) {
            ImLogger.log(TAG, "disbandGroup() callback is null.", "e");
            return;
        }
        if (TextUtils.isEmpty(cid)) {
            callback.callback(new JsException(-2, "param is null."));
            ImLogger.log(TAG, "disbandGroup() param is null.", "e");
            return;
        }

        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                // The login check happens after the conversation resolves, so an unknown cid
                // reports the lookup error first.
                if (!ImClient.getInstance().isLogin()) {
                    failCallback(callback, new ImError(-4, String.format("%s, you are not login.", "setConversationActive fail")));
                    ImLogger.log(TAG, "disbandGroup() not login.", "e");
                    return;
                }
                // GroupOpCallback wraps this callback; its Conversation argument is ignored and
                // success sends only a null argument.
                final GroupCallback completeCallback = new GroupCallback() {
                    @Override
                    public final void onSuccess(Conversation convs) {
                        successCallback(callback);
                    }

                    @Override
                    public final void onFailure(ImError error) {
                        failCallback(callback, error);
                        ImLogger.log(TAG, "disbandGroup()-onFailure(),error:" + error.toString(), "e");
                    }
                };
                AIMGroupService groupService = conversation.services.groupService;
                if (groupService != null && !TextUtils.isEmpty(cid)) {
                    // The group is dismissed by cid alone; no operator nick is sent.
                    groupService.Dismiss(cid, new GroupOpCallback(completeCallback));
                } else {
                    completeCallback.onFailure(new ImError(-2, "disband group param is null."));
                    ImLogger.log("IMConversation", "disband group param is null.,aimGroupService:" + groupService + ",cid:" + cid, "e");
                }
            }

            @Override
            public final void onFailure(ImError error) {
                failCallback(callback, error);
                ImLogger.log(TAG, "disbandGroup getConversation fail: " + error.toString(), "e");
            }
        });
    }

    /**
     * 退群
     *
     * @param cid      会话ID
     * @param nick     昵称
     * @param callback 执行回调
     */
    @AjxMethod(value = "quitGroup")
    public void quitGroup(final String cid, final String nick, final JsFunctionCallback callback) {
        if (callback == null) {
            ImLogger.log(TAG, "quitGroup() callback is null.", "e");
            return;
        }
        if (TextUtils.isEmpty(cid)) {
            callback.callback(new JsException(-2, "param is null."));
            ImLogger.log(TAG, "quitGroup() param is null.", "e");
            return;
        }

        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                if (!ImClient.getInstance().isLogin()) {
                    failCallback(callback, new ImError(-4, String.format("%s, you are not login.", "quitGroup() fail")));
                    ImLogger.log(TAG, "quitGroup not login.", "e");
                    return;
                }
                final GroupCallback completeCallback = new GroupCallback() {
                    @Override
                    public final void onSuccess(Conversation convs) {
                        successCallback(callback);
                    }

                    @Override
                    public final void onFailure(final ImError error) {
                        failCallback(callback, error);
                        ImLogger.log(TAG, "quitGroup onFailure(): " + error.toString(), "e");
                    }
                };
                AIMGroupService groupService = conversation.services.groupService;
                if (groupService != null && !TextUtils.isEmpty(cid)) {
                    // Unlike disbandGroup, leaving sends the nick together with the cid, and nick
                    // may be empty.
                    groupService.Leave(new AIMGroupLeave(nick, cid), new GroupOpCallback(completeCallback));
                } else {
                    completeCallback.onFailure(new ImError(-2, "quit group param error."));
                    ImLogger.log("IMConversation", "quit group param error.,aimGroupService:" + groupService + ",cid:" + cid, "e");
                }
            }

            @Override
            public final void onFailure(ImError error) {
                failCallback(callback, error);
                ImLogger.log(TAG, "quitGroup getConversation fail: " + error.toString(), "e");
            }
        });
    }

    /**
     * 修改群标题
     *
     * @param cid      会话ID
     * @param title    标题
     * @param nick     操作者昵称
     * @param callback 执行回调
     */
    @AjxMethod(value = "updateGroupTitle")
    public void updateGroupTitle(final String cid, final String title, final String nick, final JsFunctionCallback callback) {
        if (callback == null) {
            ImLogger.log(TAG, "quitGroup() callback is null.", "e");
            return;
        }
        // Both cid and title must be non-empty before lookup; nick is not checked.
        if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(title)) {
            callback.callback(new JsException(-2, "param is null."));
            ImLogger.log(TAG, "quitGroup() param is null,convID:" + cid + ",title:" + title, "e");
            return;
        }
        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                if (!ImClient.getInstance().isLogin()) {
                    failCallback(callback, new ImError(-4, String.format("%s, you are not login.", "updateGroupTitle() fail")));
                    return;
                }
                final GroupCallback completeCallback = new GroupCallback() {
                    @Override
                    public final void onSuccess(Conversation convs) {
                        successCallback(callback);
                    }

                    @Override
                    public final void onFailure(final ImError error) {
                        failCallback(callback, error);
                        ImLogger.log(TAG, "updateGroupTitle onFailure() " + error.toString(), "e");
                    }
                };
                AIMGroupService groupService = conversation.services.groupService;
                if (groupService != null && !TextUtils.isEmpty(cid) && !TextUtils.isEmpty(title)) {
                    // The request object carries nick, cid and the new title, and the result
                    // arrives through GroupOpCallback like the other group operations.
                    groupService.UpdateDefaultTitle(new AIMGroupUpdateTitle(nick, cid, title), new GroupOpCallback(completeCallback));
                } else {
                    completeCallback.onFailure(new ImError(-2, "update group title param error."));
                    ImLogger.log("IMConversation",
                            "update group title param error.,aimGroupService:" + groupService + ",nick:" + nick + ",cid:" + cid
                            + ",title:" + title, "e");
                }
            }

            @Override
            public final void onFailure(ImError error) {
                failCallback(callback, error);
                ImLogger.log(TAG, "updateGroupTitle getConversation fail: " + error.toString(), "e");
            }
        });
    }

    /**
     * 修改群图标
     *
     * @param cid      会话ID
     * @param icon     图标文件路径
     * @param nick     操作者昵称
     * @param callback 执行回调
     */
    @AjxMethod(value = "updateGroupIcon")
    public void updateGroupIcon(final String cid, final String icon, final String nick, final JsFunctionCallback callback) {
        if (callback == null) {
            ImLogger.log(TAG, "updateGroupIcon() callback is null.", "e");
            return;
        }
        if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(icon)) {
            callback.callback(new JsException(-2, "param is null."));
            ImLogger.log(TAG, "updateGroupIcon() param is null,convID:" + cid + ",icon:" + icon, "e");
            return;
        }

        try {
            // The icon path must name an existing local file, checked synchronously before the
            // conversation lookup.
            File iconFile = new File(icon);
            if (!iconFile.exists()) {
                callback.callback(new JsException(-2, "icon file is not exist."));
                ImLogger.log(TAG, "updateGroupIcon() icon file is not exist,conversationId:" + cid + ",icon:" + icon, "e");
                return;
            }
        } catch (SecurityException e) {
            callback.callback(new JsException(-2, "icon file is not exist."));
            ImLogger.log(TAG, "updateGroupIcon() icon file is not exist,conversationId:" + cid + ",icon:" + icon, "e");
            return;
        }

        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                if (!ImClient.getInstance().isLogin()) {
                    String err = String.format("%s, you are not login.", "updateGroupIcon() fail");
                    failCallback(callback, new ImError(-4, err));
                    ImLogger.log(TAG, "updateGroupIcon() " + err, "e");
                    return;
                }
                final GroupCallback completeCallback = new GroupCallback() {
                    @Override
                    public final void onSuccess(Conversation convs) {
                        successCallback(callback);
                    }

                    @Override
                    public final void onFailure(final ImError error) {
                        failCallback(callback, error);
                        ImLogger.log(TAG, "updateGroupIcon()- onFailure() " + error.getMessage(), "e");
                    }
                };
                AIMGroupService groupService = conversation.services.groupService;
                if (groupService != null && !TextUtils.isEmpty(cid) && !TextUtils.isEmpty(icon)) {
                    // The file path itself is passed to the SDK inside the update request.
                    groupService.UpdateIcon(new AIMGroupUpdateIcon(nick, cid, icon), new GroupOpCallback(completeCallback));
                } else {
                    completeCallback.onFailure(new ImError(-2, "update group icon param error."));
                    ImLogger.log("IMConversation",
                            "update group icon param error.,nick:" + nick + ",cid:" + cid + ",iconPath:" + icon, "e");
                }
            }

            @Override
            public final void onFailure(ImError error) {
                failCallback(callback, error);
                ImLogger.log(TAG, "updateGroupIcon getConversation fail: " + error.toString(), "e");
            }
        });
    }

    /**
     * 添加群成员
     *
     * @param cid           会话ID
     * @param operatorNick  操作者昵称
     * @param memberIds     成员数组（数组元素为uid，nick结构）
     * @param callback      执行回调
     */
    @AjxMethod(value = "addMembers")
    public void addMembers(final String cid, final String operatorNick, final String memberIds, final JsFunctionCallback callback) {
        if (callback == null) {
            ImLogger.log(TAG, "addMembers() callback is null.", "e");
            return;
        }
        // memberIds is a JSON array of objects, each with uid and nick keys, for example
        // [{"uid":"u1","nick":"n1"}].
        if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(memberIds)) {
            callback.callback(new JsException(-2, "param is null."));
            ImLogger.log(TAG, "addMembers() param is null,convID:" + cid + ",memberIds:" + memberIds + ",operatorNick:" + operatorNick, "e");
            return;
        }

        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                if (!ImClient.getInstance().isLogin()) {
                    failCallback(callback, new ImError(-4, String.format("%s, you are not login.", "addMembers() fail")));
                    ImLogger.log(TAG, "addMembers() error not login,convID:" + cid + ",memberIds:" + memberIds + ",operatorNick:" + operatorNick, "e");
                    return;
                }

                // Parsing happens inside the lookup callback after the login check, so bad JSON is
                // reported only once the conversation has resolved.
                List<GroupMemberInfo> list = new ArrayList<GroupMemberInfo>();
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(memberIds);
                    int length = jsonArray.length();
                    JSONObject jsonObject = null;
                    for (int i = 0; i < length; i++) {
                        jsonObject = jsonArray.optJSONObject(i);
                        // Missing uid or nick keys become "" through optString.
                        list.add(new GroupMemberInfo(jsonObject.optString("uid"), jsonObject.optString("nick")));
                    }
                } catch (JSONException e) {
                    // Parse errors are sent straight to the callback as a JsException rather than
                    // through failCallback.
                    callback.callback(new JsException(-2, "members is error."));
                    ImLogger.log(TAG, "addMembers() param is error,convID:" + cid + ",memberIds:" + memberIds + ",operatorNick:" + operatorNick, "e");
                    return;
                }

                final AddMembersListener httpListener = new AddMembersListener() {
                    @Override
                    public final void onSuccess() {
                        successCallback(callback);
                    }

                    @Override
                    public final void onFailure(ImError error) {
                        failCallback(callback, error);
                        ImLogger.log(TAG, "addMembers()-OnFailure(),convID:" + cid + ",memberIds:" + memberIds + ",operatorNick:" + operatorNick, "e");
                    }
                };
                AIMGroupService groupService = conversation.services.groupService;
                // An empty array such as "[]" leaves the list empty and is reported as error -2.
                if (groupService != null && !TextUtils.isEmpty(cid) && list.size() != 0) {
                    // Adding uses its own listener type and AddMembersCallback, while removal
                    // below uses the shared GroupCallback and GroupOpCallback.
                    groupService.AddMembers(JsonSerializer.buildAddMembersParam(operatorNick, cid, list), new AddMembersCallback(httpListener));
                } else {
                    httpListener.onFailure(new ImError(-2, "add members param is error"));
                    ImLogger.log("IMConversation",
                            "add members param is error,aimGroupService:" + groupService + ",cid:" + cid + ",members:"
                            + list, "e");
                }
            }

            @Override
            public final void onFailure(ImError error) {
                failCallback(callback, error);
                ImLogger.log(TAG, "addMembers getConversation fail: " + error.toString(), "e");
            }
        });
    }

    /**
     * 移除群成员
     *
     * @param cid           会话ID
     * @param operatorNick  操作者昵称
     * @param memberIds     成员数组（数组元素为uid，nick结构）
     * @param callback      执行回调
     */
    @AjxMethod(value = "removeMembers")
    public void removeMembers(final String cid, final String operatorNick, final String memberIds, final JsFunctionCallback callback) {
        if (callback == null) {
            ImLogger.log(TAG, "removeMembers() callback is null.", "e");
            return;
        }
        if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(memberIds)) {
            callback.callback(new JsException(-2, "param is null."));
            ImLogger.log(TAG, "removeMembers() param is null,convID:" + cid + ",memberIds:" + memberIds + ",operatorNick:" + operatorNick, "e");
            return;
        }

        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                if (!ImClient.getInstance().isLogin()) {
                    failCallback(callback, new ImError(-4, String.format("%s, you are not login.", "removeMembers() fail")));
                    ImLogger.log(TAG, "removeMembers() not login,convID:" + cid + ",memberIds:" + memberIds + ",operatorNick:" + operatorNick, "e");
                    return;
                }

                // Member JSON is parsed exactly as in addMembers: an array of objects with uid and
                // nick.
                List<GroupMemberInfo> list = new ArrayList<GroupMemberInfo>();
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(memberIds);
                    int length = jsonArray.length();
                    JSONObject jsonObject = null;
                    for (int i = 0; i < length; i++) {
                        jsonObject = jsonArray.optJSONObject(i);
                        list.add(new GroupMemberInfo(jsonObject.optString("uid"), jsonObject.optString("nick")));
                    }
                } catch (JSONException e) {
                    callback.callback(new JsException(-2, "members is error."));
                    ImLogger.log(TAG, "removeMembers() param is error,convID:" + cid + ",memberIds:" + memberIds + ",operatorNick:" + operatorNick, "e");
                    return;
                }

                final GroupCallback completeCallback = new GroupCallback() {
                    @Override
                    public final void onSuccess(Conversation convs) {
                        successCallback(callback);
                    }

                    @Override
                    public final void onFailure(final ImError error) {
                        failCallback(callback, error);
                        ImLogger.log(TAG, "removeMembers()- onFailure(),convID:" + cid + ",memberIds:" + memberIds + ",operatorNick:" + operatorNick + ",error:" + error.toString(), "e");
                    }
                };
                AIMGroupService groupService = conversation.services.groupService;
                // The removal request is built from the operator nick, cid and parsed members; an
                // empty list never reaches the SDK.
                if (groupService != null && !TextUtils.isEmpty(cid) && list.size() != 0) {
                    groupService.RemoveMembers(JsonSerializer.buildRemoveMembersParam(operatorNick, cid, list), new GroupOpCallback(completeCallback));
                } else {
                    completeCallback.onFailure(new ImError(-2, "remove members param error."));
                    int size = list.size();
                    ImLogger.log("IMConversation",
                            "remove members param error.,aimGroupService:" + groupService + ",cid:" + cid + ",memberSize:"
                            + size, "e");
                }
            }

            @Override
            public final void onFailure(ImError error) {
                failCallback(callback, error);
                ImLogger.log(TAG, "removeMembers getConversation fail: " + error.toString(), "e");
            }
        });
    }

    /**
     * 本地加载(分页)成员
     *
     * @param cid      会话ID
     * @param offset   加载开始位置
     * @param count    加载数量
     * @param callback 执行回调
     */
    @AjxMethod(value = "loadLocalMembers")
    public void loadLocalMembers(final String cid, final String offset, final String count, final JsFunctionCallback callback) {
        if (callback == null) {
            ImLogger.log(TAG, "removeMembers() callback is null.", "e");
            return;
        }
        // offset and count arrive as strings and must be non-empty digits only, so "-1" or "10.5"
        // is rejected with error -2.
        if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(offset) || TextUtils.isEmpty(count) || !TextUtils.isDigitsOnly(offset) || !TextUtils.isDigitsOnly(count)) {
            callback.callback(new JsException(-2, "param is null."));
            ImLogger.log(TAG, "loadLocalMembers() param is null,convID:" + cid + ",offset:" + offset + ",count:" + count, "e");
            return;
        }

        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                if (!ImClient.getInstance().isLogin()) {
                    failCallback(callback, new ImError(-4, String.format("%s, you are not login.", "removeMembers() fail")));
                    ImLogger.log(TAG, "loadLocalMembers() not login,convID:" + cid + ",offset:" + offset + ",count:" + count, "e");
                    return;
                }
                // The digit strings are converted to long only after the login check, just before
                // the SDK call.
                long startPos = Long.valueOf(offset);
                long memberCount = Long.valueOf(count);
                final LocalMembersListener listener = new LocalMembersListener() {
                    @Override
                    public final void onSuccess(List<GroupMember> list) {
                        JSONArray array = new JSONArray();
                        if (list != null && list.size() > 0) {
                            for (GroupMember item : list) {
                                array.put(item.toJson());
                            }
                        }
                        // The members are sent as a JSON array, which is "[]" when the SDK returns
                        // null or no members.
                        callback.callback(null, array.toString());
                    }

                    @Override
                    public final void onFailure(ImError error) {
                        failCallback(callback, error);
                        ImLogger.log(TAG, "loadLocalMembers-OnFailure():" + error.toString(), "e");
                    }
                };
                AIMGroupService groupService = conversation.services.groupService;
                if (groupService != null && !TextUtils.isEmpty(cid)) {
                    // The SDK is asked for memberCount members starting at startPos from local
                    // storage, for example offset "20" and count "10" ask for ten members from
                    // position 20.
                    groupService.ListLocalMembers(cid, startPos, memberCount, new ListLocalMembersCallback(listener));
                } else {
                    listener.onFailure(new ImError(-2, "list group members param error."));
                    ImLogger.log("IMConversation",
                            "list group members param error.,cid:" + cid + ",startPos:" + startPos + ",count:"
                            + memberCount, "e");
                }
            }

            @Override
            public final void onFailure(ImError error) {
                failCallback(callback, error);
                ImLogger.log(TAG, "loadLocalMembers getConversation fail: " + error.toString(), "e");
            }
        });
    }

    /**
     * 加载全量成员
     *
     * @param cid      会话ID
     * @param callback 执行回调
     */
    @AjxMethod(value = "loadAllMembers")
    public void loadAllMembers(final String cid, final JsFunctionCallback callback) {
        if (callback == null) {
            ImLogger.log(TAG, "loadAllMembers() callback is null.", "e");
            return;
        }
        if (TextUtils.isEmpty(cid)) {
            callback.callback(new JsException(-2, "param is null."));
            ImLogger.log(TAG, "loadAllMembers() param is null,convID:" + cid, "e");
            return;
        }

        ImClient.getInstance().getConversation(cid, new ConversationCallback() {
            @Override
            public final void onSuccess(Conversation conversation) {
                if (!ImClient.getInstance().isLogin()) {
                    failCallback(callback, new ImError(-4, String.format("%s, you are not login.", "loadAllMembers() fail")));
                    ImLogger.log(TAG, "loadAllMembers() not login,convID:" + cid, "e");
                    return;
                }
                final MembersListener listener = new MembersListener() {
                    @Override
                    public final void onRefresh(List<GroupMember> list) {
                        // An empty or null list yields "[]" so the callback always receives a JSON
                        // array.
                        JSONArray array = new JSONArray();
                        if (list != null && list.size() > 0) {
                            for (GroupMember item : list) {
                                array.put(item.toJson());
                            }
                        }
                        callback.callback(mCallbackStr, array.toString());
                    }

                    @Override
                    public final void onFailure(ImError error) {
                        failCallback(callback, error);
                        ImLogger.log(TAG, "loadAllMembers OnFailure():" + error.toString(), "e");
                    }
                };
                AIMGroupService groupService = conversation.services.groupService;
                if (groupService != null && !TextUtils.isEmpty(cid)) {
                    // Loads every member of the group; results arrive through
                    // MembersListener.onRefresh.
                    groupService.ListAllMembers(cid, new ListAllMembersCallback(listener));
                } else {
                    listener.onFailure(new ImError(-2, "list group members param error."));
                    ImLogger.log("IMConversation", "list group members param error.,cid:" + cid, "e");
                }
            }

            @Override
            public final void onFailure(ImError error) {
                failCallback(callback, error);
                ImLogger.log(TAG, "loadAllMembers getConversation fail: " + error.toString(), "e");
            }
        });
    }

    /**
     * 增加群事件回调。该回调会透传所有群事件
     *
     * @param callback 执行回调
     */
    @AjxMethod(value = "addGroupConversationEventListener")
    public void addGroupConversationEventListener(JsFunctionCallback callback) {
        synchronized (LOCK_GROUP) {
            // This module joins both group registries only when its first callback is added, so it
            // is never registered twice.
            if (mGroupListenerList.size() == 0) {
                GroupEventRegistry.groupChangeListeners.add(this);
                GroupEventRegistry.groupMemberListeners.add(this);
            }
            // The same callback object is stored at most once.
            if (!mGroupListenerList.contains(callback)) {
                mGroupListenerList.add(callback);
            }
        }
    }

    /**
     * 删除群事件回调。
     */
    @AjxMethod(value = "removeGroupConversationEventListener")
    public void removeGroupConversationEventListener() {
        synchronized (LOCK_GROUP) {
            // There is no per-callback removal: every group callback registered by this module is
            // dropped at once.
            mGroupListenerList.clear();
        }

        // These removals run outside LOCK_GROUP; because the list is now empty, the next add
        // registers the module again.
        GroupEventRegistry.groupChangeListeners.remove(this);
        GroupEventRegistry.groupMemberListeners.remove(this);
    }

    /**
     * 下载语音
     *
     * @param audioUrl         语音Url
     * @param resultCallback   执行回调
     * @param progressCallBack 进度回调
     */
    @AjxMethod(value = "downloadAudio")
    public void downloadAudio(String audioUrl, final JsFunctionCallback resultCallback, final JsFunctionCallback progressCallBack) {
        // An empty URL or missing result callback is only logged; script code receives no reply.
        if (TextUtils.isEmpty(audioUrl) || resultCallback == null) {
            ImLogger.log(TAG, "downloadAudio param is error url:" + audioUrl + ",resultCallback:" + resultCallback + ",progressCallback:" + progressCallBack, "e");
            return;
        }
        AudioLoader audioLoader = AudioLoader.getInstance();
        final DownloadCallback listener = new DownloadCallback() {
            @Override
            public final void onSuccess(String filePath) {
                // onSuccess treats an empty file path as failure code -9 rather than passing it
                // on.
                if (resultCallback == null) {
                    ImLogger.log(TAG, "downloadAudio jsFunctionCallback is null.", "e");
                    return;
                }
                if (TextUtils.isEmpty(filePath)) {
                    failCallback(resultCallback, new ImError(-9, "downloaded file path is empty!"));
                    return;
                }
                resultCallback.callback(null, filePath);
            }

            @Override
            public final void onFailure(ImError error) {
                // The whole stack trace of the error becomes the message of the -9 error sent to
                // script code.
                String str = Log.getStackTraceString(error);
                if (resultCallback == null) {
                    ImLogger.log(TAG, "downloadAudio-onFailure:" + str, "e");
                    return;
                }
                failCallback(resultCallback, new ImError(-9, str));
                ImLogger.log(TAG, "downloadAudio-onFailure:" + Log.getStackTraceString(error), "e");
            }

            @Override
            public final void onProgress(long current, long total) {
                // Progress is optional: without a progress callback each update is only logged.
                if (progressCallBack == null) {
                    ImLogger.log(TAG, "downloadAudio-onProgress.", "e");
                    return;
                }
                // Each progress update is sent as JSON, for example 512 of 2048 bytes gives
                // {"current":512,"total":2048}.
                JSONObject progress = new JSONObject();
                try {
                    progress.put("current", current);
                    progress.put("total", total);
                } catch (JSONException e) {
                    ImLogger.log(TAG, "downloadAudio-onProgress build json error:" + Log.getStackTraceString(e), "e");
                }
                progressCallBack.callback(null, progress.toString());
            }
        };
        // An "im_" prefix is removed before use, so "im_abc" becomes "abc"; other URLs pass
        // through unchanged.
        final String url = audioUrl.startsWith("im_") ? audioUrl.substring(3) : audioUrl;

        // A null media service is treated as not logged in and reported through the listener with
        // code -4.
        AIMMediaService mediaService = audioLoader.services.mediaService;
        if (mediaService == null) {
            ImError exception = new ImError(-4, String.format("%s, you are not login.", "load audio fail, url: " + url));
            listener.onFailure(exception);
            ImLogger.log("IMImageLoader", exception.toString(), "e");
            return;
        }

        // The cache key is built from the URL's constant part as returned by the media service,
        // and getAudioFilePath derives its key the same way.
        final String urlKey = UrlUtils.toCacheKey(mediaService.GetUrlConstantPart(url));
        final String filePath = audioLoader.fileCache.getFilePath(urlKey);
        // A file already in the cache is handed back through dispatchResult with no download.
        if (!TextUtils.isEmpty(filePath)) {
            audioLoader.dispatchResult(filePath, listener, null);
            return;
        }
        AudioLoader.LoadTask task = null;
        // Locking the task map means two requests for the same key join one task instead of
        // starting two downloads.
        synchronized (audioLoader.loadingTasks) {
            // 判断该key是否已经在加载了
            task = audioLoader.loadingTasks.get(urlKey);
            if (task != null) {
                // If the running task accepts the extra callback, this request just waits on that
                // task.
                if (task.addCallback(listener)) {
                    return;
                }
            }
            // Otherwise a new task is created and stored under the key, replacing any task that
            // refused the callback.
            task = audioLoader.new LoadTask(audioLoader.loadingTasks, url, urlKey, listener);
            audioLoader.loadingTasks.put(urlKey, task);
        }
        // The task is run on the loader's executor outside the lock so the map is not held during
        // the download.
        audioLoader.executor.execute(task);
    }

    /**
     * 获取音频文件路径,同步接口
     *
     * @param audioUrl 语音Url
     */
    @AjxMethod(value = "getAudioFilePath", invokeMode = "sync")
    public String getAudioFilePath(String audioUrl) {
        // Returned synchronously; "" is the answer for an empty URL and for a missing media
        // service.
        if (TextUtils.isEmpty(audioUrl)) {
            ImLogger.log(TAG, "getAudioFilePath() error url is empty!", "e");
            return "";
        }
        AudioLoader audioLoader = AudioLoader.getInstance();
        // The prefix is stripped and the key derived exactly as in downloadAudio, so both methods
        // look up the same cache entry.
        final String url = audioUrl.startsWith("im_") ? audioUrl.substring(3) : audioUrl;
        AIMMediaService mediaService = audioLoader.services.mediaService;
        if (mediaService == null) {
            ImError exception = new ImError(-4, String.format("%s, you are not login.", "load audio fail, url: " + url));
            ImLogger.log("IMImageLoader", exception.toString(), "e");
            return "";
        }
        final String urlKey = UrlUtils.toCacheKey(mediaService.GetUrlConstantPart(url));

        // Only the cache is consulted; nothing is downloaded, so a file not yet fetched yields
        // whatever the cache returns for a missing key.
        return audioLoader.fileCache.getFilePath(urlKey);
    }


    private void failCallback(JsFunctionCallback jsFunctionCallback,
                              ImError error) {
        // A null callback or null error sends nothing; otherwise the ImError code and message
        // become a JsException for script code.
        if (jsFunctionCallback != null && error != null) {
            jsFunctionCallback.callback(new JsException(error.code,
                    error.getMessage()));
        }
    }

    private void successCallback(JsFunctionCallback jsFunctionCallback) {
        // Success carries only mCallbackStr, which is null, with no payload.
        if (jsFunctionCallback != null) {
            jsFunctionCallback.callback(mCallbackStr);
        }
    }

    /**
     * 会话信息变化回调
     */
    @Override
    public void OnTitleChanged(List<Conversation> conversations) {
        // Each group-change callback below forwards its conversation list as a JSON array under a
        // fixed event name.
        notifyGroupEvent("onGroupTitleChanged", conversations);
    }

    @Override
    public void OnIconChanged(List<Conversation> conversations) {
        notifyGroupEvent("onGroupIconChanged", conversations);
    }

    @Override
    public void OnMemberCountChanged(List<Conversation> conversations) {
        notifyGroupEvent("onGroupMemberCountChanged", conversations);
    }

    @Override
    public void OnOwnerChanged(List<Conversation> conversations) {
        notifyGroupEvent("onGroupOwnerChanged", conversations);
    }

    @Override
    public void OnGroupSilenceAllChanged(List<Conversation> conversations) {

    }

    @Override
    public void OnGroupSilencedStatusChanged(List<Conversation> conversations) {

    }

    @Override
    public void OnGroupSilencedEndtimeChanged(List<Conversation> conversations) {

    }

    @Override
    public void OnGroupAdminChanged(List<Conversation> conversations) {
        // Admin changes are forwarded under the same event name as owner changes.
        notifyGroupEvent("onGroupOwnerChanged", conversations);
    }

    @Override
    public void OnDismissed(List<String> cids) {
        // Dismissal and kick events carry only cids, so they are sent as a JSON array of strings,
        // e.g. ["c1","c2"].
        notifyGroupConversationChange("onGroupDispand", cids);
    }

    @Override
    public void OnKicked(List<String> cids) {
        notifyGroupConversationChange("onGroupKicked", cids);
    }

    /**
     * 群成员信息变化回调
     */
    @Override
    public void OnAdded(List<GroupMember> members) {
        // Member events are serialised with GroupMember.toJson and sent under their own event
        // names.
        notifyGroupMemberEvent("onAddedGroupMembers", members);
    }

    @Override
    public void OnRemoved(List<GroupMember> members) {
        notifyGroupMemberEvent("onRemovedGroupMembers", members);
    }

    @Override
    public void OnUpdated(List<GroupMember> members) {
        notifyGroupMemberEvent("onUpdatedGroupMembers", members);
    }

    private void notifyGroupEvent(String actionName, List<Conversation> conversations) {
        // Serialisation and delivery run while holding LOCK_GROUP, so script callbacks are invoked
        // with the lock held and cannot interleave with add or remove.
        synchronized (LOCK_GROUP) {
            String data = JsonSerializer.toJsonArray(conversations).toString();
            for (JsFunctionCallback callback : mGroupListenerList) {
                callback.callback(actionName, data);
            }
        }

    }

    private void notifyGroupMemberEvent(String actionName, List<GroupMember> members) {
        synchronized (LOCK_GROUP) {
            JSONArray array = new JSONArray();
            // A null or empty member list still produces "[]" for every listener.
            if (members != null && !members.isEmpty()) {
                for (GroupMember groupMember : members) {
                    array.put(groupMember.toJson());
                }
            }

            String data = array.toString();
            for (JsFunctionCallback callback : mGroupListenerList) {
                callback.callback(actionName, data);
            }
        }
    }

    private void notifyGroupConversationChange(String actionName, List<String> cids) {
        synchronized (LOCK_GROUP) {
            JSONArray array = new JSONArray();
            // A null or empty cid list likewise produces "[]".
            if (cids != null && cids.size() > 0) {

                for (String cid : cids) {
                    array.put(cid);
                }
            }
            String data = array.toString();
            for (JsFunctionCallback callback : mGroupListenerList) {
                callback.callback(actionName, data);
            }
        }
    }

    // 消息变化回调，按会话ID分发给对应的JS回调
    private MessageListener mMessageListener = new MessageListener() {
        @Override
        public final void onMessagesAdded(List<Message> entries) {
            if (entries == null || entries.isEmpty()
                    || mConversationCallbackMap == null) {
                return;
            }
            // The whole batch is routed by the first entry's cid, so all entries are delivered to
            // that conversation's callback.
            final Message entry = entries.get(0);
            String cid = entry == null ? null : entry.cid;
            if (TextUtils.isEmpty(cid)) {
                return;
            }
            // A cid with no registered callback drops the batch silently.
            final JsFunctionCallback callback = mConversationCallbackMap.get(cid);
            if (callback != null) {
                final String data = MessageJsonSerializer.toJsonArray(entries)
                        .toString();
                callback.callback("onMessagesAdded",
                        data);
            }
        }

        @Override
        public final void onMessagesRemoved(List<Message> entries) {
            if (entries == null || entries.isEmpty()
                    || mConversationCallbackMap == null) {
                return;
            }
            final Message entry = entries.get(0);
            // Same routing as onMessagesAdded: first entry's cid decides the callback, empty cid
            // drops the event.
            String cid = entry == null ? null : entry.cid;
            if (TextUtils.isEmpty(cid)) {
                return;
            }
            final JsFunctionCallback callback = mConversationCallbackMap
                    .get(cid);
            if (callback != null) {
                final String data = MessageJsonSerializer.toJsonArray(entries)
                        .toString();
                callback.callback("onMessagesRemoved",
                        data);
            }
        }

        @Override
        public final void onMessagesChanged(List<Message> entries) {
            if (entries == null || entries.isEmpty()
                    || mConversationCallbackMap == null) {
                return;
            }
            // Changed messages follow the same first-entry routing and are sent as one JSON array.
            final Message entry = entries.get(0);
            String cid = entry == null ? null : entry.cid;
            if (TextUtils.isEmpty(cid)) {
                return;
            }
            final JsFunctionCallback callback = mConversationCallbackMap.get(cid);
            if (callback != null) {
                final String data = MessageJsonSerializer.toJsonArray(entries)
                        .toString();
                callback.callback("onMessagesChanged", data);
            }
        }

        /**
         * 消息发送进度变化回调
         *
         * @param callbackData 进度内容
         */
        @Override
        public final void onSendProgressChanged(SendProgress callbackData) {
            if (mConversationCallbackMap == null) {
                return;
            }
            // Progress events carry their own cid and go only to that conversation's callback,
            // serialised with toJson.
            String cid = callbackData.cid;
            if (TextUtils.isEmpty(cid)) {
                return;
            }
            final JsFunctionCallback callback = mConversationCallbackMap
                    .get(cid);
            if (callback != null) {
                callback.callback("onMessageSentProgressChanged", callbackData.toJson().toString());
            }
        }
    };

    @Override
    public void onModuleDestroy() {
        // Fields are copied to locals before the check and unregister; the key is required because
        // registration was made under it.
        JsFunctionCallback serviceCallback = mBizServiceCallback;
        String type = mBizType;
        if (serviceCallback != null && !TextUtils.isEmpty(type)) {
            CallbackRegistry.getInstance().unregister(type, serviceCallback);
        }
        mBizServiceCallback = null;
        mBizType = null;
        //清除回调
        if (mConversationCallbackMap != null) {
            // Only this module's listener is removed for each cid, leaving any other listener
            // registered for the same cid in place.
            final Set<String> keySet = mConversationCallbackMap.keySet();// 得到全部的
            for (String key : keySet) {
                MessageListenerRegistry.getInstance().removeListener(key, mMessageListener);
            }
            // The map is cleared after its keys have been used, so later message events find no
            // callback.
            mConversationCallbackMap.clear();
        }
        // Drops all group callbacks and takes the module out of both group registries before the
        // base class teardown.
        removeGroupConversationEventListener();
        super.onModuleDestroy();
    }
}
