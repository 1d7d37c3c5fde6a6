/*
 * Behaves like CreateSingleCallback, but its constructor accepts only a GroupCallback.
 */
package unnamed;

/** The group created. */
public class CreateGroupCallback extends CreateSingleCallback {
    public CreateGroupCallback(GroupCallback callback) {
        super(callback);
    }
}
