/*
 * Robolectric tests of the JS module "im". Each test calls module methods with JSON strings and
 * Rec callbacks, then reads the callbacks' arguments right after each call returns. setUp logs out
 * first, and each test logs in as users named after it, so its conversations are kept apart from
 * those of other tests. Single-chat cids in the assertions take the form of two user ids joined by
 * a colon, such as p9:u9.
 */
package com.amap.bundle.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amap.bundle.im.ajxmodule.AjxModuleIm;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The JS module "im", each user and business named after its test. */
@RunWith(RobolectricTestRunner.class)
public class AjxModuleImTest {
    /** A JS function that keeps what it receives. */
    static class Rec implements JsFunctionCallback {
        /**
         * Each entry is the argument array of one call. In the assertions, index 0 holds a
         * JsException or null and index 1 the result.
         */
        final List<Object[]> calls = new ArrayList<>();

        @Override
        public Object callback(Object... args) {
            calls.add(args);
            return null;
        }

        String last() {
            // Returns an empty string when nothing was received, so comparisons fail instead of
            // throwing.
            return calls.isEmpty() ? "" : Arrays.deepToString(calls.get(calls.size() - 1));
        }

        JSONObject json() throws Exception {
            // Parses the second argument of the latest call, and throws if that call carried no
            // JSON string.
            return new JSONObject((String) calls.get(calls.size() - 1)[1]);
        }

        String all() {
            return Arrays.deepToString(calls.toArray());
        }
    }

