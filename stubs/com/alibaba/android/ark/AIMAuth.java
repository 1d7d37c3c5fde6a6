/* Stand-in for the sign-in service (not rebuilt): a non-empty token signs in as the user whose id is that token. */
package com.alibaba.android.ark;

public class AIMAuth {
    public static void Login(String token, AIMCallback<String> callback) {
        if (token == null || token.isEmpty()) {
            callback.OnFailure(new AIMError(401, "token is empty"));
        } else {
            callback.OnSuccess(token);
        }
    }
}
