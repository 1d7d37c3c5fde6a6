/*
 * Adapts the SDK's member-list callback for one page: members are converted to GroupMember values
 * and passed to onSuccess, and an SDK error is wrapped in ImError.
 */
package unnamed;

import com.alibaba.android.ark.AIMCallback;
import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMGroupMember;

import java.util.List;

/** Hands a page of SDK members to a LocalMembersListener. */
public class ListLocalMembersCallback implements AIMCallback<List<AIMGroupMember>> {
    private final LocalMembersListener mListener;

    public ListLocalMembersCallback(LocalMembersListener listener) {
        mListener = listener;
    }

    @Override
    public void OnSuccess(List<AIMGroupMember> members) {
        mListener.onSuccess(GroupMember.of(members));
    }

    @Override
    public void OnFailure(AIMError error) {
        mListener.onFailure(new ImError(error));
    }
}
