package com.dalvinor.automecanica.data.entity;

/**
 * A chat message (v2). Sent as the JSON body of POST message and read from messages; the fields
 * carry no annotations, so their names are the JSON keys. created_at is "yyyy-MM-dd HH:mm:ss".
 */
public class Message {

    private Integer id;
    private String access_token;
    private Integer receiver_id;
    private int sender_id;
    private String mime_type;
    private String content;
    private String created_at;
    private String media_url;
    private boolean last;
    private boolean readed;

    public Message() {
    }

    public Integer getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /**
     * "" for a text-only message.
     */
    public String getMedia_url() {
        return media_url != null ? media_url : "";
    }

    public int getSender_id() {
        return sender_id;
    }

    public boolean getLast() {
        return last;
    }

    public boolean getReaded() {
        return readed;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setReceiver_id(Integer receiver_id) {
        this.receiver_id = receiver_id;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }
}