    private AjxModuleIm im;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        im = new AjxModuleIm(() -> activity);
        // So that each test begins signed out.
        im.logout(new Rec());
    }

    private String chat(String me, String peer) throws Exception {
        im.login(me, new Rec());
        Rec r = new Rec();
        im.createSingleConversation(peer, "{\"bizType\":\"t\"}", r);
        // The new conversation's cid, taken from the callback's JSON.
        return r.json().getString("cid");
    }

    private JSONObject send(String cid, String text) throws Exception {
        Rec r = new Rec();
        // Sends as the user currently logged in and returns the sent message as JSON.
        im.sendText(cid, "{\"text\":\"" + text + "\"}", r);
        return r.json();
    }

    private String group(String me, String members) throws Exception {
        im.login(me, new Rec());
        Rec r = new Rec();
        im.createGroupConversation("{\"title\":\"G\",\"memberIds\":" + members + "}", r);
        return r.json().getString("cid");
    }

    @Test
    public void registerBizHearsEveryLoginChange() {
        Rec biz = new Rec();
        Rec service = new Rec();
        im.setServiceEventListener(service);
        im.login("u7", new Rec());
        // On login the service listener gets status 1 and the uid.
        assertEquals("[onLoginStatusChanged, [1,\"u7\"]]", service.last());
        im.logout(new Rec());
        // A business registered while signed out is told the current status at once, [0,""]. An
        // empty business name is refused.
        assertTrue(im.registerBiz("b7", biz));
        assertFalse(im.registerBiz("", biz));
        assertEquals("[onLoginStatusChanged, [0,\"\"]]", biz.last());
        im.login("u7", new Rec());
        assertEquals("[onLoginStatusChanged, [1,\"u7\"]]", biz.last());
        assertEquals(2, service.calls.size());
        im.unregisterBiz("b7");
        im.logout(new Rec());
        // After unregisterBiz, the logout is not heard, and biz keeps its two calls.
        assertEquals(2, biz.calls.size());
    }

    @Test
    public void loginAndLogout() {
        Rec r = new Rec();
        im.login("", r);
        // An empty token fails with code 401 and leaves the module signed out.
        assertEquals("[JsException{401, token is empty}]", r.last());
        assertFalse(im.isLogin());
        im.login("u8", r);
        // A successful login calls back with a single null argument.
        assertEquals("[null]", r.last());
        assertTrue(im.isLogin());
        assertEquals(1, im.loginStatus());
        im.logout(r);
        assertEquals(0, im.loginStatus());
    }

    @Test
    public void conversationListsArePagedAndCached() throws Exception {
        chat("u9", "p9");
        String cid = chat("u9", "q9");
        Rec r = new Rec();
        im.loadConversationList("", 1, r);
        // A page of one: the newest conversation comes first, and the third argument is 1 here and
        // 0 once no more remain.
        assertEquals(1, r.calls.get(0)[2]);
        assertEquals(cid, new JSONArray((String) r.calls.get(0)[1]).getJSONObject(0).getString("cid"));
        // Paging from cid continues with the older conversation, and 0 marks the end.
        im.loadConversationList(cid, 5, r);
        assertEquals("p9:u9", new JSONArray((String) r.calls.get(1)[1]).getJSONObject(0).getString("cid"));
        assertEquals(0, r.calls.get(1)[2]);
        im.loadConversationList("", 0, r);
        // Counts outside 1 to 100 fail with -2.
        assertEquals("[JsException{-2, count must between 1 and 100.}]", r.last());
        im.getCachedConversationList(r);
        // The cache holds both conversations. Here the list comes as the first argument, not the
        // second.
        assertEquals(2, new JSONArray((String) r.calls.get(3)[0]).length());
        im.getConversationById(cid, r);
        assertEquals("q9:u9", r.json().getString("cid"));
        im.getConversationById("none", r);
        assertEquals("[JsException{404, conversation not found: none}]", r.last());
    }

    @Test
    public void createSingleConversationChecksItsParams() throws Exception {
        im.login("u10", new Rec());
        Rec r = new Rec();
        // bizType is required, and the extension is returned with the conversation.
        im.createSingleConversation("a10", "{\"bizType\":\"t\",\"extension\":{\"k\":1}}", r);
        assertEquals("a10:u10", r.json().getString("cid"));
        assertEquals("1", r.json().getJSONObject("extension").getString("k"));
        im.createSingleConversation("a10", "", r);
        assertEquals("[JsException{-2, param is null.}]", r.last());
        im.createSingleConversation("a10", "{}", r);
        assertEquals("[JsException{-2, bizType is null.}]", r.last());
    }

    @Test
    public void hiddenConversationLeavesTheList() throws Exception {
        String cid = chat("u11", "p11");
        Rec r = new Rec();
        im.hideConversation(cid, r);
        assertEquals("[null]", r.last());
        im.loadConversationList("", 10, r);
        // After hiding, the list callback's JSON is an empty array.
        assertEquals("[]", r.calls.get(1)[1]);
    }

    @Test
    public void unreadCountsCountThePeersMessages() throws Exception {
        // p12 sends both messages. After switching to u12, they count as unread.
        String cid = chat("p12", "u12");
        send(cid, "one");
        send(cid, "two");
        im.login("u12", new Rec());
        Rec r = new Rec();
        im.getConversationUnreadMessageCount(cid, r);
        // The count comes as the second argument, after a null error.
        assertEquals("[null, 2]", r.last());
        im.clearConversationUnreadMessageCount(cid, r);
        im.getConversationUnreadMessageCount(cid, r);
        assertEquals("[null, 0]", r.last());
    }

    @Test
    public void draftIsSaved() throws Exception {
        String cid = chat("u13", "p13");
        Rec r = new Rec();
        im.saveConversationDraft(cid, "later", r);
        im.getConversationById(cid, r);
        assertEquals("later", r.json().getString("draft"));
    }

    @Test
    public void setConversationActive() throws Exception {
        String cid = chat("u14", "p14");
        Rec r = new Rec();
        im.setConversationActive(cid, 1, r);
        assertEquals("[null]", r.last());
    }

    @Test
    public void conversationListenerHearsASend() throws Exception {
        String cid = chat("u15", "p15");
        Rec events = new Rec();
        im.setConversationEventListener(cid, events);
        send(cid, "hi");
        assertEquals("onMessagesAdded", events.calls.get(0)[0]);
        // A send reaches the listener twice: added with status 0, then changed to status 1.
        assertTrue(((String) events.calls.get(0)[1]).contains("\"status\":0"));
        assertEquals("onMessagesChanged", events.calls.get(1)[0]);
        assertTrue(((String) events.calls.get(1)[1]).contains("\"status\":1"));
        // Passing null removes the conversation's listener.
        im.setConversationEventListener(cid, null);
        send(cid, "unheard");
        assertEquals(2, events.calls.size());
    }

    @Test
    public void loadMessageListPagesBackwards() throws Exception {
        String cid = chat("u16", "p16");
        send(cid, "a");
        long second = send(cid, "b").getLong("createdAt");
        send(cid, "c");
        Rec r = new Rec();
        im.loadMessageList(cid, -1, 2, r);
        // -1 starts from the newest. true in the third argument means older messages remain, and
        // the page is oldest first, so c sits at index 1.
        assertEquals(true, r.calls.get(0)[2]);
        assertEquals("c", new JSONArray((String) r.calls.get(0)[1]).getJSONObject(1).getJSONObject("content").get("text"));
        // Starting at b's createdAt returns only a, the one message older than b.
        im.loadMessageList(cid, second, 2, r);
        assertEquals(1, new JSONArray((String) r.calls.get(1)[1]).length());
    }

    @Test
    public void readMessagesMarksThemRead() throws Exception {
        String cid = chat("p17", "u17");
        String id1 = send(cid, "one").getString("messageId");
        String id2 = send(cid, "two").getString("messageId");
        im.login("u17", new Rec());
        Rec events = new Rec();
        Rec r = new Rec();
        im.setConversationEventListener(cid, events);
        im.readMessage(cid, id1, r);
        // Reading a message emits a change with isRead true to the conversation listener.
        assertTrue(events.last().contains("\"isRead\":true"));
        im.readMessageList(cid, "[\"" + id2 + "\"]", r);
        im.getConversationUnreadMessageCount(cid, r);
        assertEquals("[null, 0]", r.last());
        im.readMessage(cid, "", r);
        // An empty message id fails with -2.
        assertEquals("[JsException{-2, message is null.}]", r.last());
    }

    @Test
    public void localExtensionIsKept() throws Exception {
        String cid = chat("u18", "p18");
        String id = send(cid, "x").getString("messageId");
        Rec r = new Rec();
        im.updateMessageLocalExtension(cid, id, "{\"pin\":true}", r);
        im.loadMessageList(cid, -1, 1, r);
        // Local extension values come back as strings, so true is stored as "true".
        assertTrue(((String) r.calls.get(1)[1]).contains("\"localExtension\":{\"pin\":\"true\"}"));
        im.updateMessageLocalExtension(cid, id, "{", r);
        // Malformed JSON fails with -2 and a parse message.
        assertTrue(r.last().contains("-2, parse local extension error"));
    }

    @Test
    public void deleteRemovesMessages() throws Exception {
        String cid = chat("u19", "p19");
        String a = send(cid, "a").getString("messageId");
        String b = send(cid, "b").getString("messageId");
        Rec events = new Rec();
        Rec r = new Rec();
        im.setConversationEventListener(cid, events);
        im.deleteMessage(cid, a, r);
        // Deleting emits onMessagesRemoved. Once both messages are gone, the conversation has no
        // lastMessage.
        assertEquals("onMessagesRemoved", events.calls.get(0)[0]);
        im.deleteMessageList(cid, "[\"" + b + "\"]", r);
        im.getConversationById(cid, r);
        assertTrue(r.json().isNull("lastMessage"));
    }

    @Test
    public void recallNeedsARemoteId() throws Exception {
        String cid = chat("u20", "p20");
        String mine = send(cid, "b").getString("messageId");
        Rec r = new Rec();
        // The sent text has a remote id, so the recall succeeds and the message shows isRecall.
        im.recallMessage(cid, mine, r);
        assertEquals("[null]", r.last());
        im.loadMessageList(cid, -1, 1, r);
        assertTrue(((String) r.calls.get(1)[1]).contains("\"isRecall\":true"));
        im.sendAudio(cid, "{\"localPath\":\"none.amr\",\"duration\":2}", r);
        im.loadMessageList(cid, -1, 1, r);
        // The audio message sent from none.amr has no remote id, so recalling it fails with -2.
        im.recallMessage(cid, new JSONArray((String) r.calls.get(3)[1]).getJSONObject(0).getString("messageId"), r);
        assertEquals("[JsException{-2, remote message id is null.}]", r.last());
    }

    @Test
    public void sendEachContentType() throws Exception {
        String cid = chat("u21", "p21");
        File file = File.createTempFile("img", ".png");
        Files.write(file.toPath(), new byte[8]);
        Rec events = new Rec();
        Rec r = new Rec();
        im.setConversationEventListener(cid, events);
        im.sendImage(cid, "{\"localPath\":\"" + file + "\",\"width\":4,\"compressType\":1}", r);
        // An image send reports progress through the conversation listener, and its content url is
        // a file: URL.
        assertTrue(events.all().contains("onMessageSentProgressChanged"));
        assertTrue(r.json().getJSONObject("content").getString("url").startsWith("file:"));
        im.sendGeo(cid, "{\"imageLocalPath\":\"" + file + "\",\"latitude\":1,\"longitude\":2}", r);
        // Geo keeps its coordinates, data keeps stringData, and an audio message has type 3.
        assertEquals(2.0, r.json().getJSONObject("content").getDouble("longitude"), 0);
        im.sendData(cid, "{\"stringData\":\"d\",\"subType\":3}", r);
        assertEquals("d", r.json().getJSONObject("content").getString("stringData"));
        im.sendAudio(cid, "{\"localPath\":\"" + file + "\",\"duration\":5}", r);
        assertEquals(3, r.json().getInt("type"));
        im.sendText(cid, "{\"text\":\"\"}", r);
        // Empty text, unparsable content and a geo without longitude each fail with -2.
        assertEquals("[JsException{-2, text is null.}]", r.last());
        im.sendText(cid, "{", r);
        assertTrue(r.last().contains("-2, content parse error"));
        im.sendGeo(cid, "{\"imageLocalPath\":\"x\",\"latitude\":1}", r);
        assertEquals("[JsException{-2, invalid param.}]", r.last());
    }

    @Test
    public void resendSendsAFailedMessage() throws Exception {
        String cid = chat("u22", "p22");
        File file = File.createTempFile("voice", ".amr");
        // Deleted before the first send and written again before the resend, which then ends with
        // status 1.
        file.delete();
        Rec r = new Rec();
        im.sendAudio(cid, "{\"localPath\":\"" + file + "\",\"duration\":1}", r);
        im.loadMessageList(cid, -1, 1, r);
        // The message's id is read back from the newest page of the list.
        String id = new JSONArray((String) r.calls.get(1)[1]).getJSONObject(0).getString("messageId");
        Files.write(file.toPath(), new byte[] {1});
        im.resendMessage(cid, id, r);
        assertEquals(1, r.json().getInt("status"));
    }

    @Test
    public void createGroupConversation() throws Exception {
        group("u23", "[\"a23\"]");
        Rec r = new Rec();
        im.createGroupConversation("{\"title\":\"T\",\"memberIds\":[\"a23\",\"b23\"],\"creatorNick\":\"U\"}", r);
        assertEquals("T", r.json().getString("title"));
        im.createGroupConversation("{\"title\":\"T\"}", r);
        // A group without memberIds is refused with -2.
        assertEquals("[JsException{-2, create group param is invalid.}]", r.last());
    }

    @Test
    public void groupChanges() throws Exception {
        String cid = group("u24", "[\"a24\"]");
        Rec r = new Rec();
        im.updateGroupTitle(cid, "New", "U", r);
        File icon = File.createTempFile("icon", ".png");
        im.updateGroupIcon(cid, icon.getPath(), "U", r);
        im.getConversationById(cid, r);
        assertEquals("New", r.json().getString("title"));
        // The icon URL names the local icon file.
        assertTrue(r.json().getString("icon").contains(icon.getName()));
        im.quitGroup(cid, "U", r);
        assertEquals("[null]", r.last());
        // Disbanding is done as a24 after u24 has quit.
        im.login("a24", r);
        im.disbandGroup(cid, r);
        assertEquals("[null]", r.last());
    }

    @Test
    public void membersAreAddedRemovedAndListed() throws Exception {
        String cid = group("u25", "[\"a25\"]");
        Rec r = new Rec();
        im.addMembers(cid, "U", "[{\"uid\":\"b25\",\"nick\":\"B\"},{\"uid\":\"c25\"}]", r);
        im.removeMembers(cid, "U", "[{\"uid\":\"a25\"}]", r);
        assertEquals("[null]", r.last());
        im.loadLocalMembers(cid, "1", "1", r);
        // With the arguments "1" and "1", one member comes back: b25 with nick B and role 2.
        assertEquals("[null, [{\"cid\":\"" + cid + "\",\"uid\":\"b25\",\"nick\":\"B\",\"role\":2}]]", r.last());
        im.loadAllMembers(cid, r);
        // Three members remain after a25's removal.
        assertEquals(3, new JSONArray((String) r.calls.get(3)[1]).length());
        // A non-numeric first argument fails with -2.
        im.loadLocalMembers(cid, "x", "1", r);
        assertEquals("[JsException{-2, param is null.}]", r.last());
    }

    @Test
    public void groupListenerHearsGroupEvents() throws Exception {
        String cid = group("u26", "[\"a26\"]");
        Rec events = new Rec();
        im.addGroupConversationEventListener(events);
        im.updateGroupTitle(cid, "T2", "U", new Rec());
        assertEquals("onGroupTitleChanged", events.calls.get(0)[0]);
        im.addMembers(cid, "U", "[{\"uid\":\"b26\"}]", new Rec());
        assertEquals("onAddedGroupMembers", events.calls.get(1)[0]);
        // Adding members raises two events in order: the added members, then the count change.
        assertEquals("onGroupMemberCountChanged", events.calls.get(2)[0]);
        im.removeMembers(cid, "U", "[{\"uid\":\"b26\"}]", new Rec());
        im.quitGroup(cid, "U", new Rec());
        // After u26 quits, the last event updates a26 with role 1.
        assertEquals("[onUpdatedGroupMembers, [{\"cid\":\"" + cid + "\",\"uid\":\"a26\",\"nick\":\"\",\"role\":1}]]",
                events.last());
        im.login("b26", new Rec());
        // b26, removed earlier, hears onGroupKicked when it logs in.
        assertEquals("[onGroupKicked, [\"" + cid + "\"]]", events.last());
        im.login("a26", new Rec());
        im.disbandGroup(cid, new Rec());
        // Disbanding as a26 emits onGroupDispand with the cid.
        assertEquals("[onGroupDispand, [\"" + cid + "\"]]", events.last());
        int heard = events.calls.size();
        im.removeGroupConversationEventListener();
        im.updateGroupTitle(group("u26", "[\"a26\"]"), "T3", "U", new Rec());
        // Once removed, the group listener hears nothing more, even for a new group.
        assertEquals(heard, events.calls.size());
    }

    @Test
    public void downloadAudioCachesTheVoiceFile() throws Exception {
        String cid = chat("u27", "p27");
        File voice = File.createTempFile("voice", ".amr");
        Files.write(voice.toPath(), new byte[20000]);
        Rec r = new Rec();
        im.sendAudio(cid, "{\"localPath\":\"" + voice + "\",\"duration\":2}", r);
        String url = r.json().getJSONObject("content").getString("url");
        Rec result = new Rec();
        Rec progress = new Rec();
        // The url is passed with the im_ prefix here, while getAudioFilePath below takes it
        // without.
        im.downloadAudio("im_" + url, result, progress);
        for (int i = 0; i < 500 && result.calls.isEmpty(); i++) {
            Thread.sleep(10);
            // Polls for about five seconds, running main-looper work in which the download reports
            // back.
            shadowOf(Looper.getMainLooper()).idle();
        }
        String path = (String) result.calls.get(0)[1];
        assertEquals(20000, new File(path).length());
        // The last progress report has current equal to total, 20000 bytes.
        assertEquals("[null, {\"current\":20000,\"total\":20000}]", progress.last());
        // The cached path is found again from the bare url.
        assertEquals(path, im.getAudioFilePath(url));
    }

    @Test
    public void destroyTakesTheCallbacksOut() throws Exception {
        String cid = chat("u28", "p28");
        Rec biz = new Rec();
        Rec events = new Rec();
        im.registerBiz("b28", biz);
        im.setConversationEventListener(cid, events);
        im.addGroupConversationEventListener(events);
        im.onModuleDestroy();
        send(cid, "x");
        im.logout(new Rec());
        // After onModuleDestroy, biz holds only its registration call, and the shared conversation
        // and group listener heard nothing.
        assertEquals(1, biz.calls.size());
        assertEquals(0, events.calls.size());
    }

    @Test
    public void signedOutCallsFailWithMinusFour() {
        Rec r = new Rec();
        im.loadConversationList("", 5, r);
        im.createSingleConversation("a", "{\"bizType\":\"t\"}", r);
        im.getConversationById("a:b", r);
        im.createGroupConversation("{\"memberIds\":[\"a\"]}", r);
        // Each of the four calls made while signed out fails with a JsException coded -2 or -4.
        assertEquals(4, r.all().split("JsException\\{-[24], ").length - 1);
        // Signed out, getAudioFilePath returns an empty string.
        assertEquals("", im.getAudioFilePath("file:/x"));
    }
}
