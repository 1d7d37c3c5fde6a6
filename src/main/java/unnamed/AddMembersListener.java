package unnamed;

/** The end of adding members to a group. */
public interface AddMembersListener extends CompletionCallback {
}
