/* Part of the stand-in for the IM SDK (no registry serves it): members to add to or remove from a group. */
package com.alibaba.android.ark;

import java.util.List;

public class AIMGroupMembersParam {
    public String operatorNick, cid;
    public List<AIMGroupMember> members;
}
