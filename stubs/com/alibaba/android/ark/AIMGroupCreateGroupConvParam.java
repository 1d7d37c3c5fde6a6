/* Part of the stand-in for the IM SDK (no registry serves it): what a group is created with. */
package com.alibaba.android.ark;

import java.util.List;
import java.util.Map;

public class AIMGroupCreateGroupConvParam {
    public List<String> uids;
    public String title, icon, bizType, creatorNick;
    public Map<String, String> ext;
}
