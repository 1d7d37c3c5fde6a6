package unnamed;

/** The end of a group change. */
public class GroupOpCallback extends CreateSingleCallback {
    public GroupOpCallback(GroupCallback callback) {
        super(callback);
    }
}
