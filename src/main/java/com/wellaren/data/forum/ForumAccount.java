package com.wellaren.data.forum;

/**
 * What the app knows of one forum module: the forum's config flags ("1" is on), the signed-in
 * user (null for a guest) and the last statistics loaded.
 */
public class ForumAccount {
    /**
     * Final, because the store files accounts under this id, one account per id.
     */
    public final long moduleId;
    public Config config;
    /**
     * isSignedIn checks only this field.
     */
    public User user;
    public ForumStatistics statistics;

    public ForumAccount(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean supportsGuestSearch() {
        // A null config (not loaded yet) reads as every flag off. Any value other than exactly
        // "1", such as "true", is off too.
        return config != null && "1".equals(config.guestSearch);
    }

    public boolean supportsMessages() {
        return config != null && "1".equals(config.privateMessages);
    }

    public boolean supportsConversations() {
        return config != null && "1".equals(config.conversations);
    }

    public boolean isPeopleHidden() {
        return config != null && "1".equals(config.hidePeople);
    }

    /**
     * Each flag is the string as the server sent it, or null when the server left it out.
     */
    public static class Config {
        public String signUpEnabled;
        public String guestPeopleAccess;
        public String guestSearch;
        public String privateMessages;
        public String conversations;
        public String hidePeople;
    }

    public static class User {
        public String userId;
        public String userName;
        public String avatarUrl;
    }
}
