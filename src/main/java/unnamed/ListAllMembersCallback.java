/*
 * Adapts the SDK's member-list callback: the whole list is converted to GroupMember values and
 * passed to onRefresh, and an SDK error is wrapped in ImError and passed to onFailure.
 */
package unnamed;

import com.alibaba.android.ark.AIMCallback;
import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMGroupMember;

import java.util.List;

/** Hands all SDK members to a MembersListener. */
public class ListAllMembersCallback implements AIMCallback<List<AIMGroupMember>> {
    private final MembersListener mListener;

    public ListAllMembersCallback(MembersListener listener) {
        mListener = listener;
    }

    @Override
    public void OnSuccess(List<AIMGroupMember> members) {
        mListener.onRefresh(GroupMember.of(members));
    }

    @Override
    public void OnFailure(AIMError error) {
        mListener.onFailure(new ImError(error));
    }
}
