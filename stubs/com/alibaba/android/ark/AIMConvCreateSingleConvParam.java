/* Part of the stand-in for the IM SDK (no registry serves it): what a single chat is created with. */
package com.alibaba.android.ark;

import java.util.List;
import java.util.Map;

public class AIMConvCreateSingleConvParam {
    public String bizType;
    public List<AIMUserId> uids;
    public Map<String, String> ext;
}
