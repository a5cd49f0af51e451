/*
 * Reads a saved Google sign-in account from a private SharedPreferences file, through one
 * process-wide instance created lazily under a static lock. Reading is two lookups: the default
 * account id, then the record stored under that id joined to a prefix with a colon. Every
 * preference read goes through getString, which takes the instance lock. A missing id, a missing
 * record or a JSONException each make getSavedAccount return null.
 */
package signin.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.l_2;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

public class SignInCache {
  private static final Lock staticLock = new ReentrantLock();

  @GuardedBy("sLk")
  private static SignInCache instance;

  private final Lock lock = new ReentrantLock();

  @GuardedBy("mLk")
  private final SharedPreferences preferences;

  public static SignInCache getInstance(Context context) {
    l_2.i(context);
    staticLock.lock();

    SignInCache cache;
    try {
      if (instance == null) {
        // Only the application context is kept, so the singleton does not hold on to the caller's
        // possibly short-lived context.
        instance = new SignInCache(context.getApplicationContext());
      }
      cache = instance;
    } finally {
      staticLock.unlock();
    }

    return cache;
  }

  SignInCache(Context context) {
    this.preferences = context.getSharedPreferences("com.google.android.gms.signin", 0);
  }

  private static final String buildKey(String prefix, String value) {
    // String.valueOf also sizes a null value correctly, and a null value is appended as "null".
    // For example, ("googleSignInAccount", "abc") gives "googleSignInAccount:abc".
    StringBuilder builder = new StringBuilder(prefix.length() + 1 + String.valueOf(value).length());
    builder.append(prefix);
    builder.append(":");
    builder.append(value);
    return builder.toString();
  }

  public GoogleSignInAccount getSavedAccount() {
    String key = this.getString("defaultGoogleSignInAccount");
    GoogleSignInAccount account = null;
    // Covers both an absent preference, which comes back as null, and an empty string.
    if (TextUtils.isEmpty(key)) {
      return null;
    } else {
      String json = this.getString(buildKey("googleSignInAccount", key));

      if (json != null) {
        try {
          // A JSONException from this call is swallowed, leaving account null.
          account = GoogleSignInAccount.p1(json);
        } catch (JSONException ignored) {
        }
      }

      return account;
    }
  }

  protected final String getString(String key) {
    this.lock.lock();

    String value;
    try {
      // null is the default, so a missing key is reported as null rather than as an empty string.
      value = this.preferences.getString(key, null);
    } finally {
      this.lock.unlock();
    }

    return value;
  }
}
