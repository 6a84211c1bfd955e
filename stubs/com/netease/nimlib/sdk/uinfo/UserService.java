/* Stand-in for the NetEase IM SDK's UserService: user profiles, here from an in-memory directory (stubs/, not the real SDK). */
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public interface UserService {
    /** Answers the known profiles of these accounts; unknown accounts are left out. */
    InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts);

    /** Test hook: adds or replaces a user in the directory. */
    void putUserInfo(NimUserInfo info);
}
