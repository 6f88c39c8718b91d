package com.dalvinor.automecanica.data.entity;

/**
 * A chat conversation (v2): the other participant and the last message. The fields carry no
 * annotations, so their names are the JSON keys.
 */
public class Conversation {

    private ConversationUser conversation_with_user;
    private Message last_message;

    public ConversationUser getConversation_with_user() {
        return conversation_with_user;
    }

    public Message getLast_message() {
        return last_message;
    }

    /**
     * The other participant: {id, name, profile_picture}.
     */
    public static class ConversationUser {
        private Integer id;
        private String name;
        private String profile_picture;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getProfilePicture() {
            return profile_picture;
        }
    }
}
