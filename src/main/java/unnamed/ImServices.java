package unnamed;

import com.alibaba.android.ark.AIMConvService;
import com.alibaba.android.ark.AIMGroupService;
import com.alibaba.android.ark.AIMMediaService;
import com.alibaba.android.ark.AIMMsgService;

/** The IM SDK's services of the signed-in user; all null while no one is signed in. */
public class ImServices {
    public AIMConvService convService;
    public AIMMsgService msgService;
    public AIMGroupService groupService;
    public AIMMediaService mediaService;
}
