package com.platform.signin;

import java.util.UUID;

/**
 * Stand-in for the Baidu and Sina sign-in services (the account-authorisation SDKs the binding
 * screen signs in with; no package registry serves them). It signs the user in at once and gives
 * a new access token, so the binding screen's own code runs.
 */
public class PlatformSignIn {

	public interface SignInListener {
		void onComplete(String accessToken, String tokenType);
	}

	/** Signs in to the named platform ("baidu" or "sina") and hands the token to the listener. */
	public static void signIn(String platform, SignInListener listener) {
		// Answers at once, with no sign-in page.
		listener.onComplete(platform + "-" + UUID.randomUUID().toString(), "bearer");
	}
}
