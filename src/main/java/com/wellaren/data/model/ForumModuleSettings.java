/*
 * Holds the fixed settings of one forum module and the mutable results that ForumManager loads for
 * it. The is* methods turn those results into decisions and answer false while nothing has been
 * loaded.
 */
package com.wellaren.data.model;

import com.wellaren.data.forum.ForumStatistics;

/**
 * A forum module of the app: its own settings, and what was loaded from its forum: the config,
 * the signed-in user and the statistics.
 */
public class ForumModuleSettings {

    /** The forum's config flags; "1" means on. */
    public static class Config {
        public String memberListEnabled;
        public String signUpEnabled;
        public String messageEnabled;
        public String conversationEnabled;
        public String guestSearchEnabled;
    }

    public static class User {
        public long userId;
        public String userName;
        public String avatarUrl;
    }

    /**
     * Keys the module in ForumManager and in CredentialStore, and is what showFragment puts into
     * the fragment's arguments.
     */
    public final long id;
    public final String url;
    private final boolean memberListHidden;

    public Config config;
    public User user;
    public ForumStatistics statistics;

    public ForumModuleSettings(long id, String url, boolean memberListHidden) {
        this.id = id;
        this.url = url;
        this.memberListHidden = memberListHidden;
    }

    /**
     * Signed in means ForumManager.loadUser stored a user; nothing in this class clears it.
     */
    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isMemberListHidden() {
        return memberListHidden;
    }

    public boolean isMessageEnabled() {
        // A null config, as when the forum could not be reached, turns every flag off; only the
        // exact string "1" turns one on.
        return config != null && "1".equals(config.messageEnabled);
    }

    public boolean isConversationEnabled() {
        return config != null && "1".equals(config.conversationEnabled);
    }

    public boolean isGuestSearchEnabled() {
        return config != null && "1".equals(config.guestSearchEnabled);
    }
}
