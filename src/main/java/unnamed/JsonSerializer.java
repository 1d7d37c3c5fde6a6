/*
 * Builds JSON for conversations and messages through object, and fills the SDK's parameter objects
 * for creating groups and changing members.
 */
package unnamed;

import com.alibaba.android.ark.AIMGroupCreateGroupConvParam;
import com.alibaba.android.ark.AIMGroupMember;
import com.alibaba.android.ark.AIMGroupMembersParam;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Conversations to JSON, and the SDK's group parameters. */
public class JsonSerializer {
    /**
     * Keeps the list order, with one toJson object per conversation.
     */
    public static JSONArray toJsonArray(List<Conversation> conversations) {
        JSONArray array = new JSONArray();
        for (Conversation c : conversations) {
            array.put(c.toJson());
        }
        return array;
    }

    /** A JSON object of name/value pairs; maps and lists become objects and arrays. */
    static JSONObject object(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return new JSONObject(map);
    }

    public static AIMGroupCreateGroupConvParam buildCreateGroupParam(List<String> uids, String title, String icon,
            String bizType, String creatorNick, HashMap<String, String> ext) {
        AIMGroupCreateGroupConvParam p = new AIMGroupCreateGroupConvParam();
        p.uids = uids;
        p.title = title;
        p.icon = icon;
        p.bizType = bizType;
        p.creatorNick = creatorNick;
        p.ext = ext;
        return p;
    }

    /**
     * Each member gets the group's cid and the MEMBER role, whatever its role in the group.
     */
    public static AIMGroupMembersParam buildAddMembersParam(String operatorNick, String cid, List<GroupMemberInfo> list) {
        AIMGroupMembersParam p = new AIMGroupMembersParam();
        p.operatorNick = operatorNick;
        p.cid = cid;
        p.members = new ArrayList<>();
        for (GroupMemberInfo info : list) {
            p.members.add(new AIMGroupMember(cid, info.uid, info.nick, AIMGroupMember.MEMBER));
        }
        return p;
    }

    public static AIMGroupMembersParam buildRemoveMembersParam(String operatorNick, String cid, List<GroupMemberInfo> list) {
        // Builds the same parameters as adding, member roles included.
        return buildAddMembersParam(operatorNick, cid, list);
    }
}
