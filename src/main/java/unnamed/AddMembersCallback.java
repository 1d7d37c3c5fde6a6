package unnamed;

/** The end of adding members. */
public class AddMembersCallback extends TaggedCallback {
    public AddMembersCallback(AddMembersListener callback) {
        super(callback);
    }
}
